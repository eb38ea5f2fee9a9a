// Stand-in for the analytics SDK's MobclickAgent, which no registry serves: it only logs each call.
package com.mobclick.android;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	public static void onResume(Context context) {
		Log.i(TAG, "onResume " + context);
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause " + context);
	}

	public static void onError(Context context) {
		Log.i(TAG, "onError " + context);
	}

	public static void update(Context context) {
		Log.i(TAG, "update " + context);
	}
}
