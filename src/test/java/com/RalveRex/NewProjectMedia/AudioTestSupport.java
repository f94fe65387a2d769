/*
 * Tests combine these helpers: call record before acting, call idle to deliver what the code
 * posted, then read the recorded intents. server and url give the stream tests an endpoint on a
 * port chosen by the system, and their handlers answer through reply.
 */
package com.RalveRex.NewProjectMedia;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/** Shared helpers of the audio core tests: a local broadcast recorder and a 127.0.0.1 server. */
final class AudioTestSupport {
	private AudioTestSupport() {
	}

	/** Records the local broadcasts of the given actions. */
	static List<Intent> record(final Context context, final String... actions) {
		// Each call registers its own receiver, which stays registered. The list is filled on the
		// main thread as idle delivers broadcasts.
		final List<Intent> got = new ArrayList<>();
		IntentFilter filter = new IntentFilter();
		for (String action : actions)
			filter.addAction(action);
		// Intents that carry no category still match a filter with the default category, so this
		// does not narrow what is recorded.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(final Context c, final Intent intent) {
				got.add(intent);
			}
		}, filter);
		return got;
	}

	static List<String> actions(final List<Intent> got) {
		List<String> names = new ArrayList<>();
		for (Intent i : got)
			names.add(i.getAction().substring(i.getAction().lastIndexOf('.') + 1));
		return names;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static HttpServer server() throws IOException {
		// Port 0 lets the system choose a free port, which url reads back. Backlog 0 means the
		// system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.start();
		return server;
	}

	static String url(final HttpServer server, final String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	static void reply(final HttpExchange exchange, final int code, final String type, final byte[] body) throws IOException {
		if (type != null)
			exchange.getResponseHeaders().add("Content-Type", type);
		// An empty body passes length 0, which HttpServer treats as a chunked body of unknown
		// length; closing the stream below ends it.
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
