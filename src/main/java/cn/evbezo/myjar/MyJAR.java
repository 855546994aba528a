/*
 * Collects app and device details from an Android Context and reports them to a remote statistics
 * service. getSoftName, getVersion and getMobileID read the app label, version name and telephony
 * device ID. AddMobileLog and AddMobileAdClickCount each start a new thread that URL-encodes those
 * three values plus caller-supplied text into a GET query, sends it, and writes the first response
 * line or the error to the log. Nothing is returned to the caller and no state is kept between
 * calls.
 */
package cn.evbezo.myjar;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public final class MyJAR {
	/**
	 * Returns the telephony device ID, or a fixed placeholder text when that ID is null or empty,
	 * so a lookup that succeeds never yields an empty result.
	 */
	public static String getMobileID(Context context){
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String IMEI = tm.getDeviceId();		
		if (IMEI == null || IMEI.equals("")){
			IMEI = "无法获取IMEI(MEID)";
		}		
		return IMEI;
	}
	//获取版本号
	public static String getVersion(Context context){
		// Stays null if the package lookup throws, because the exception is swallowed.
		String version = null;
		try{
			String pkName = context.getPackageName();
			version = context.getPackageManager().getPackageInfo(pkName, 0).versionName;			
		}catch(Exception e){}
		return version;
	}
	//获取应用程序名称
	public static String getSoftName(Context context){
		String softName = null;
		try{
			String pkName = context.getPackageName();
			softName = context.getPackageManager()
                    .getApplicationInfo(pkName,0)
                    .loadLabel(context.getPackageManager())
                    .toString();			
		}catch(Exception e){}
		return softName;
	}
	//添加手机使用日志
	public static void AddMobileLog(final Context context,final String Remark){
		// Runs the request on a new thread so the caller is not blocked; the method returns before
		// the request finishes.
		new Thread(new Runnable(){
			@Override
			public void run() {
				try{                
					String path = "https://app-stats.example/Mobile/AddMobileLog?SoftName=" + URLEncoder.encode(MyJAR.getSoftName(context),"UTF-8") + "&Version=" + URLEncoder.encode(MyJAR.getVersion(context),"UTF-8") + "&MobileID=" + URLEncoder.encode(MyJAR.getMobileID(context),"UTF-8") + "&Remark=" + URLEncoder.encode(Remark,"UTF-8");					
					URL url = new URL(path);

					HttpURLConnection conn = (HttpURLConnection)url.openConnection();		            
					conn.setUseCaches(false);
					// Only a 200 response body is read; any other status logs the fixed text
					// instead.
					if (conn.getResponseCode() == 200){
						InputStream is = conn.getInputStream();  
						BufferedReader br = new BufferedReader(new InputStreamReader(is));
						// Logs just the first line of the body, tagged with the app name.
						Log.e(MyJAR.getSoftName(context),String.valueOf(br.readLine()));
						br.close();
					}
					else{
						Log.e(MyJAR.getSoftName(context),"网络异常");
					}
					conn.disconnect();
				}catch(Exception e){
					Log.e(MyJAR.getSoftName(context),e.toString());
				}
			}
		}).start(); 
	}
	public static enum  ADTypeList {
	    横幅广告,插屏广告,软件推荐,视频广告
	}
	
	//添加手机广告点击数
	public static void AddMobileAdClickCount(final Context context,final String ADName,final String ADType){
		new Thread(new Runnable(){
			@Override
			public void run() {
				try{                
					// Same request flow as AddMobileLog, with ADName and ADType sent in place of
					// Remark.
					String path = "https://app-stats.example/Mobile/AddMobileAdClickCount?SoftName=" + URLEncoder.encode(MyJAR.getSoftName(context),"UTF-8") + "&Version=" + URLEncoder.encode(MyJAR.getVersion(context),"UTF-8") + "&MobileID=" + URLEncoder.encode(MyJAR.getMobileID(context),"UTF-8") + "&ADName=" + URLEncoder.encode(ADName,"UTF-8") + "&ADType=" + URLEncoder.encode(ADType,"UTF-8");					
					URL url = new URL(path);

					HttpURLConnection conn = (HttpURLConnection)url.openConnection();		            
					conn.setUseCaches(false);
					if (conn.getResponseCode() == 200){
						InputStream is = conn.getInputStream();  
						BufferedReader br = new BufferedReader(new InputStreamReader(is));
						Log.e(MyJAR.getSoftName(context),String.valueOf(br.readLine()));
						br.close();
					}
					else{
						Log.e(MyJAR.getSoftName(context),"网络异常");
					}
					conn.disconnect();
				}catch(Exception e){
					Log.e(MyJAR.getSoftName(context),e.toString());
				}
			}
		}).start(); 
	}
	
}
