// Stand-in for the DuoKu/Baidu SDK, which no registry serves: logs each call and answers at once.
package com.duoku.platform.single;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.duoku.platform.single.callback.IDKSDKCallBack;

public class DKPlatform {
	private static DKPlatform _instance = new DKPlatform();

	public static DKPlatform getInstance() {
		return _instance;
	}

	public void bdgameInit(Activity activity, IDKSDKCallBack callBack) {
		callBack.onResponse(log("bdgameInit done for ", activity));
	}

	public void bdgamePause(Activity activity, IDKSDKCallBack callBack) {
		callBack.onResponse(log("bdgamePause done for ", activity));
	}

	public void bdgameExit(Activity activity, IDKSDKCallBack callBack) {
		callBack.onResponse(log("bdgameExit done for ", activity));
	}

	public void pauseBaiduMobileStatistic(Context context) {
		log("statistics paused for ", context);
	}

	public void resumeBaiduMobileStatistic(Context context) {
		log("statistics resumed for ", context);
	}

	public void stopSuspenstionService(Context context) {
		log("suspension service stopped for ", context);
	}

	private static String log(String what, Context context) {
		String message = what + context.getPackageName();
		Log.d("DKPlatform", message);
		return message;
	}
}
