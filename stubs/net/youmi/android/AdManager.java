// Stand-in for the ad SDK's AdManager, which no registry serves: it only logs the call.
package net.youmi.android;

import android.util.Log;

public class AdManager {
	public static void init(String appId, String appSecret, int refreshSeconds, boolean testMode,
			String appVersion) {
		Log.i("AdManager", "init " + appId + " refresh " + refreshSeconds + "s test " + testMode
				+ " version " + appVersion);
	}
}
