/*
 * A Robolectric shadow that replaces IAPWrapper's native nativePayCallback, so the wrappers can
 * report without the native library; tests read what was reported by its index in a static list.
 */
package com.mibetix.jellyblast;

import com.mibetix.purchase.IAPWrapper;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Plays the native game's side of nativePayCallback: prints and keeps every JSON sent. */
@Implements(IAPWrapper.class)
public class ShadowIAPWrapper {
	/**
	 * Nothing here ever clears this list; AppActivityTest clears it before each test.
	 */
	public static final List<String> callbacks = new ArrayList<String>();

	@Implementation
	protected static void nativePayCallback(String json) {
		System.out.println("nativePayCallback " + json);
		callbacks.add(json);
	}
}
