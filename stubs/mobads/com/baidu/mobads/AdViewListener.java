// Stand-in for the ad SDK's banner listener (com.baidu.mobads): the callbacks the app implements.
package com.baidu.mobads;

import org.json.JSONObject;

public interface AdViewListener {
	void onVideoStart();
	void onVideoFinish();
	void onVideoError();
	void onVideoClickReplay();
	void onVideoClickClose();
	void onVideoClickAd();
	void onAdSwitch();
	void onAdShow(JSONObject info);
	void onAdReady(AdView adView);
	void onAdFailed(String reason);
	void onAdClick(JSONObject info);
}
