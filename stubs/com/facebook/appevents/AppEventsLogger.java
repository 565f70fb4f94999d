// Stand-in for Facebook's app events logger, served only as an AAR: it logs each event.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {
	public static AppEventsLogger newLogger(Context context) {
		return new AppEventsLogger();
	}

	public void logEvent(String eventName, double valueToSum, Bundle parameters) {
		// Logs only; Facebook's logger sends the event.
		Log.d("AppEventsLogger", eventName + " " + valueToSum + " " + parameters);
	}
}
