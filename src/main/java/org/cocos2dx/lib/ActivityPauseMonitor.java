/*
 * Records the wall-clock time of each pause; on the next resume, if the gap exceeds the limit,
 * shows a non-cancelable dialog whose button finishes the activity. Resume always clears the
 * stored time, so calls must pair pause then resume.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.torbevo.monster.R;

public class ActivityPauseMonitor implements IActivityPauseMonitor {
	
	private boolean mMonitorEnabled = true;
	private long mMaxMonitorTimeMs = 15*60*1000L;
	/**
	 * Minus one means no pause is pending.
	 */
	private long mLastPausedTime = -1;
	
	@Override
	public void pause(Activity activity) {
		if(!mMonitorEnabled) return;
		
		mLastPausedTime = System.currentTimeMillis();
	}
	
	@Override
	public void resume(Activity activity) {
		if(!mMonitorEnabled) return;
		
		if(mLastPausedTime > 0L) {
			long curTimeMs = System.currentTimeMillis();
			// Paused at 1,000,000 ms: a resume at 1,900,001 exits; exactly 1,900,000 does not.
			if(curTimeMs > mLastPausedTime + mMaxMonitorTimeMs) {
				exit(activity);
			}
		}
		mLastPausedTime = -1L;
	}
	
	protected final void exit(final Activity activity) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);  
		dialog.setTitle(R.string.app_name);  
		dialog.setIcon(R.drawable.icon);  
		dialog.setMessage("主人, 游戏沉睡太久了, 让我们重新打开她把!");  
		dialog.setCancelable(false);
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			   public void onClick(DialogInterface dialog, int which) {
				  activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try{  
								activity.finish(); 
							}catch(Exception e){  
								e.printStackTrace();  
							}
						}
					});
			   }
			}).show();
	}
}
