package cn.evbezo.kuaidi;

import static cn.evbezo.kuaidi.QueryTest.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import host.Host;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	/** The counts the stats service answered for one ad type, as the app logged them. */
	static List<Integer> counts(String adType) {
		List<Integer> counts = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (item.msg.startsWith("快递查询 / 百度联盟 / " + adType + " = ")) {
				counts.add(Integer.parseInt(item.msg.substring(item.msg.lastIndexOf(' ') + 1)));
			}
		}
		return counts;
	}

	@Test
	public void bannerAndInterstitialClicksAreCounted() throws Exception {
		Host app = new Host().launch();
		app.run("tap AdView");
		app.run("tap AdView");
		app.run("tap tvHistory");
		app.run("tap AdView");
		app.run("ok");
		List<Integer> banner = counts("横幅广告");
		assertEquals(3, banner.size());
		assertEquals(banner.get(0) + 2, (int) banner.get(2));
		assertEquals(1, counts("插屏广告").size());
	}

	@Test
	public void interstitialShowsAfterResultAndReloadsWhenDismissed() throws Exception {
		Host app = new Host().launch();
		MainActivity main = (MainActivity) app.top();
		query(app, "SF1001", "顺丰快递");
		assertEquals("插屏广告占位", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		assertFalse(main.interstitialAd.isAdReady());
		app.run("cancel");
		assertTrue(main.interstitialAd.isAdReady());
		app.run("tap tvHistory");
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}
