/*
 * Hooks an activity calls when it pauses and when it resumes.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public interface IActivityPauseMonitor {
	public void pause(Activity activity);
	public void resume(Activity activity);
}
