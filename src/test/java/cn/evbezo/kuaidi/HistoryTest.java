package cn.evbezo.kuaidi;

import static cn.evbezo.kuaidi.AppTest.dialogMessage;
import static cn.evbezo.kuaidi.QueryTest.query;
import static cn.evbezo.kuaidi.QueryTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
	static int visible(Host app, int id) {
		return app.top().findViewById(id).getVisibility();
	}

	static int rows(Host app) {
		return ((ListView) app.top().findViewById(R.id.lstHistory)).getAdapter().getCount();
	}

	@Test
	public void emptyHistoryShowsNoData() throws Exception {
		Host app = new Host().launch();
		app.run("tap tvHistory");
		assertTrue(app.top() instanceof HistoryActivity);
		assertEquals(View.VISIBLE, visible(app, R.id.imgNoData));
		assertEquals(View.GONE, visible(app, R.id.imgHistoryData));
		assertEquals(View.GONE, visible(app, R.id.lstHistory));
	}

	@Test
	public void listsRowsLastQueriedFirst() throws Exception {
		Host app = query(new Host().launch(), "YT2002", "圆通速递");
		Thread.sleep(1100);
		query(app, "SF1001", "顺丰快递").run("tap tvHistory");
		assertEquals(View.VISIBLE, visible(app, R.id.imgHistoryData));
		assertEquals(2, rows(app));
		assertEquals("SF1001", row(app, R.id.lstHistory, 0).get("ExpressNo"));
		assertEquals("圆通速递", row(app, R.id.lstHistory, 1).get("CompanyName"));
		assertEquals(1, row(app, R.id.lstHistory, 1).get("TotalCount"));
	}

	@Test
	public void requeryFillsInTheRowAndRunsTheQuery() throws Exception {
		Host app = query(new Host().launch(), "SF1001", "顺丰快递");
		app.run("type editNumber YT2002");
		app.run("tap tvHistory");
		app.run("tap imgHistoryQuery 0");
		assertEquals("SF1001", ((TextView) app.top().findViewById(R.id.editNumber)).getText().toString());
		assertEquals("顺丰快递", ((Spinner) app.top().findViewById(R.id.spinner1)).getSelectedItem());
		assertEquals(4, ((ListView) app.top().findViewById(R.id.lstMsg)).getAdapter().getCount());
		app.run("tap tvHistory");
		assertEquals(2, row(app, R.id.lstHistory, 0).get("TotalCount"));
	}

	@Test
	public void deleteAsksThenRemovesOnOk() throws Exception {
		Host app = query(new Host().launch(), "SF1001", "顺丰快递");
		app.run("tap tvHistory");
		app.run("tap imgHistoryDelete 0");
		assertEquals("您确定要删除该记录吗？", dialogMessage());
		app.run("cancel");
		assertEquals(1, rows(app));
		app.run("tap imgHistoryDelete 0");
		app.run("ok");
		assertEquals(View.VISIBLE, visible(app, R.id.imgNoData));
	}
}
