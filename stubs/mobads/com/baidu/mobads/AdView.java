// Stand-in for the ad SDK's banner (com.baidu.mobads.AdView): no ad network, only a visible
// placeholder labelled as an ad; a tap on it is reported to the listener's onAdClick.
package com.baidu.mobads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;

public class AdView extends TextView {
	private AdViewListener listener;

	public AdView(Context context) {
		super(context);
		setText("广告（横幅占位）");
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.rgb(90, 90, 160));
		setMinHeight(96);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onAdClick(new JSONObject());
				}
			}
		});
	}

	public void setListener(AdViewListener listener) {
		this.listener = listener;
	}
}
