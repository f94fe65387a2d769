package com.RalveRex.NewProjectMedia;

import android.content.Context;
import android.widget.Toast;

public class Googleplay_1598930180_e2a0dda562 {
	public void runIntent(Context context) {
		String linkPath = context.getApplicationContext().getResources().getString(R.string.Googleplay_1598930180_e2a0dda562_sublink);
		if (BuildFlags.isAmazonBuild()) {
			String appId = BuildFlags.extractAppId(linkPath);
			// An empty ID means none could be taken from the path, so a toast is shown instead of
			// opening a link.
			if (appId.length() > 0) {
				BuildFlags.openMarketLink(context, "amzn://apps/" + appId, "http://www.amazon.com/gp/mas/dl/" + appId);
			} else {
				Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
			}
		} else if (BuildFlags.usesCustomMarket()) {
			String appId = BuildFlags.getCustomMarketLink(context, linkPath);
			if (appId != null && !appId.equals("")) {
				BuildFlags.openMarketLink(context, appId, appId);
			}
		} else {
			String prefix = "http://play.google.com/store/";
			// Paths starting with details? or developer? get the apps/ segment added, dev? paths
			// switch to the HTTPS apps prefix, and any other path keeps the plain store prefix.
			if (linkPath.startsWith("details?") || linkPath.startsWith("developer?")) prefix += "apps/";
			else if (linkPath.startsWith("dev?")) prefix = "https://play.google.com/store/apps/";
			BuildFlags.openMarketLink(context, "market://" + linkPath, prefix + linkPath);
		}
	}
}
