/*
 * Runs AppActivity under Robolectric as a scripted session without asserting anything. It pauses
 * the game, starts a Google Play purchase and cancels its screen, then restores and prints the
 * ready flag. It then starts a Fortumo payment, cancels that too, finishes and exits. The output
 * is meant to be read by a person.
 */
package com.mibetix.jellyblast;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.mibetix.platform.BaiduPlatformManager;
import com.mibetix.purchase.IAPBillingWrapper;
import com.mibetix.purchase.IAPFortumoWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/** The start command: launches AppActivity and plays the native game, which pays for nothing. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityExample {
	@Test
	public void playAsTheNativeGame() {
		ShadowLog.stream = System.out;
		ShadowActivity activity = shadowOf(Robolectric.buildActivity(AppActivity.class).setup().get());
		BaiduPlatformManager.getInstance().pauseGame();
		IAPBillingWrapper billing = IAPBillingWrapper.newInstance();
		billing.startPayment("{\"productID\":\"com.jellyblast.coins1\",\"price\":\"0.99\"}");
		// The screen that the last startPayment opened is answered with RESULT_CANCELED and no
		// data, so nothing is bought.
		activity.receiveResult(activity.getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		billing.restorePayment();
		System.out.println("getInited: " + billing.getInited());
		IAPFortumoWrapper.newInstance().startPayment("{\"productID\":\"coins_sms\"}");
		activity.receiveResult(activity.getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		// This goes to the Google Play wrapper with the Fortumo product id, after a session in
		// which nothing was bought.
		billing.finishPayment("none", "coins_sms");
		// Under Robolectric, the process kill that exit performs is only recorded, so the test JVM
		// keeps running.
		BaiduPlatformManager.getInstance().exit();
	}
}
