// Stand-in for the DuoKu/Baidu single-player SDK's callback, which no registry serves.
package com.duoku.platform.single.callback;

public interface IDKSDKCallBack {
	void onResponse(String result);
}
