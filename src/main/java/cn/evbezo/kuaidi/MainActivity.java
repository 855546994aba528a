/*
 * Main lookup screen: the user types a tracking number, picks a company from the spinner and taps
 * query. A tap first records the lookup in the history table, inserting a row or incrementing its
 * TotalCount. A MyThread then fetches the result over HTTP and posts the single-line response, or
 * an error marker, to MyHandler, which fills the list or shows an alert on the UI thread. The
 * aliases map links the spinner's display names to the company codes used in the database and the
 * request URL. HistoryActivity is started for a result; a returned entry fills the fields and
 * triggers the same query path.
 */
package cn.evbezo.kuaidi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import cn.evbezo.myjar.MyJAR;

import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.baidu.mobads.InterstitialAd;
import com.baidu.mobads.InterstitialAdListener;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
	EditText editNumber;
	Spinner spinner;
	ImageButton imgBtnQuery;
	ListView lstMsg;
	MyHandler myHandler;
	ImageView imgTip;
	TextView tvHistory;
	/**
	 * Created for each query on the UI thread and dismissed from MyThread's finally block,
	 * whatever the outcome.
	 */
	ProgressDialog dialog;// 进度条
	AlertDialog alertDialog;
	SQLiteDatabase db;
	InterstitialAd interstitialAd;
	/**
	 * Keys are the display names shown in the spinner; values are the codes stored in CompanyAlias
	 * and sent as the com request parameter.
	 */
	public Map<String, String> aliases;
	/**
	 * Holds the spinner's display names; onActivityResult uses getPosition on it to turn a
	 * returned company name back into a spinner index.
	 */
	ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		MyJAR.AddMobileLog(this, "");

		//加入广告条
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.adLayout);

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
				MyJAR.AddMobileAdClickCount(MainActivity.this, "百度联盟", MyJAR.ADTypeList.横幅广告.toString());
			}
		});

		adLayout.addView(adView);

		//加入插屏广告
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setListener(new InterstitialAdListener() {
			@Override
			public void onAdReady() {
				// The interstitial is not shown here; MyHandler shows it when a query result
				// arrives, provided one is ready by then.
				MyJAR.getMobileID(MainActivity.this);
			}

			@Override
			public void onAdPresent() {
				// 在插屏广告展示后回调
			}

			@Override
			public void onAdFailed(String arg0) {
				// 在插屏广告请求失败后回调
			}

			// Loading the next ad right after dismissal keeps one ready for the following query
			// result.
			@Override
			public void onAdDismissed() {
				// 插屏广告展示结束后回调
				interstitialAd.loadAd();
			}

			@Override
			public void onAdClick(InterstitialAd arg0) {
				MyJAR.AddMobileAdClickCount(MainActivity.this, "百度联盟", MyJAR.ADTypeList.插屏广告.toString());
			}

		});


		interstitialAd.loadAd();

		// Must be filled before the spinner adapter below is built from its keys.
		aliases = new HashMap<String, String>();

		spinner = (Spinner)findViewById(R.id.spinner1);
		imgBtnQuery = (ImageButton)findViewById(R.id.imgBtnQuery);
		lstMsg = (ListView)findViewById(R.id.lstMsg);
		myHandler = new MyHandler();
		imgTip = (ImageView)findViewById(R.id.imgTip);
		tvHistory = (TextView)findViewById(R.id.tvHistory);
		editNumber = (EditText)findViewById(R.id.editNumber);

		// Display names are map keys, so each must be unique; a name stored in history that no
		// longer appears here cannot be matched back by adapter.getPosition.
		aliases.put("德邦物流", "debang");
		aliases.put("DHL快递", "dhl");
		aliases.put("EMS快递", "ems");
		aliases.put("飞远物流", "feiyuan");
		aliases.put("广东邮政物流", "gdyz");
		aliases.put("邮政国内小包", "gnxb");
		aliases.put("汇通快运", "ht");
		aliases.put("佳吉快运", "jiaji");
		aliases.put("京东快递", "jingdong");
		aliases.put("平安达", "pinganda");
		aliases.put("中国邮政平邮", "pingyou");
		aliases.put("全峰快递", "quanfeng");
		aliases.put("如风达快递", "rufeng");
		aliases.put("申通快递", "shentong");
		aliases.put("顺丰快递", "shunfeng");
		aliases.put("天天快递", "tiantian");
		aliases.put("TNT快递", "tnt");
		aliases.put("圆通速递", "yto");
		aliases.put("远成物流", "yuancheng");
		aliases.put("圆通快递", "yuantong");
		aliases.put("韵达快递", "yunda");
		aliases.put("宅急送快递", "zhaijisong");
		aliases.put("中通快递", "zhongtong");
		
		//打开历史记录界面
		tvHistory.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,HistoryActivity.class);
				// Request code 0 is not checked in onActivityResult; only the result code and data
				// matter.
				MainActivity.this.startActivityForResult(intent, 0);
			}
		});

		// 初始化下拉列表
		adapter = new  ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item);
		// HashMap key order is unspecified, so the spinner does not follow the order of the put
		// calls above.
		Set<String> keySet = aliases.keySet(); 
		Iterator<String> item = keySet.iterator(); 
		while (item.hasNext()) {
			adapter.add(item.next());
		}
		spinner.setAdapter(adapter);

		imgBtnQuery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a completely empty field is rejected; whitespace-only input goes on to the
				// query.
				if(editNumber.getText().toString().equals("")) {
					alertDialog = new AlertDialog.Builder(MainActivity.this)
					.setTitle("温馨提示")
					.setMessage("请输入运单编号！")
					.setIcon(R.drawable.ic_launcher)
					.setPositiveButton("确定", 
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, 
								int which) {
						}
					}).create();
					alertDialog.show();
				}
				else {
					editNumber.clearFocus();
					InputMethodManager imm = (InputMethodManager)
							getSystemService(INPUT_METHOD_SERVICE);
					// Hides the soft keyboard so the progress dialog and results are not covered.
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					//启动进度条
					dialog = new ProgressDialog(MainActivity.this);
					dialog.setTitle("温馨提示");
					dialog.setMessage("正在为您查询物流信息，请稍候…");
					dialog.setIcon(R.drawable.ic_launcher);
					dialog.show();
					
					//写到数据库
					db = MainActivity.this.openOrCreateDatabase("kuaidi.db", MODE_PRIVATE, null);
					db.execSQL("create table if not exists history (ExpressNo text, CompanyName text, CompanyAlias text, TotalCount integer, LastQueryTime text)");
					// Existence is checked by number only, so a lookup with a different company
					// updates the same row.
					Cursor cursor = db.rawQuery("select 1 from history where ExpressNo = ?" , new String[]{editNumber.getText().toString()});
					// Zero-padded 24-hour text keeps string order equal to time order, which
					// HistoryActivity's sort relies on.
					SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
					String LastQueryTime = formatter.format(new Date());
					if(cursor != null && cursor.getCount() > 0){
						// An existing row takes the currently selected company and code and has
						// its count bumped, e.g. a third lookup of a number moves TotalCount from
						// 2 to 3.
						db.execSQL("update history set CompanyName = ?,CompanyAlias = ?, TotalCount = TotalCount + 1,LastQueryTime = ? where ExpressNo = ?",
								new String[]{spinner.getSelectedItem().toString(),aliases.get(spinner.getSelectedItem().toString()),LastQueryTime,editNumber.getText().toString()});
					}else{
						// A first lookup stores the count as 1.
						db.execSQL("insert into history (ExpressNo,CompanyName,CompanyAlias,TotalCount,LastQueryTime) values(?,?,?,1,?)",
								new Object[]{editNumber.getText().toString(),spinner.getSelectedItem().toString(),aliases.get(spinner.getSelectedItem().toString()),LastQueryTime});
					}
					cursor.close();
					// The history write finishes synchronously on the UI thread before the network
					// thread is started.
					db.close();
					//启动新线程
					new Thread(new MyThread()).start();
				}
			}
		});
	}

	/**
	 * Created in onCreate on the UI thread, so handleMessage runs there and may update views and
	 * show dialogs.
	 */
	class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			//判断一下这次广告是否能够展示
			if (interstitialAd.isAdReady()) {
				interstitialAd.showAd(MainActivity.this);
			}
		
			ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
			// The list is cleared and hidden before parsing so a failed query leaves no previous
			// results on screen.
			lstMsg.setAdapter(null);
			lstMsg.setVisibility(View.GONE);
			imgTip.setVisibility(View.GONE);
			Bundle bundle = msg.getData();
			String result = bundle.getString("result");
			//网络或系统错误时弹出提示对话框
			if (result != "网络错误" && result != "系统错误") {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// errCode 0 carries the data array of tracking steps; any other code shows the
					// response's message field instead.
					int errCodeInt = jsonObject.getInt("errCode");
					switch (errCodeInt) {
						case 0:
							JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonData = jsonArray.getJSONObject(i);
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("time", "时间：" + jsonData.getString("time"));
								// The response's "context" field becomes the row's "content" key,
								// which the adapter binds to tvContent.
								map.put("content", jsonData.getString("context"));
								list.add(map);
							}
							lstMsg.setVisibility(View.VISIBLE);
							imgTip.setVisibility(View.VISIBLE);
							SimpleAdapter simpleAdapter = new SimpleAdapter(
									MainActivity.this,
									list,
									R.layout.custom_listview_main,
									new String[] { "time", "content" },
									new int[] { R.id.tvTime, R.id.tvContent });
							lstMsg.setAdapter(simpleAdapter);
							break;
						default:
							alertDialog = new AlertDialog.Builder(MainActivity.this)
							.setTitle("温馨提示")
							.setMessage(jsonObject.getString("message"))
							.setIcon(R.drawable.cry)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
										}
									}).create();
							alertDialog.show();
							break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					alertDialog = new AlertDialog.Builder(MainActivity.this)
					.setTitle("温馨提示")
					.setMessage("查询失败，请检查您的网络！")
					.setIcon(R.drawable.cry)
					.setPositiveButton("确定", null).create();
					alertDialog.show();
				}
			} else {
				alertDialog = new AlertDialog.Builder(MainActivity.this)
				.setTitle("温馨提示")
				.setMessage("查询失败，请检查您的网络！")
				.setIcon(R.drawable.cry)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).create();
				alertDialog.show();
			}
		}
	}

	/**
	 * Runs off the UI thread per query, building the request from the current spinner selection
	 * and input text and always posting exactly one message to myHandler.
	 */
	class MyThread implements Runnable {

		@Override
		public void run() {
			String result = null;
			Message message = new Message();
			Bundle bundle = new Bundle();
			try {
				// The number is URL-encoded as UTF-8; the company code is taken from aliases and
				// appended as it stands.
				String address = "http://api.ickd.cn/" + 
						"?id=YOUR_APP_ID&secret=YOUR_SECRET" + 
						"&ord=desc&encode=utf8" +
						"&com=" + aliases.get(spinner.getSelectedItem().toString()) +
						"&nu=" + URLEncoder.encode(editNumber.getText().toString(), "UTF-8");
				URL url = new URL(address);
				HttpURLConnection connection = 
						(HttpURLConnection) url.openConnection();
				connection.setUseCaches(false);
				// Sends the request; any status other than 200 is reported with the network-error
				// marker.
				int code = connection.getResponseCode();
				if (code == 200) {
					InputStream in = connection.getInputStream();
					BufferedReader reader = new BufferedReader(new InputStreamReader(in));
					// Only the first line of the body is read, so the whole JSON response is
					// expected on one line.
					result = reader.readLine();
					reader.close();
				} else {
					result = "网络错误";
				}
				connection.disconnect();
			} catch (Exception e) {
				result = "系统错误";
			} finally {
				// In finally so the progress dialog closes and the handler gets a message on every
				// path, success or failure.
				dialog.dismiss();
				bundle.putString("result", result);
				message.setData(bundle);
				myHandler.sendMessage(message);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//接受子窗口返回的数据
		if(resultCode == RESULT_OK && data != null){
			Bundle bundle = data.getExtras();
			String ExpressNo = bundle.getString("ExpressNo");
			String CompanyName = bundle.getString("CompanyName");
			editNumber.setText(ExpressNo);
			spinner.setSelection(adapter.getPosition(CompanyName));
			// Takes the same path as a user tap, so requerying from history also bumps that
			// entry's TotalCount and LastQueryTime.
			imgBtnQuery.callOnClick();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 stops a held back key from stacking several exit dialogs; the key is
		// consumed and only the positive button finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
			alertDialog = new AlertDialog.Builder(this)
						.setTitle("温馨提示")
						.setMessage("您确定要退出本程序吗？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										finish();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								}).create();
				alertDialog.show();
				// 由确认对话框决定是否退出
				return true;
			}
			// All other keys keep their default handling.
			return super.onKeyDown(keyCode, event);
		}
}
