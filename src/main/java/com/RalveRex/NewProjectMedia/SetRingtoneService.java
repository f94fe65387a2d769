/*
 * Handles one intent at a time on the IntentService worker thread. It reads the track and the
 * sound type, which defaults to ringtone, and picks the public folder for that type. It copies the
 * file there from the app's assets or from its URL, then adds a media store row flagged for that
 * type only. Finally it makes the new row the default sound. action starts as ERROR and becomes
 * RINGTONE_SET only once the default is set, so an IOException or a null insert both end in the
 * ERROR broadcast.
 */
package com.RalveRex.NewProjectMedia;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Copies a track to the public Ringtones, Notifications or Alarms folder, adds it to the media
 * store and makes it the default sound of that type, then broadcasts RINGTONE_SET or ERROR.
 */
public class SetRingtoneService extends IntentService {
	static final String EXTRA_AUDIO_ITEM = "com.RalveRex.NewProjectMedia.SetRingtoneService.AUDIO_ITEM";
	static final String EXTRA_AUDIO_FOLDER = "com.RalveRex.NewProjectMedia.SetRingtoneService.AUDIO_FOLDER";
	static final String EXTRA_RINGTONE_TYPE = "com.RalveRex.NewProjectMedia.SetRingtoneService.RINGTONE_TYPE";
	static final String ACTION_RINGTONE_SET = "com.RalveRex.NewProjectMedia.SetRingtoneService.RINGTONE_SET";
	static final String ACTION_ERROR = "com.RalveRex.NewProjectMedia.SetRingtoneService.ERROR";

	public SetRingtoneService() {

		super("SetRingtoneService");

	}
	@Override
	protected void onHandleIntent(final Intent intent) {

		AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
		int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
		String action = ACTION_ERROR;
		try {

			// Any type other than alarm or notification, TYPE_RINGTONE included, goes to the
			// Ringtones folder.
			File dir = Environment.getExternalStoragePublicDirectory(type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
					: type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS : Environment.DIRECTORY_RINGTONES);
			// The result is ignored; if the folder is missing, opening the output file below
			// throws an IOException, which leads to ERROR.
			dir.mkdirs();
			// The copy takes the last path segment of the track's URI as its name, and a file of
			// that name is overwritten.
			File file = new File(dir, Uri.parse(item.uri).getLastPathSegment());
			// Asset tracks are read from the folder extra plus "/" plus uri; any other track is
			// opened as a URL. Both streams are closed by the try block.
			try (InputStream in = item.isAsset() ? getAssets().open(intent.getStringExtra(EXTRA_AUDIO_FOLDER) + "/" + item.uri) : new URL(item.uri).openStream();
					OutputStream out = new FileOutputStream(file)) {

				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1; )
					out.write(buffer, 0, n);

			}
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
			values.put(MediaStore.MediaColumns.TITLE, item.title);
			// Exactly one of the three flags is true; TYPE_NOTIFICATION, for example, sets
			// IS_NOTIFICATION and clears the other two.
			values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
			values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
			values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
			values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
			Uri uri = getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
			// A null result from insert leaves the default sound unchanged and ERROR is sent.
			if (uri != null) {

				RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
				action = ACTION_RINGTONE_SET;

			}

		}
		catch (IOException e) {
			// reported by the ERROR broadcast below
		}
		// Sent through LocalBroadcastManager, so only receivers within this app get it.
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action));

	}
}
