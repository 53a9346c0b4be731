// Stand-in for the Cocos2d-x engine's activity: no GL view or native engine; a plain view stands for the game view.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Imitates the engine activity; runOnGLThread uses the UI thread, whereas real Cocos2d-x queues
 * work onto its GL thread.
 */
public class Cocos2dxActivity extends Activity {

	public static final String GAME_VIEW_TAG = "Cocos2dxGLSurfaceView";

	private final ActivityPauseMonitor mPauseMonitor = new ActivityPauseMonitor();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Cocos2dxHelper.setWriteableDir(getFilesDir().getAbsolutePath() + "/");
	}

	public void init(FrameLayout frameLayout) {
		View gameView = new View(this);
		gameView.setTag(GAME_VIEW_TAG);
		frameLayout.addView(gameView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void runOnGLThread(Runnable runnable) {
		runOnUiThread(runnable);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mPauseMonitor.resume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mPauseMonitor.pause(this);
	}
}
