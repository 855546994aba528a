package cn.evbezo.kuaidi;

import static cn.evbezo.kuaidi.AppTest.dialogMessage;
import static cn.evbezo.kuaidi.QueryTest.query;
import static org.junit.Assert.assertEquals;

import android.view.View;

import host.Host;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QueryErrorsTest {
	@Test
	public void emptyNumberAlertsAndWritesNoHistory() throws Exception {
		Host app = new Host().launch();
		app.run("tap imgBtnQuery");
		assertEquals("请输入运单编号！", dialogMessage());
		app.run("ok");
		app.run("tap tvHistory");
		assertEquals(View.VISIBLE, app.top().findViewById(R.id.imgNoData).getVisibility());
	}

	@Test
	public void unknownNumberShowsTheServiceMessage() throws Exception {
		query(new Host().launch(), "NO0000", "顺丰快递");
		assertEquals("没有查到运单 NO0000 的物流信息，请检查快递公司和运单编号", dialogMessage());
	}

	@Test
	public void noServiceShowsNetworkFailure() throws Exception {
		Host app = new Host().launch();
		String port = System.getProperty("http.proxyPort");
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		try {
			query(app, "SF1001", "顺丰快递");
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		assertEquals("查询失败，请检查您的网络！", dialogMessage());
	}
}
