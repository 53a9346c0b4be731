package com.torbevo.monster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.dravitia.pet.pet_android;
import com.velrito.efunfunplatformbasesdk.ui.VelritoAccountLoginActivity;
import com.velrito.efunfunplatformbasesdk.ui.VelritoLoginActivity;
import com.velrito.efunfunplatformbasesdk.ui.VelritoRegistActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

// The login, account login, register, bind and server screens on a phone, upright and turned: every control and
// text they show lies inside the window and covers no other, and a tap where it shows reaches it. Text is measured
// only in the native graphics mode.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenFitTest {

	@Before
	public void setUp() throws Exception {
		Host.platform();
		Host.device();
		// A fresh device id on each run, so the login meets a new guest.
		Settings.Secure.putString(Host.app().getContentResolver(), Settings.Secure.ANDROID_ID, "t" + System.nanoTime());
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-port-hdpi")
	public void portrait() throws Exception {
		walk();
	}

	@Test
	@Config(qualifiers = "w640dp-h360dp-land-hdpi")
	public void landscape() throws Exception {
		walk();
	}

	// a new player taps from the login screen to register; then a guest binds an account and chooses a server by taps
	private void walk() throws Exception {
		Host.start(pet_android.class);
		// Drops the screens started at launch, so the screens looked for below are the ones this
		// walk opens.
		shadowOf(Host.app()).clearNextStartedActivities();
		pet_android.sdkLogin();
		Host.later(3200);
		tap(fits(Host.opened(VelritoLoginActivity.class)), "eff_account_login");
		tap(fits(Host.opened(VelritoAccountLoginActivity.class)), "eff_regist");
		fits(Host.opened(VelritoRegistActivity.class));

		Host.login("guest");
		pet_android.onVisitorBindingBtnClick();
		Activity bind = fits(Host.follow());
		// Name unique to the run (at most eight digits of nanoTime), so the bind doesn't meet an
		// account already taken.
		Host.type(bind, "eff_bind_input_name", "pet" + System.nanoTime() % 100000000);
		Host.type(bind, "eff_bind_input_pw", "secret12");
		Host.type(bind, "eff_bind_input_conpw", "secret12");
		tap(bind, "eff_bind_submit");
		assertTrue(Host.idle(() -> Host.lua().contains("onVisitorBindSuccess()")));

		pet_android.serverSwitch();
		Activity servers = Host.follow();
		GridView grid = Host.view(servers, "eff_services");
		assertTrue(Host.idle(() -> grid.getChildCount() == 3));
		fits(servers);
		// The second server, which the platform names "Forest".
		tap(grid.getChildAt(1));
		assertEquals("Forest", pet_android.getServerName());
	}

	// every control and every text the screen shows lies in the window, and none covers another
	private static Activity fits(Activity screen) {
		View window = screen.getWindow().getDecorView();
		List<View> shown = new ArrayList<View>();
		collect(window, shown);
		Rect all = new Rect(0, 0, window.getWidth(), window.getHeight());
		for (View view : shown) {
			assertTrue(view + " lies at " + rect(view) + ", outside " + all, all.contains(rect(view)));
			for (View other : shown) {
				// A view always lies over its own ancestors; only views outside each other's trees
				// must not intersect.
				if (view != other && !inside(view, other) && !inside(other, view)) {
					assertFalse(view + " covers " + other, Rect.intersects(rect(view), rect(other)));
				}
			}
		}
		return screen;
	}

	private static void collect(View view, List<View> shown) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Only clickable views and views with text count; layouts without either may overlap
		// freely.
		if (view.isClickable() || view instanceof TextView && ((TextView) view).getText().length() > 0) {
			shown.add(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), shown);
			}
		}
	}

	private static boolean inside(View view, View group) {
		// Walks up the parents until the view root, whose parent is not a View.
		return view.getParent() == group || view.getParent() instanceof View && inside((View) view.getParent(), group);
	}

	private static Rect rect(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// Window coordinates: a view at (10, 20) that is 100 × 40 gives Rect(10, 20, 110, 60).
		return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
	}

	private static void tap(Activity screen, String id) {
		tap(Host.view(screen, id));
	}

	// a finger down and up on the window, at the middle of the view where it shows
	private static void tap(View view) {
		// The touch goes to the root, so it reaches whatever lies on top at that point: a covered
		// view would not get it.
		View window = view.getRootView();
		Rect at = rect(view);
		long now = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.exactCenterX(), at.exactCenterY(), 0));
		// Up comes 100 ms after down, too soon to count as a long press.
		window.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, at.exactCenterX(), at.exactCenterY(), 0));
		Host.later(500);
	}
}
