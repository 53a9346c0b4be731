/*
 * After a guest login, asks the server for the guest's recovery credentials, draws them onto a
 * drawable saved through VelritoBitmapUtil, and then completes the login through saveLoginInfo.
 * The context is cast to VelritoLoginActivity to drive the loading indicator, dialog and toast, so
 * it must be one. Call setVelritoUser and setLoginType before the reply arrives: the dialog,
 * image-failure and network-failure outcomes all pass those fields to saveLoginInfo.
 */
package com.velrito.efunfunplatformbasesdk.action;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.android.volley.VolleyError;
import com.velrito.core.ext.JsonRequestAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.ui.VelritoLoginActivity;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.efunfunplatformbasesdk.util.VelritoBitmapUtil;
import com.velrito.efunfunplatformbasesdk.util.VelritoConstant;
import com.velrito.efunfunplatformbasesdk.util.VelritoLog;
import com.velrito.efunfunplatformbasesdk.util.VelritoSDKUtil;
import com.velrito.efunfunplatformbasesdk.util.MD5;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VelritoGuestLoginRecordAction extends JsonRequestAction{

	private static final String TAG = "GuestLoginRecordAction";
	private VelritoUser user;
	private String loginType;
	/**
	 * Set to true when the user closes the dialog, which tells the timed handler not to dismiss it
	 * again or save the login a second time.
	 */
	private boolean  dialogHasDimiss = false;
	public VelritoGuestLoginRecordAction(Context context) {
		super(context);
	}

	@Override
	public void requestBefore() {
		
	}

	@Override
	public void stringRequestSuccess(String response, int requestType) {
		VelritoLog.e("VelritoGuestLoginRecord","Error:" + response.toString());
	}
	
	public void getGuestLoginRecord(String userID, String machineID){
        
		Map<String, String> map = new HashMap<String, String>();
		map.put("machineid", machineID);
		map.put("userid", userID);
		map.put("gameCode", VelritoConstant.GAME_CODE);

		// The signature is the MD5 of machine ID, user ID and game code followed by a fixed
		// suffix; the same IDs are also sent as plain fields.
		String compdata = machineID+userID+VelritoConstant.GAME_CODE+"SIGNATURE_SALT_PLACEHOLDER";
		String signatureVal = MD5.getMD5(compdata);
		map.put("signature", signatureVal);

		VelritoLog.i("GuessLoginRecord", "signature:"+ signatureVal);
		
		getJsonRequest("http://mobile.platform.example/mebileRecord.do?method=touristLoginRecord",22, null, map);
 
	}
	private Map<String, Object> getData(JSONObject data) {
		// Writes into the inherited map field and also returns it, so callers get the same object.
		// If a field is missing, the exception is caught and the map keeps only the keys put
		// before it.
		map = getEmptyMap();
			try {
				// The string "1000" is the only case that carries the id and pwd needed to draw
				// the recovery image.
				if("1000".equals(data.getString("code"))){
				map.put("uid", data.getString("id"));
				map.put("message", data.getString("message"));
				map.put("pwd", data.getString("pwd"));
				map.put("code", data.getString("code"));
				}else{
				 map.put("code", data.getString("code"));
				 map.put("message", data.getString("message"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		return map;
	}
	public void setVelritoUser(VelritoUser user){
		this.user = user;
	}
	public void setLoginType(String logintype){
		this.loginType =logintype;
	}

	/**
	 * Left empty; the reply is handled in jsonRequestSuccess instead.
	 */
	@Override
	public void jsonRequestHandle(JSONObject response, int requestType) {
 
	}

	@Override
	public void jsonRequestSuccess(JSONObject response, int requestType) {
		VelritoLog.i("Record Guest Login:", "requrn msg:"+ response.toString());
		
		Map<String, Object> map = this.getData(response);

		Bitmap src_bitmap = VelritoSDKUtil.readBitMap(context,context.getResources()
				.getIdentifier("eff_guest_login_record", "drawable",context.getPackageName()));

		// is_succ is "has_exception" when the code is not "1000" (including a missing code).
		// Otherwise it is whatever saveIdRecoveryBitmap returns, and the dialog branch runs only
		// if that differs from "has_exception".
		String is_succ = !"1000".equals(map.get("code")) ? "has_exception" : VelritoBitmapUtil.saveIdRecoveryBitmap(context, src_bitmap,(String) map.get("uid"), (String)map.get("pwd"));
		     ((VelritoLoginActivity)context).myDisLoading();
		    	 if(!is_succ.equals("has_exception")){
		    		 AlertDialog.Builder builder = new AlertDialog.Builder(context);
		    		 String title = context.getString(context.getResources().getIdentifier("eff_find_back_picture_have_save",
		    				 "string",context.getPackageName()));
		 	    	AlertDialog dialog = builder.setMessage(title)
		 	    			        .setPositiveButton(context.getString(context.getResources().getIdentifier("velrito_retry","string",context.getPackageName())),
								new DialogInterface.OnClickListener() {
                           public void onClick(DialogInterface dialog, int id) {
                        	    dialog.dismiss();
        		                dialogHasDimiss= true;
        		                ((VelritoLoginActivity)VelritoGuestLoginRecordAction.this.context).showLoading();
        		                // The button and a cancel both set the flag before saving, so the
        		                // pending timer message finds it set and does nothing.
        		                VelritoBasePlatform.getInstance().saveLoginInfo(VelritoGuestLoginRecordAction.this.context, user, false, loginType);
                          }
                       })
                       .setOnCancelListener(new DialogInterface.OnCancelListener() {
           		                public void onCancel(DialogInterface dialog) {
           		                	dialog.dismiss();
           		                	dialogHasDimiss = true;
           		                	((VelritoLoginActivity)VelritoGuestLoginRecordAction.this.context).showLoading();
           		                	VelritoBasePlatform.getInstance().saveLoginInfo(VelritoGuestLoginRecordAction.this.context, user, false, loginType);
           		                }
           		            })
                       .create();
		    	 // If the user does nothing, the dialog closes itself after 2000 ms, and that path
		    	 // also saves the login.
		    	 dismissDialogBytime(dialog, 2000);
		    	 }else{
		    		 // A non-success code or a failed image save still completes the login; only
		    		 // the toast reports that the image was not saved.
		    		 VelritoBasePlatform.getInstance().saveLoginInfo(context, user, false,loginType);
		    		 VelritoLog.e("VelritoGuestLoginRecordAction", is_succ);
		 			((VelritoLoginActivity) context)
		 					.showToast(((VelritoLoginActivity) context)
		 					.getResString("eff_find_back_save_img_fail"));
		    	 }
	}
	
	
	@Override
	public void requestFailHandle(VolleyError error, int requestType) {
		// A network failure skips the recovery image but still completes the login with the stored
		// user and login type.
		VelritoBasePlatform.getInstance().saveLoginInfo(context, user, false,loginType);
	}

	/**
	 * Shows the dialog and dismisses it after the given time unless it was already dismissed
	 * @param dialog
	 * @param time
	 */
	private void dismissDialogBytime(final AlertDialog dialog,final long time){
		dialog.show();
		// The no-argument Handler binds to the calling thread's Looper, so this method must run on
		// a thread that has one, such as the main thread. handleMessage then runs there, in step
		// with the dialog listeners.
		final  Handler handler = new Handler() {	
  			@Override
  			  public void handleMessage(Message msg) {
  			      if (msg.what == 0 && !dialogHasDimiss) {
  			    	dialog.dismiss();
  			    	   ((VelritoLoginActivity)VelritoGuestLoginRecordAction.this.context).showLoading();
  			    	   VelritoBasePlatform.getInstance().saveLoginInfo(VelritoGuestLoginRecordAction.this.context, user, false, loginType);
  			      }
  			  }
  			};	        
  	    // The background thread only sleeps and posts message 0; all dialog and login work happens
  	    // on the handler's thread.
  	    new Thread() {
  		   public void run() {
  			  try {
  				  sleep(time);
  				  handler.sendEmptyMessage(0);
  			  } catch (InterruptedException e) {
  				 // An interrupted sleep sends no message, so the dialog stays open until the user
  				 // closes it.
  				 e.printStackTrace();
  			}
  		}
  	}.start();
  }
}
