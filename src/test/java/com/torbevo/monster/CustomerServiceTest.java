/*
 * Robolectric tests of the customer-service flow opened by pet_android.feedback(). They cover the
 * centre, sending an online question, the case list (detail, reply, rating), a guest sent to bind
 * first, and the phone screen. They also test the case list's pull-to-refresh and load-more.
 * Host.play picks the scenario, and Host.platform().seen() counts requests to check that none are
 * sent. tearDown clears the facebook.user.id property and calls Host.platformAgain, the same call
 * a test uses to recover after pointing http.proxyPort at a closed port.
 */
package com.torbevo.monster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dravitia.pet.pet_android;
import com.velrito.efunfunplatformbasesdk.ui.VelritoBindActivity;
import com.velrito.efunfunplatformbasesdk.ui.VelritoCsCaseActivity;
import com.velrito.efunfunplatformbasesdk.ui.VelritoCsCenterActivity;
import com.velrito.efunfunplatformbasesdk.ui.VelritoCsPhoneActivity;
import com.velrito.efunfunplatformbasesdk.ui.VelritoOnlineCSActivity;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

// pet_android.feedback(): the customer-service centre, an online question, the case list (detail, reply, mark),
// a guest sent to bind first, the phone screen; the case list's pull-to-refresh / load-more view.
@RunWith(RobolectricTestRunner.class)
public class CustomerServiceTest {

	@Before
	public void setUp() throws Exception {
		Host.platform();
		Host.device();
	}

	@After
	public void tearDown() {
		System.clearProperty("facebook.user.id");
		Host.platformAgain();
	}

	@Test
	public void feedbackSendsAQuestionAndTheCaseListRepliesAndMarks() throws Exception {
		Host.play("demo");
		VelritoCsCenterActivity centre = feedback();
		// The phone entry is hidden in the demo scenario's centre.
		assertEquals(View.GONE, Host.view(centre, "eff_cs_phone").getVisibility());
		Host.view(centre, "eff_cs_online").performClick();
		VelritoOnlineCSActivity online = Host.opened(VelritoOnlineCSActivity.class);
		Host.view(online, "eff_submit").performClick();
		// Submitting with an empty title only shows a toast and stays on the form.
		assertEquals(Host.string("eff_question_title_not_null"), Host.toast());
		// The nanoTime suffix (0 to 99999) makes the title differ between runs, so the check below
		// finds this question.
		String title = "Egg lost " + System.nanoTime() % 100000;
		((TextView) Host.view(online, "eff_question_input_title")).setText(title);
		((TextView) Host.view(online, "eff_question_input_msg")).setText("My egg vanished after the update.");
		Host.view(online, "eff_submit").performClick();
		assertTrue(Host.idle(() -> online.isFinishing()));
		assertEquals(Host.string("eff_send_question_success"), Host.toast());

		// After a successful send, the case list opens with the new question.
		VelritoCsCaseActivity cases = Host.opened(VelritoCsCaseActivity.class);
		ExpandableListView list = Host.view(cases, "eff_cs_case_list");
		// Waits for both the adapter and the existing "Pet lost" case before checking the new
		// title.
		assertTrue(Host.idle(() -> list.getExpandableListAdapter() != null && Host.texts(cases).contains("Pet lost")));
		assertTrue(Host.texts(cases).contains(title));

		// Opening a case loads its reply thread and shows the reply box within the list.
		open(list, "Pet lost");
		assertTrue(Host.idle(() -> Host.texts(cases).contains("We restored your pet, please log in again.")));
		assertTrue(Host.texts(cases).contains("My pet disappeared after the update."));
		String reply = "Thanks, it is back " + System.nanoTime() % 100000;
		((TextView) list.findViewById(id("eff_cs_replay_text"))).setText(reply);
		list.findViewById(id("eff_cs_replay_button")).performClick();
		assertTrue(Host.idle(() -> Host.string("eff_cs_response_success").equals(Host.toast())));
		// Extra idle lets the list settle after the reply before it is reopened.
		Host.idle();
		// Reopening the case reloads the thread, which must now contain the reply.
		open(list, "Pet lost");
		assertTrue(Host.idle(() -> Host.texts(cases).contains(reply)));
		((RatingBar) list.findViewById(id("eff_grade"))).setRating(5);
		list.findViewById(id("eff_cs_grade_button")).performClick();
		assertTrue(Host.idle(() -> Host.string("eff_cs_mark_success").equals(Host.toast())));
		Host.idle();
		// After a 5-star mark, the case shows the velrito_question_reply_ok text.
		assertTrue(Host.texts(cases).contains(Host.string("velrito_question_reply_ok")));
	}

	// the case list's first load fails on the network; its retry text brings the list
	@Test
	public void caseListRetriesAFailedFirstLoad() throws Exception {
		Host.play("demo");
		VelritoCsCenterActivity centre = feedback();
		// Port 0 takes a free port, and the try block closes the socket, so the proxy port then
		// refuses connections and the first load fails.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", "" + closed.getLocalPort());
		}
		Host.view(centre, "eff_cs_case").performClick();
		VelritoCsCaseActivity cases = Host.opened(VelritoCsCaseActivity.class);
		TextView retry = Host.view(cases, "eff_cs_no_data");
		assertTrue(Host.idle(() -> retry.getVisibility() == View.VISIBLE));
		// Network access is restored before the retry, so the retry's load can succeed.
		Host.platformAgain();
		retry.performClick();
		assertTrue(Host.idle(() -> Host.texts(cases).contains("Pet lost")));
		// A successful retry hides the retry text again.
		assertEquals(View.GONE, retry.getVisibility());
	}

	@Test
	public void aGuestIsSentToBindAndTheBoundUserComesBackToTheCentre() throws Exception {
		Host.play("guest");
		VelritoCsCenterActivity centre = feedback();
		// A guest's centre finishes itself and opens binding with bindtype "cs_bind_type".
		assertTrue(Host.idle(() -> centre.isFinishing()));
		VelritoBindActivity bind = Host.opened(VelritoBindActivity.class);
		assertEquals("cs_bind_type", bind.getIntent().getStringExtra("bindtype"));
		Host.bind(bind);
		VelritoCsCenterActivity again = Host.opened(VelritoCsCenterActivity.class);
		// After binding, the reopened centre shows a loading dialog. Once it closes, the centre
		// stays open and starts no other screen.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(Host.idle(() -> !loading.isShowing()));
		assertFalse(again.isFinishing());
		assertNull(shadowOf(Host.app()).getNextStartedActivity());
	}

	@Test
	public void phoneScreenShowsTheServicePhones() throws Exception {
		VelritoCsPhoneActivity phone = Host.start(VelritoCsPhoneActivity.class);
		// With no device id, the test expects the numbers in an alert.
		assertTrue(Host.idle(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.contains("Hong Kong:+85221234567\nTaiwan:+88621234567"));

		TelephonyManager tm = (TelephonyManager) Host.app().getSystemService(Context.TELEPHONY_SERVICE);
		// Once a device id is set, the screen is expected to list the numbers and let one be
		// dialled.
		shadowOf(tm).setDeviceId("356938035643809");
		phone = Host.start(VelritoCsPhoneActivity.class);
		ListView list = Host.view(phone, "eff_cs_phone_list");
		assertTrue(Host.idle(() -> list.getAdapter() != null));
		Host.idle();
		assertTrue(Host.texts(phone).containsAll(List.of("Hong Kong", "+85221234567", "Taiwan", Host.string("velrito_canel"))));
		// Row 1 is Taiwan, so a click should dial +88621234567 and close the screen.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent call = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+88621234567", call.getDataString());
		assertTrue(phone.isFinishing());
	}

	@Test
	public void caseListPullsToRefreshAndLoadsMoreAndStops() throws Exception {
		Host.play("facebook");
		VelritoCsCenterActivity centre = feedback();
		// Eleven questions make two pages of ten for the load-more check.
		for (int i = 1; i <= 11; i++) {
			Host.view(centre, "eff_cs_online").performClick();
			VelritoOnlineCSActivity online = Host.opened(VelritoOnlineCSActivity.class);
			((TextView) Host.view(online, "eff_question_input_title")).setText("Where is my egg? " + i);
			((TextView) Host.view(online, "eff_question_input_msg")).setText("It vanished after the update.");
			Host.view(online, "eff_submit").performClick();
			assertTrue(Host.idle(() -> online.isFinishing()));
		}
		VelritoCsCaseActivity cases = Host.opened(VelritoCsCaseActivity.class);
		assertTrue(Host.idle(() -> Host.texts(cases).contains("Where is my egg? 11")));
		Dialog loading = ShadowDialog.getLatestDialog();
		String busy = Host.string("velrito_xlistview_loading");

		ExpandableListView list = Host.view(cases, "eff_cs_case_list");
		// Down at y=10, then move and up at y=300 (x=50), is a 290-pixel downward drag that pulls
		// the header open.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 300 }, { MotionEvent.ACTION_UP, 300 } }) {
			list.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 50, e[1], 0));
		}
		// The header is the parent of the view showing the loading text.
		View header = (View) text(list, busy).getParent();
		// The header has height while refreshing and collapses to 0 once loading ends.
		assertTrue(header.getLayoutParams().height > 0);
		assertTrue(loading.isShowing());
		assertTrue(Host.idle(() -> !loading.isShowing()));
		assertEquals(0, header.getLayoutParams().height);
		assertTrue(Host.texts(cases).containsAll(List.of(Host.string("velrito_xlistview_header_hint"), "Where is my egg? 11")));

		// 11 questions are two pages of 10: the first pull-up brings page 2, the second asks nothing
		list.setSelection(list.getCount() - 1);
		Host.idle();
		((View) text(list, Host.string("velrito_xlistview_footer_hint")).getParent()).performClick();
		assertTrue(Host.idle(() -> !loading.isShowing() && Host.texts(cases).contains("Where is my egg? 1")));
		// Count before the second pull-up, to prove it sends no request.
		int asked = Host.platform().seen().size();
		((View) text(list, Host.string("velrito_xlistview_footer_hint")).getParent()).performClick();
		assertEquals(Host.string("eff_cs_no_more"), Host.toast());
		assertFalse(Host.texts(cases).contains(busy));
		assertEquals(asked, Host.platform().seen().size());
	}

	/**
	 * Returns the first view findViewsWithText finds for the text. It throws
	 * IndexOutOfBoundsException when there is none.
	 */
	private static TextView text(View root, String text) {
		ArrayList<View> found = new ArrayList<View>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return (TextView) found.get(0);
	}

	// clicks the case of the given title in the case list
	private static void open(ExpandableListView list, String title) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			TextView t = row.findViewById(id("eff_cs_question_title"));
			if (t != null && t.getText().toString().equals(title)) {
				list.performItemClick(row, list.getPositionForView(row), 0);
				return;
			}
		}
		throw new AssertionError(title + " not listed");
	}

	/**
	 * Resolves a view id by name in the app package; 0 when there is no such id.
	 */
	private static int id(String name) {
		return Host.app().getResources().getIdentifier(name, "id", Host.app().getPackageName());
	}

	/**
	 * Calls feedback, runs pending work, and returns the centre screen that opened.
	 */
	private static VelritoCsCenterActivity feedback() {
		pet_android.feedback();
		Host.idle();
		return Host.opened(VelritoCsCenterActivity.class);
	}
}
