/*
 * Runs the game activity once under Robolectric against the local platform server and prints what
 * happens rather than asserting anything. After the first screen it pumps the looper, building and
 * printing each activity the game starts, until the Cocos2dx game view appears or ten seconds
 * pass. It then prints the logged version-check results, the requests the platform server saw and
 * every Lua call.
 */
package com.torbevo.monster;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dravitia.pet.pet_android;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

// Starts the game under Robolectric with the platform stand-in and prints each screen and every Lua call
// until the version check has passed and the game view is up: mvn -q test -Dtest=Launcher
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void start() throws Exception {
		// Host.platform() starts the server and sets the proxy before device() and the game's
		// first request.
		System.out.println("platform stand-in on 127.0.0.1:" + Host.platform().port());
		Host.device();
		final pet_android game = Host.start(pet_android.class);
		show(game);
		ViewGroup content = game.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++) {
			// A visible ImageView directly under the content view is taken as the launcher image.
			if (content.getChildAt(i) instanceof ImageView && content.getChildAt(i).getVisibility() == View.VISIBLE) {
				System.out.println("screen pet_android shows the launcher image");
			}
		}
		boolean up = Host.idle(() -> {
			try {
				Activity next = Host.follow();
				if (next != null) {
					show(next);
				}
			} catch (Exception e) {
				// BooleanSupplier cannot throw checked exceptions, so those from follow are
				// wrapped.
				throw new RuntimeException(e);
			}
			return game.getWindow().getDecorView().findViewWithTag(Cocos2dxActivity.GAME_VIEW_TAG) != null;
		});
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// Version-check results are read from log lines tagged Test that start with
			// onCheckVersionResult.
			if (item.tag.equals("Test") && item.msg.startsWith("onCheckVersionResult")) {
				System.out.println("game: " + item.msg);
			}
		}
		System.out.println("platform answered: " + Host.platform().seen());
		for (String call : Host.lua()) {
			System.out.println("lua: " + call);
		}
		// The outcome is printed, so the run passes even when the game view never comes up.
		System.out.println(up ? "game view is up" : "game view is not up");
	}

	private static void show(Activity activity) {
		System.out.println("screen " + activity.getClass().getSimpleName() + ": " + Host.texts(activity));
	}
}
