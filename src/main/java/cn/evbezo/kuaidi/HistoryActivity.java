/*
 * Lists the saved parcel lookups from the local SQLite table history, newest first, and lets the
 * user either query one again or delete it. onCreate also places a banner ad and loads an
 * interstitial that pops up as soon as it is ready, with clicks on either passed to
 * MyJAR.AddMobileAdClickCount. Each row gets two buttons wired in MyAdapter. The query button
 * hands that row's tracking number and company name back to the caller through setResult and
 * finishes. The delete button removes the entry after confirmation and rebuilds the screen by
 * calling onCreate again.
 */
package cn.evbezo.kuaidi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.evbezo.myjar.MyJAR;

import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.baidu.mobads.InterstitialAd;
import com.baidu.mobads.InterstitialAdListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HistoryActivity extends Activity{
	ImageView imgNoData;
	ImageView imgHistoryData;
	ListView lstHistory;
	/**
	 * Shared by onCreate and the delete handler; each of them reassigns it with a fresh open and
	 * closes it before returning.
	 */
	SQLiteDatabase db;
	InterstitialAd interstitialAd;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);

        //加入广告条
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.adLayout2);

		AdView adView = new AdView(this);

		// here we set a listener to observe some events such as onAdReady, onAdClick, onAdShow, onAdFailed, etc
		adView.setListener(new AdViewListener() {

			@Override
			public void onVideoStart() {
			}

			@Override
			public void onVideoFinish() {
			}

			@Override
			public void onVideoError() {
			}

			@Override
			public void onVideoClickReplay() {

			}

			@Override
			public void onVideoClickClose() {
			}

			@Override
			public void onVideoClickAd() {
			}

			@Override
			public void onAdSwitch() {

			}

			@Override
			public void onAdShow(JSONObject arg0) {
				// 广告条展示后回调
			}

			@Override
			public void onAdReady(AdView arg0) {
				// 广告条载入就绪后回调
			}

			@Override
			public void onAdFailed(String arg0) {
				// 广告条载入失败后回调
			}

			@Override
			public void onAdClick(JSONObject arg0) {
				MyJAR.AddMobileAdClickCount(HistoryActivity.this, "百度联盟", MyJAR.ADTypeList.横幅广告.toString());
			}
		});

		adLayout.addView(adView);

		//加入插屏广告
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setListener(new InterstitialAdListener() {
			@Override
			public void onAdReady() {
				// Shown straight from the ready callback, so the interstitial appears once per
				// loadAd call, i.e. every time onCreate runs.
				interstitialAd.showAd(HistoryActivity.this);
				// 在插屏广告准备就绪后弹出
			}

			@Override
			public void onAdPresent() {
				// 在插屏广告展示后回调
			}

			@Override
			public void onAdFailed(String arg0) {
				// 在插屏广告请求失败后回调
			}

			@Override
			public void onAdDismissed() {
				// 插屏广告展示结束后回调
			}

			@Override
			public void onAdClick(InterstitialAd arg0) {
				MyJAR.AddMobileAdClickCount(HistoryActivity.this, "百度联盟", MyJAR.ADTypeList.插屏广告.toString());
			}

		});


		interstitialAd.loadAd();
		
		imgHistoryData = (ImageView)this.findViewById(R.id.imgHistoryData);
		imgNoData = (ImageView)this.findViewById(R.id.imgNoData);
		lstHistory = (ListView)this.findViewById(R.id.lstHistory);
		// Same table definition as in MainActivity; "if not exists" lets this screen open before
		// any query has ever been saved.
		db = this.openOrCreateDatabase("kuaidi.db", Context.MODE_PRIVATE, null);
		db.execSQL("create table if not exists history (ExpressNo text, CompanyName text, CompanyAlias text, TotalCount integer, LastQueryTime text)");
		// The select order fixes the column indices 0 to 3 read below, and LastQueryTime is
		// written as zero-padded "yyyy-MM-dd HH:mm:ss" text, so a descending text sort puts the
		// newest lookup first.
		Cursor cursor = db.rawQuery("select CompanyName,ExpressNo,TotalCount,LastQueryTime from history order by LastQueryTime desc", null);
		ArrayList<HashMap<String, Object>> mapList = new ArrayList<HashMap<String, Object>>();
		// Views are only ever switched to VISIBLE here, never back, so on an empty table just the
		// no-data image is shown.
		if(cursor != null && cursor.getCount() > 0){
			imgHistoryData.setVisibility(View.VISIBLE);
			lstHistory.setVisibility(View.VISIBLE);
			while(cursor.moveToNext()){
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("CompanyName", cursor.getString(0));
				map.put("ExpressNo", cursor.getString(1));
				map.put("TotalCount", cursor.getInt(2));
				map.put("LastQueryTime", cursor.getString(3));
				mapList.add(map);
			}
			// The key and id arrays pair up by position, e.g. "TotalCount" fills tvTotalCount,
			// where the Integer is shown as its text.
			MyAdapter adapter = new MyAdapter(this,mapList,R.layout.custom_listview_history,
					new String[]{"CompanyName","ExpressNo","TotalCount","LastQueryTime"},
					new int[]{R.id.tvCompanyName,R.id.tvExpressNo,R.id.tvTotalCount,R.id.tvLastQueryTime});
			lstHistory.setAdapter(adapter);
		}else{
			imgNoData.setVisibility(View.VISIBLE);
		}
		cursor.close();
		db.close();
	}
	
	/**
	 * Binds rows exactly as SimpleAdapter does, then attaches per-row click handlers that read the
	 * number and company back from the text views just bound.
	 */
	class MyAdapter extends SimpleAdapter{

		public MyAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			ImageButton imgHistoryQuery = (ImageButton)view.findViewById(R.id.imgHistoryQuery);
			TextView tvCompanyName = (TextView)view.findViewById(R.id.tvCompanyName);
			TextView tvExpressNo = (TextView)view.findViewById(R.id.tvExpressNo);
			// Read after super.getView has bound this position, so a recycled convertView still
			// yields the values of the current row.
			final String CompanyName = tvCompanyName.getText().toString();
			final String ExpressNo = tvExpressNo.getText().toString();
			imgHistoryQuery.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(HistoryActivity.this,MainActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("ExpressNo", ExpressNo);
					bundle.putString("CompanyName", CompanyName);
					intent.putExtras(bundle);
					// MainActivity.onActivityResult reads these two extras, selects the company in
					// its spinner and runs the query again.
					HistoryActivity.this.setResult(RESULT_OK,intent);
					HistoryActivity.this.finish();
				}
			});
			
			ImageButton imgHistoryDelete = (ImageButton)view.findViewById(R.id.imgHistoryDelete);
			imgHistoryDelete.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					AlertDialog alertDialog = new AlertDialog.Builder(HistoryActivity.this)
					.setTitle("温馨提示")
					.setMessage("您确定要删除该记录吗？")
					.setNegativeButton("取消", new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.setPositiveButton("确定", new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							db = HistoryActivity.this.openOrCreateDatabase("kuaidi.db", Context.MODE_PRIVATE, null);
							// Matches on ExpressNo alone, so every stored row with this number is
							// removed whatever its company.
							db.execSQL("delete from history where ExpressNo = ?", new String[]{ExpressNo});
							db.close();
							// Rerunning onCreate reloads the layout and re-reads the table so the
							// deleted row disappears; it also adds a new banner and loads another
							// interstitial.
							HistoryActivity.this.onCreate(null);
						}
					})
					.create();
					alertDialog.show();
				}
				
			});
			// Binds the already-prepared view once more and returns it, keeping the listeners set
			// above.
			return super.getView(position, view, parent);
		}
	}
}
