/*
 * The app's entry activity records itself as the shared instance and starts the Baidu platform SDK
 * and both payment wrappers. It forwards resume, pause and destroy to the platform manager. It
 * passes every activity result to both wrappers.
 */
package com.mibetix.jellyblast;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mibetix.platform.BaiduPlatformManager;
import com.mibetix.purchase.IAPBillingWrapper;
import com.mibetix.purchase.IAPFortumoWrapper;

/**
 * The start; no layout, as the native game draws its own view.
 */
public class AppActivity extends Activity {
	private static AppActivity _instance = null;

	public static AppActivity getInstance() {
		return _instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before the managers are built, because IAPWrapper's constructor reads
		// getInstance(); built earlier, the wrappers would keep a null activity.
		_instance = this;
		BaiduPlatformManager.getInstance().init();
		IAPBillingWrapper.newInstance().initPayment();
		IAPFortumoWrapper.newInstance().initPayment();
	}

	@Override
	protected void onResume() {
		super.onResume();
		BaiduPlatformManager.getInstance().onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		BaiduPlatformManager.getInstance().onPause();
	}

	@Override
	protected void onDestroy() {
		BaiduPlatformManager.getInstance().onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each wrapper returns at once on a request code that is not its own (Fortumo's is 10003),
		// so passing every result to both reaches only the wrapper that asked.
		IAPBillingWrapper.newInstance().onActivityResult(requestCode, resultCode, data);
		IAPFortumoWrapper.newInstance().onActivityResult(requestCode, resultCode, data);
	}
}
