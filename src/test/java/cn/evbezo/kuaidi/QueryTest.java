package cn.evbezo.kuaidi;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import host.Host;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QueryTest {
	static Host query(Host app, String number, String courier) {
		app.run("type editNumber " + number);
		app.run("pick spinner1 " + courier);
		app.run("tap imgBtnQuery");
		return app;
	}

	static Map<?, ?> row(Host app, int listId, int position) {
		return (Map<?, ?>) ((ListView) app.top().findViewById(listId)).getAdapter().getItem(position);
	}

	@Test
	public void queryListsEventsNewestFirstAndCountsInHistory() throws Exception {
		Host app = query(new Host().launch(), "SF1001", "顺丰快递");
		ListView events = (ListView) app.top().findViewById(R.id.lstMsg);
		assertEquals(4, events.getAdapter().getCount());
		assertEquals("时间：2026-12-03 10:30:00", row(app, R.id.lstMsg, 0).get("time"));
		assertEquals("【深圳】顺丰速运 已收取快件", row(app, R.id.lstMsg, 3).get("content"));
		assertEquals(View.VISIBLE, app.top().findViewById(R.id.imgTip).getVisibility());

		query(app, "SF1001", "中通快递").run("tap tvHistory");
		assertEquals(1, ((ListView) app.top().findViewById(R.id.lstHistory)).getAdapter().getCount());
		assertEquals(2, row(app, R.id.lstHistory, 0).get("TotalCount"));
		assertEquals("中通快递", row(app, R.id.lstHistory, 0).get("CompanyName"));
	}
}
