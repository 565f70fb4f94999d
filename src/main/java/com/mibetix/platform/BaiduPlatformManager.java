/*
 * Wraps a few DKPlatform SDK calls behind a lazily created singleton that captures the current
 * AppActivity instance once, in its constructor. The exit, init and pauseGame calls are posted to
 * that activity's UI thread, and their SDK callbacks finish the process, log, or do nothing else.
 * The onPause, onResume and onDestroy hooks call the SDK directly on the caller's thread.
 * getInstance must first run after AppActivity has an instance, because _activity is set only at
 * construction.
 */
package com.mibetix.platform;

import android.app.Activity;
import android.util.Log;

import com.duoku.platform.single.DKPlatform;
import com.duoku.platform.single.callback.IDKSDKCallBack;
import com.mibetix.jellyblast.AppActivity;

public class BaiduPlatformManager {
	static final String TAG = "BaiduPlatformManager";
	/**
	 * This is static and public, so every caller shares it. Only the constructor assigns it here.
	 */
	public static Activity _activity;
	
	private static BaiduPlatformManager _instance = null;
	   
	private BaiduPlatformManager() {
		Log.d(TAG, "Invoked " + BaiduPlatformManager.class.getName() );
		_activity = AppActivity.getInstance();
	}
	
	public static BaiduPlatformManager getInstance() {
			// The instance is created on the first call. Later calls return the same object and
			// never refresh _activity.
			if (_instance  == null) {
				_instance = new BaiduPlatformManager();
			}
			return _instance;
	}
	
	public void exit(){
		_activity.runOnUiThread(new Runnable() {
	          @Override
	          public void run() {
	        	DKPlatform.getInstance().bdgameExit(_activity, new IDKSDKCallBack(){   
	        	    @Override  
	        	    public void onResponse(String result) {  
	        	    	// Once the SDK's exit callback responds, the activity is finished and the
	        	    	// whole process is killed, so no later app code runs.
	        	    	_activity.finish();
	        	        android.os.Process.killProcess(android.os.Process.myPid());    
	        	    }  
	        	});
	          }
		});
	 }
	
	public void init(){
		_activity.runOnUiThread(new Runnable() {
	          @Override
	          public void run() {
	        	  DKPlatform.getInstance().bdgameInit(_activity, new IDKSDKCallBack(){  
	        		  @Override  
	        		  public void onResponse(String result) {  
	        			  Log.d(TAG , result);
	        		  }  
	        	  });
	          }
		});
	 }

	/**
	 * These lifecycle hooks are not posted to the UI thread, unlike exit, init and pauseGame.
	 */
	public void onPause(){
		DKPlatform.getInstance().pauseBaiduMobileStatistic(_activity);
	}

	public void onResume(){
		DKPlatform.getInstance().resumeBaiduMobileStatistic(_activity);
	}

	public void onDestroy(){
		DKPlatform.getInstance().stopSuspenstionService(_activity);
	}

	public void pauseGame(){
		_activity.runOnUiThread(new Runnable() {
	          @Override
	          public void run() {
	        	  DKPlatform.getInstance().bdgamePause(_activity, new IDKSDKCallBack(){  
		        		  @Override  
		        		  public void onResponse(String result) {  
		        			  Log.d("TAG", "bggamePause success:" + result);   
		        		  }  
		      			});
	          }
		});
	}
}
