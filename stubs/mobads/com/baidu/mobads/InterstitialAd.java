// Stand-in for the ad SDK's interstitial (com.baidu.mobads.InterstitialAd): no ad network. It becomes
// ready on the main thread after loadAd, and showAd opens a plain placeholder dialog whose
// "点击广告" button reports a click and whose closing reports the dismissal.
package com.baidu.mobads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
	private InterstitialAdListener listener;
	private boolean ready;

	public InterstitialAd(Context context) {
	}

	public void setListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				ready = true;
				listener.onAdReady();
			}
		});
	}

	public boolean isAdReady() {
		return ready;
	}

	public void showAd(Activity activity) {
		ready = false;
		new AlertDialog.Builder(activity)
				.setTitle("广告")
				.setMessage("插屏广告占位")
				.setPositiveButton("点击广告", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onAdClick(InterstitialAd.this);
					}
				})
				.setNegativeButton("关闭", null)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						listener.onAdDismissed();
					}
				})
				.show();
		listener.onAdPresent();
	}
}
