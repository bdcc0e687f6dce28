package com.zPBXrjBH.cPxeKzzj102611;

import android.content.Context;

/**
 * Stand-in for the Airpush ad SDK, which is not rebuilt here: it has the constructor and the
 * calls that MainActivity makes, and shows no ads.
 */
public class Airpush {
	public Airpush(Context context) {
	}

	public void startPushNotification(boolean testMode) {
	}

	public void startIconAd() {
	}

	public void startSmartWallAd() {
	}
}
