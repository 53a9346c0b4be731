package com.torbevo.monster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.dravitia.pet.pet_android;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The engine activity's pause monitor.
@RunWith(RobolectricTestRunner.class)
public class PauseMonitorTest {

	@Before
	public void setUp() throws Exception {
		Host.platform();
		Host.device();
	}

	// back after 15 minutes the game goes on; after more it says so and closes once the player taps OK
	@Test
	public void longPauseClosesGame() throws Exception {
		pet_android game = Host.start(pet_android.class);
		// Exactly 15 minutes (900000 ms) is still within the limit.
		Host.away(game, 15 * 60 * 1000L);
		assertNull(Host.dialog());
		assertFalse(game.isFinishing());
		// One second more (901000 ms) is past the limit and brings up the dialog.
		Host.away(game, 15 * 60 * 1000L + 1000);
		assertEquals("主人, 游戏沉睡太久了, 让我们重新打开她把!", shadowOf(Host.dialog()).getMessage().toString());
		// The game finishes only once OK is tapped, not when the dialog shows.
		Host.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertTrue(game.isFinishing());
	}
}
