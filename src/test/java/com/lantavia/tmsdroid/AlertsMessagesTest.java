/*
 * Drives the vehicle monitor, the alert center and the message screen against the local data
 * server, and checks what polling shows and how alerts and messages are answered. Each test logs
 * in as demo and starts the monitor first, because that start fills the process-wide alert and
 * message lists the other screens read. Views are then clicked, and the test waits for those lists
 * to shrink as the server's answers arrive. The expected counts rest on the data the server holds
 * after its reset: three alerts and three messages.
 */
package com.lantavia.tmsdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class AlertsMessagesTest extends AppTestBase {

	/**
	 * The base setup nulls both lists before each test, so non-null here means this run's polling
	 * has answered.
	 */
	private ActivityController<CarMonitorActivity> monitorWithAlerts() {
		saveDemoLogin();
		ActivityController<CarMonitorActivity> controller = Robolectric.buildActivity(CarMonitorActivity.class).setup();
		waitFor(() -> MyApplication.AlertInfoList != null && MyApplication.MessageList != null);
		return controller;
	}

	/**
	 * Reads the drawable resource id the alert icon was created from, so the icon's state is
	 * checked by resource rather than by pixels.
	 */
	private static int alertIcon(CarMonitorActivity activity) {
		return shadowOf(((ImageView) activity.findViewById(R.id.iv_list_monitor_alert)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Clicks the row's checkbox as a user tap would, choosing that row for the next reply.
	 */
	private static void tick(View row) {
		row.findViewById(R.id.cb_item).performClick();
	}

	@Test
	public void pollingTurnsTheAlertIconRedVibratesAndCountsMessages() {
		CarMonitorActivity activity = monitorWithAlerts().get();
		assertEquals(3, MyApplication.AlertInfoList.size());
		assertEquals(R.drawable.icon_list_alert, alertIcon(activity));
		assertTrue(shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds() > 0);

		// Child 1 of the menu column is the second item added, and its badge shows the message
		// count.
		View messageItem = ((LinearLayout) activity.findViewById(R.id.layout_left_menu)).getChildAt(1);
		assertEquals(View.VISIBLE, messageItem.findViewById(R.id.tv_count).getVisibility());
		assertEquals("3", ((TextView) messageItem.findViewById(R.id.tv_count)).getText().toString());
	}

	@Test
	public void alertsAreProcessedOneWithARemarkThenTickedTogether() {
		ActivityController<CarMonitorActivity> monitor = monitorWithAlerts();
		AlertInfoActivity alerts = start(AlertInfoActivity.class, new Intent());
		ListView list = (ListView) alerts.findViewById(R.id.lv_alertinfo);

		// rowWith lays the list out again on each call, so the row is looked up afresh after the
		// click instead of reusing the older view.
		rowWith(list, "苏E8A326").findViewById(R.id.iv_moreOptions).performClick();
		View row = rowWith(list, "苏E8A326");
		assertEquals(View.VISIBLE, row.findViewById(R.id.linear_reply).getVisibility());
		// Sending an empty remark only brings up the prompt toast; the remark is filled in and
		// sent again below.
		row.findViewById(R.id.tv_send).performClick();
		assertEquals("请输入回复信息", ShadowToast.getTextOfLatestToast());
		((EditText) row.findViewById(R.id.et_remark)).setText("已联系车主");
		row.findViewById(R.id.tv_send).performClick();
		// Replying to one alert drops it from the shared list once the server answers, so the
		// count goes from 3 to 2.
		waitFor(() -> MyApplication.AlertInfoList.size() == 2);

		tick(rowWith(list, "苏EF0628"));
		tick(rowWith(list, "苏E3K597"));
		// The two ticked alerts go out in one reply, leaving 0 both in the shared list and in the
		// adapter.
		alerts.findViewById(R.id.iv_alert_reply).performClick();
		waitFor(() -> MyApplication.AlertInfoList.isEmpty());
		assertEquals(0, list.getAdapter().getCount());

		// Pausing and resuming the monitor makes it read the now empty list again, which switches
		// the icon to its green drawable.
		monitor.pause().resume();
		assertEquals(R.drawable.icon_alert_green, alertIcon(monitor.get()));
	}

	@Test
	public void aRowTickedInAScrolledListRepliesToItsOwnAlert() {
		monitorWithAlerts();
		AlertInfoActivity alerts = start(AlertInfoActivity.class, new Intent());
		ListView list = (ListView) alerts.findViewById(R.id.lv_alertinfo);
		// Takes one row's height after a full layout, then shrinks the list to exactly that height
		// with the selection at 1. Only position 1 is then on screen, and child 0 shows the second
		// alert. The check below passes only if the tick reaches the alert at that position rather
		// than the one at child index 0.
		int rowHeight = rowWith(list, "苏E8A326").getHeight();
		list.setSelection(1);
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(rowHeight, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, rowHeight);
		assertEquals(1, list.getFirstVisiblePosition());

		tick(list.getChildAt(0));
		alerts.findViewById(R.id.iv_alert_reply).performClick();
		waitFor(() -> MyApplication.AlertInfoList.size() == 2);
		// The first alert is still there, so the removed one was the alert shown in the scrolled
		// row.
		assertEquals("苏E8A326", MyApplication.AlertInfoList.get(0).getVvrn());
	}

	@Test
	public void alertCenterWithNothingChosen() {
		// Started before any polling, with the alert list still null, so select-all only gives the
		// toast that there are no alerts.
		AlertInfoActivity empty = start(AlertInfoActivity.class, new Intent());
		empty.findViewById(R.id.cb_alert_selectall).performClick();
		assertEquals("暂无警情", ShadowToast.getTextOfLatestToast());

		monitorWithAlerts();
		AlertInfoActivity alerts = start(AlertInfoActivity.class, new Intent());
		// Replying while alerts exist but none is ticked is refused with its own toast.
		alerts.findViewById(R.id.iv_alert_reply).performClick();
		assertEquals("未选中任何警情，请选择警情", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void messagesMarkedReadTwiceInARowSendTheRightIds() {
		monitorWithAlerts();
		MessageActivity messages = start(MessageActivity.class, new Intent());
		ListView list = (ListView) messages.findViewById(R.id.lv_message);

		messages.findViewById(R.id.iv_message_state).performClick();
		assertEquals("未选中任何消息，请选择消息", ShadowToast.getTextOfLatestToast());

		// Row texts come from the shared list, so the test follows whatever order the server
		// returns.
		tick(rowWith(list, MyApplication.MessageList.get(0).getContent()));
		messages.findViewById(R.id.iv_message_state).performClick();
		waitFor(() -> MyApplication.MessageList.size() == 2);

		String last = MyApplication.MessageList.get(1).getContent();
		// After the first reply two messages are left. Ticking the new first one must send its own
		// id, so the one that remains is the former second message.
		tick(rowWith(list, MyApplication.MessageList.get(0).getContent()));
		messages.findViewById(R.id.iv_message_state).performClick();
		waitFor(() -> MyApplication.MessageList.size() == 1);
		assertEquals(last, MyApplication.MessageList.get(0).getContent());
	}
}
