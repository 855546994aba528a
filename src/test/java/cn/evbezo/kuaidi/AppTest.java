package cn.evbezo.kuaidi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.baidu.mobads.AdView;

import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	static boolean logged(String message) {
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (item.msg.equals(message)) {
				return true;
			}
		}
		return false;
	}

	static String dialogMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing() ? String.valueOf(shadowOf(d).getMessage()) : null;
	}

	@Test
	public void opensQueryScreenWithCouriersBannerAndInterstitial() throws Exception {
		MainActivity a = (MainActivity) new Host().launch().top();
		assertEquals(23, ((Spinner) a.findViewById(R.id.spinner1)).getCount());
		assertTrue(((ViewGroup) a.findViewById(R.id.adLayout)).getChildAt(0) instanceof AdView);
		assertTrue(a.interstitialAd.isAdReady());
	}

	@Test
	public void usageLogCarriesDeviceFactsAndEmptyRemark() throws Exception {
		new Host().launch();
		assertTrue(logged("logged SoftName=快递查询 Version=1.0 MobileID=无法获取IMEI(MEID) Remark="));
	}

	@Test
	public void backAsksBeforeExit() throws Exception {
		Host app = new Host().launch();
		app.run("back");
		assertEquals("您确定要退出本程序吗？", dialogMessage());
		app.run("cancel");
		assertTrue(app.top() instanceof MainActivity);
		app.run("back");
		app.run("ok");
		assertNull(app.top());
	}
}
