package com.mibetix.jellyblast;

import static com.mibetix.jellyblast.ShadowIAPWrapper.callbacks;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Process;

import com.mibetix.platform.BaiduPlatformManager;
import com.mibetix.purchase.IAPBillingWrapper;
import com.mibetix.purchase.IAPFortumoWrapper;
import com.mibetix.purchase.IAPWrapper;
import com.mibetix.purchase.billing.IabHelper;

import java.lang.reflect.Field;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

/** The start, the platform SDK, Google Play and Fortumo. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
	/**
	 * COINS names the Google Play product; SMS names the Fortumo product, for which the Google
	 * Play wrapper sends no callback.
	 */
	private static final String COINS = "{\"productID\":\"com.jellyblast.coins\"}";
	private static final String SMS = "{\"productID\":\"sms\"}";
	private ActivityController<AppActivity> _game;
	private IAPBillingWrapper _billing;
	private IAPFortumoWrapper _fortumo;

	// Singletons and the store live on across tests.
	@Before
	public void startGame() throws Exception {
		// Cleared first because sent() counts callbacks by index from the start of each test;
		// AppsFlyerManager and FacebookPlatformManager are not reset, so they keep the first
		// activity they saw.
		callbacks.clear();
		field(BaiduPlatformManager.class, "_instance").set(null, null);
		field(IAPBillingWrapper.class, "_wrapper").set(null, null);
		field(IAPFortumoWrapper.class, "_wrapper").set(null, null);
		((Map<?, ?>) field(IabHelper.class, "_owned").get(null)).clear();
		// setup() runs create, start and resume, so onCreate has already initialised the wrappers
		// that newInstance returns below.
		_game = Robolectric.buildActivity(AppActivity.class).setup();
		_billing = IAPBillingWrapper.newInstance();
		_fortumo = IAPFortumoWrapper.newInstance();
	}

	private static Field field(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	private static void notReady(IAPWrapper wrapper) throws Exception {
		// Writes the field that IAPWrapper declares, so only the flag changes and no subclass code
		// runs.
		field(IAPWrapper.class, "_inited").set(wrapper, false);
	}

	private static boolean logged(String tag, String message) {
		// Matches a substring of the printed list of the tag's log items, so any part of any entry
		// counts.
		return ShadowLog.getLogsForTag(tag).toString().contains(message);
	}

	private static String sent(int index, String key) throws Exception {
		// Reads a key from the callback at that index, in the order sent; it throws if fewer
		// callbacks were sent or the key is missing.
		return new JSONObject(callbacks.get(index)).getString(key);
	}

	private int answer(int resultCode, Intent data) {
		ShadowActivity activity = shadowOf(_game.get());
		// Returns the screen's request code so a test can tell which wrapper opened it: 10002 for
		// Google Play, 10003 for Fortumo.
		ShadowActivity.IntentForResult screen = activity.getNextStartedActivityForResult();
		activity.receiveResult(screen.intent, resultCode, data);
		return screen.requestCode;
	}

	private void buyCoins(String sku) {
		_billing.startPayment(COINS);
		answer(Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA",
				"{\"orderId\":\"GPA.1\",\"productId\":\"" + sku + "\",\"purchaseToken\":\"t1\"}"));
	}

	private int buySms(int status) {
		_fortumo.startPayment(SMS);
		return answer(Activity.RESULT_OK, new Intent().putExtra("billing_status", status)
				.putExtra("product_name", "sms").putExtra("payment_code", "P1"));
	}

	@Test
	public void startInitsTheSdkAndBothWrappers() {
		assertTrue(logged("BaiduPlatformManager", "bdgameInit done for com.mibetix.jellyblast"));
		assertTrue(logged("IAPBillingWrapper", "Querying inventory"));
	}

	@Test
	public void pauseGameLogsTheAnswer() {
		BaiduPlatformManager.getInstance().pauseGame();
		// The answer is expected under the literal tag "TAG".
		assertTrue(logged("TAG", "bdgamePause done"));
	}

	@Test
	public void exitFinishesAndKillsTheProcess() {
		BaiduPlatformManager.getInstance().exit();
		assertTrue(_game.get().isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void lifecycleReachesTheSdk() {
		// This line is already logged, because setup() resumed the activity.
		assertTrue(logged("DKPlatform", "statistics resumed"));
		_game.pause();
		assertTrue(logged("DKPlatform", "statistics paused"));
		_game.stop().destroy();
		assertTrue(logged("DKPlatform", "suspension service stopped"));
	}

	@Test
	public void paidPurchaseSucceedsAndIsTracked() throws Exception {
		buyCoins("com.jellyblast.coins");
		assertEquals("GPA.1", sent(0, "orderID"));
		assertTrue(logged("AppsFlyerLib", "af_purchase"));
		assertTrue(logged("AppEventsLogger", "fb_mobile_purchase 0.0"));
	}

	@Test
	public void cancelledOrOtherSkuPurchaseFails() throws Exception {
		_billing.startPayment(COINS);
		assertEquals(10002, answer(Activity.RESULT_CANCELED, null));
		assertEquals("-1005", sent(0, "reason"));
		assertTrue(logged("AppEventsLogger", "fb_mobile_purchase_cancel"));
		buyCoins("com.jellyblast.x");
		// A purchase whose SKU differs from the one asked for fails, and the reason names both the
		// platform and the SKU.
		assertEquals("productId is different:GooglePlayMfp,com.jellyblast.x", sent(1, "reason"));
	}

	@Test
	public void startPaymentRejectsOtherIdsBadJsonAndNotReady() throws Exception {
		// The Fortumo product sends no callback here, so the bad JSON's failure is callback 0.
		_billing.startPayment(SMS);
		_billing.startPayment("com.jellyblast.");
		assertEquals("purchase json error", sent(0, "reason"));
		notReady(_billing);
		_billing.startPayment(COINS);
		assertEquals("fail", sent(1, "result"));
		_billing.startPayment(COINS);
		// After the failed start, the next start opens the purchase screen again, so the wrapper
		// is ready once more.
		assertEquals(10002, answer(Activity.RESULT_CANCELED, null));
	}

	@Test
	public void activityResultWithoutHelperFails() throws Exception {
		// _iabHelper is static, which is why set(null, null) can clear it without an instance.
		field(IAPBillingWrapper.class, "_iabHelper").set(null, null);
		_billing.onActivityResult(10002, Activity.RESULT_OK, null);
		assertEquals("onActivityResult : _iabHelper is null.", sent(0, "reason"));
	}

	@Test
	public void finishPaymentConsumesSoRestoreFindsNothing() {
		// Finishing before any purchase sends nothing; after the purchase, finishing consumes it,
		// so the restore adds nothing to the purchase's one callback.
		_billing.finishPayment("", "com.jellyblast.coins");
		buyCoins("com.jellyblast.coins");
		_billing.finishPayment("GPA.1", "com.jellyblast.coins");
		_billing.restorePayment();
		assertEquals(1, callbacks.size());
	}

	@Test
	public void restoreSendsFortumoFirstAndWhenNotReadyInitPaymentSendsTheOwnedPurchaseThenFails() throws Exception {
		buySms(2);
		buyCoins("com.jellyblast.coins");
		// Callbacks 0 and 1 are the two purchases; this restore sends Fortumo's kept payment as 2
		// and then the owned Google Play purchase as 3.
		_billing.restorePayment();
		assertEquals("Fortumo", sent(2, "platform"));
		assertEquals("GooglePlayMfp", sent(3, "platform"));
		notReady(_billing);
		// With the wrapper not ready, the restore's callbacks end with the owned purchase's token
		// and then a failure.
		_billing.restorePayment();
		assertEquals("t1", sent(5, "token"));
		assertEquals("fail", sent(6, "result"));
	}

	@Test
	public void getInitedWhenGooglePlayOrFortumoIsReady() throws Exception {
		notReady(_billing);
		assertTrue(_billing.getInited());
		notReady(_fortumo);
		// The Google Play wrapper reports ready while either wrapper's flag is set, so both flags
		// must be cleared before it gives false.
		assertFalse(_billing.getInited());
	}

	@Test
	public void fortumoPayScreenAnswerIsSent() throws Exception {
		assertEquals(10003, buySms(2));
		assertEquals("P1", sent(0, "orderID"));
		buySms(3);
		// A status that is not billed comes back as a failure whose reason is the status.
		assertEquals("3", sent(1, "reason"));
	}

	@Test
	public void fortumoFinishThroughGooglePlayClearsTheMatchingPayment() throws Exception {
		buySms(2);
		// The Google Play wrapper passes finishing on to Fortumo. P2 does not match the kept P1,
		// so the restore still sends it; P1 clears it, and the second restore sends nothing.
		_billing.finishPayment("P2", "sms");
		_fortumo.restorePayment();
		assertEquals("P1", sent(1, "orderID"));
		_billing.finishPayment("P1", "sms");
		_fortumo.restorePayment();
		assertEquals(2, callbacks.size());
	}
}
