/*
 * Sends an ad request carrying the device's machine code once an hour, until the server answers
 * code 1000 or three attempts have been made. It then stores an "isSend" flag in the "velrito"
 * preferences so that later calls to sendAdRequest schedule nothing. The timer task and the
 * observer callback share count, isSend and the timer, and both end in stopAdTask.
 */
package com.velrito.efunfunplatformbasesdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.action.VelritoAdAction;

import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 与广告相关的类 未发送成功时每小时向后台发送一次请求 最多发送三次
 */
public class VelritoAdUtil implements Observer {

	private final String tag = "VelritoAdUtil";// 方便调试
	private static VelritoAdUtil velritoAdUtil;
	private String VELRITO="velrito";
	private Context context;
	/**
	 * A daemon timer; it is set to null once cancelled, so this instance never schedules again.
	 */
	private Timer timer = new Timer(true);
	private VelritoAdAction action;
	private boolean isSend;
	/**
	 * Static, so every scheduled task shares one attempt count, which is reset to 0 only in
	 * stopAdTask.
	 */
	private static int count = 0;
	private static final int maxTimes = 3;

	private VelritoAdUtil() {

	}

	public static VelritoAdUtil getInstance() {
		if (velritoAdUtil == null) {
			velritoAdUtil = new VelritoAdUtil();
		}
		return velritoAdUtil;
	}

	/**
	 * Each call creates a new action and registers this object on it. Unless success is already
	 * stored, the task runs at once and then every 3,600,000 ms.
	 */
	public void sendAdRequest(Context context) {
		String machineId = VelritoSDKUtil.getMachineCode(context);
		action = new VelritoAdAction(context);
		action.addObserver(this);
		this.context = context;
		if (!isSendSuccess(context) && timer != null) {
			timer.schedule(new AdTask(context, machineId), 0, 1000 * 60 * 60);
		}
	}

	private boolean isSendSuccess(Context context) {
		SharedPreferences sp = context.getSharedPreferences(VELRITO, Context.MODE_PRIVATE);
		return sp.getBoolean("isSend", false);
	}

	/**
	 * Acts only once isSend is set and the timer still exists; commit writes the flag
	 * synchronously, so the next sendAdRequest sees it.
	 */
	private void stopAdTask(Context context) {
		if (isSend && timer != null) {
			timer.cancel();
			count = 0;
			SharedPreferences sp = context.getSharedPreferences(VELRITO, Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = sp.edit();
			edit.putBoolean("isSend", true);
			edit.commit();
			timer = null;
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		Form form = (Form)data;
		switch (form.getRequestType()) {
		case 21:
			Map<String, Object> mapResult = form.getData();
			// Parsing through toString accepts the code as either a number or a numeric string.
			int code = Integer.valueOf(mapResult.get("code").toString());
			if (1000 == code) {
				isSend = true;
				stopAdTask(context);
			}
			break;
		default:
			break;
		}
	}

	class AdTask extends TimerTask {
		private Context context;
		private String machineId;

		public AdTask(Context context, String machineId) {
			this.context = context;
			this.machineId = machineId;
		}

		@Override
		public void run() {
			// With maxTimes 3, the runs at 0, 1 and 2 hours send requests. The run at 3 hours
			// marks the job as sent and stops it, whether or not any reply succeeded.
			if (count < maxTimes) {
				count++;
				action.sendAdAction(machineId);
			} else {
				isSend = true;
				stopAdTask(context);
			}
		}
	}

}
