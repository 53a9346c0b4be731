/*
 * Collects an email address, asks the server to send a password-recovery mail, and locks
 * resubmission for a countdown once the server reports the mail as sent. The submit button and the
 * keyboard's Go action both lead to forgetPassSubmit. That method checks the network, a non-blank
 * value, a minimum length and the email format before showing the loader and calling the injected
 * action. Replies arrive in requestSuccess or requestFail. Code 9905 clears canSubmit and starts a
 * Timer whose background ticks post messages to the main-thread handler, which rewrites the button
 * label until submission is re-enabled at zero.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.action.VelritoForgetPassAction;
import com.velrito.efunfunplatformbasesdk.util.VelritoSDKUtil;
import com.velrito.view.annotation.ActionInject;
import com.velrito.view.annotation.ContentViewInject;
import com.velrito.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 忘记密码页
 */
@ContentViewInject(defType = "layout",name = "velrito_forgetpassword_layout" )
public class VelritoForgetActivity extends VelritoBaseView {

    /**
     * Values of Message.what posted by the timer task: NO_SUBMIT carries the remaining seconds for
     * the label, and CAN_SUBMIT restores the retry label.
     */
    private static final int NO_SUBMIT = 1;
    private static final int CAN_SUBMIT = 2;

    /**
     * The back and submit buttons both declare onClick = "onClick", matching onClick(View) below,
     * which tells them apart by reference.
     */
    @ViewInject(defType = "id",name = "velrito_header_back",onClick = "onClick")
    private Button back;
    @ViewInject(defType = "id",name = "velrito_header_logo")
    private ImageView logo;
    @ViewInject(defType = "id",name = "velrito_login_header_root")
    private RelativeLayout top;
    @ViewInject(defType = "id",name = "eff_forget_title")
    private TextView title;
    @ViewInject(defType = "id",name = "eff_forget_mailinput_layout")
    private LinearLayout email_layout;
    @ViewInject(defType = "id",name = "eff_forget_findback_mail")
    private EditText et_forget_email;
    @ViewInject(defType = "id",name = "eff_forgetpassword_submit",onClick = "onClick")
    private Button bt_forget_submit;

    @ActionInject
    private VelritoForgetPassAction action;
    //提交按钮是否可点击，通过定时器控制
    private boolean canSubmit = true;
    //用于发送倒计时操作
    private static int remainSeconds = 60;
    /**
     * A new Timer is created for each 9905 reply. It is cancelled when the countdown reaches zero
     * or in onDestroy.
     */
    private Timer timer;

    @Override
    public void init () {
        super.init();
        // The soft keyboard's Go action submits through the same path as the button. Returning
        // false leaves the event unconsumed.
        et_forget_email.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    forgetPassSubmit();
                }
                return false;
            }
        });
    }

    public void onClick(View view) {
        if (view == back) {
            finish();
        } else if (view == bt_forget_submit) {
            forgetPassSubmit();
        }
    }

    /**
     * 提交邮箱，找回密码
     */
    private void forgetPassSubmit () {


        String email = et_forget_email.getText().toString();

        // When offline, an alert dialog is shown and no validation or request happens.
        if (!VelritoSDKUtil.checkNetworkState(this)) {

            VelritoForgetActivity.this.showAlertDialog();

        } else {
            // While the countdown runs, canSubmit is false, so both the button and the Go key do
            // nothing, with no toast.
            if (canSubmit) {
                //判断是否输入邮箱
                if (email == null || "".equals(email.trim())) {
                    showToast(getResString("velrito_email_not_null"));
                } else if (email.trim().length()<6) {
                    showToast(getResString("velrito_email_limit"));
                } else if (!VelritoSDKUtil.validateEmail(email)) {
                    showToast(getResString("eff_reg_email_format_error"));
                } else {
                    // The loader is dismissed by disLoading in requestSuccess or requestFail.
                    showLoading();
                    //调用提交邮箱，找回密码接口
                    action.forgetPassSubmit(email);
                }

            }

        }

    }

    @Override
    public void setVertical() {
        // Text sizes are raw pixels: a fixed factor times su.getScreenWidth(). With 1080, the back
        // text is 0.036458336*1080 ≈ 39.4 px and the title is 0.06944445*1080 = 75 px.
        su.setViewLayoutParams(top,1.0f,0.0828125f);
        su.setViewLayoutParams(back,0.20833333f,0.0390625f);
        back.setTextSize(TypedValue.COMPLEX_UNIT_PX,0.036458336f*su.getScreenWidth());

        su.setViewLayoutParams(title,1.0f,0.06640625f);
        su.setViewLayoutParams(logo,0.21111111f,0.0609375f);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX,0.06944445f*su.getScreenWidth());

        su.setViewLayoutParams(email_layout,0.9444444f,0.06640625f);
        su.setViewLayoutMagin(email_layout,0.027777778f,0.06640625f,0f,0f);
        su.setViewLayoutParams(et_forget_email,0.8333333f,0.06640625f);
        su.setViewLayoutMagin(et_forget_email,0.055555556f,0f,0f,0f);
        et_forget_email.setTextSize(TypedValue.COMPLEX_UNIT_PX,0.041666668f*su.getScreenWidth());

        su.setViewLayoutParams(bt_forget_submit,0.9444444f,0.06640625f);
        su.setViewLayoutMagin(bt_forget_submit,0.027777778f,0.06640625f,0f,0f);
        bt_forget_submit.setTextSize(TypedValue.COMPLEX_UNIT_PX,0.06944445f*su.getScreenWidth());
    }

    @Override
    public void setLandScape() {
        // The same text factors as portrait are used here, but multiplied by su.getScreenHeight().
        // With 720, the title is 0.06944445*720 = 50 px.
        su.setViewLayoutParams(top,1.0f,0.14583333f);
        su.setViewLayoutParams(back,0.1171875f,0.06944445f);
        back.setTextSize(TypedValue.COMPLEX_UNIT_PX,0.036458336f* su.getScreenHeight());

        su.setViewLayoutParams(title,1.0f,0.11805555f);
        su.setViewLayoutParams(logo,0.1171875f,0.10694444f);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX,0.06944445f* su.getScreenHeight());

        su.setViewLayoutParams(email_layout,0.8125f,0.11805555f);
        su.setViewLayoutMagin(email_layout,0.09375f,0.11805555f,0f,0f);
        su.setViewLayoutParams(et_forget_email,0.75f,0.11805555f);
        su.setViewLayoutMagin(et_forget_email,0.03125f,0f,0f,0f);

        et_forget_email.setTextSize(TypedValue.COMPLEX_UNIT_PX,0.041666668f* su.getScreenHeight());

        su.setViewLayoutParams(bt_forget_submit,0.8125f,0.097222224f);
        su.setViewLayoutMagin(bt_forget_submit,0.09375f,0.11805555f,0f,0f);
        bt_forget_submit.setTextSize(TypedValue.COMPLEX_UNIT_PX,0.06944445f* su.getScreenHeight());
    }

    @Override
    public void requestSuccess(Form form) {
        disLoading();
        boolean isSuccess = form.isSuccess();
        if (!isSuccess) {
            showToast(getResString("velrito_request_faile"));
        }
        // The reply code is read from the "code" entry of the form data as text. The lookup below
        // runs whether or not isSuccess was true.
        String code = form.getData().get("code").toString();

        // Codes missing from the map give null and fall through to the generic failure toast.
        String message = getErrorMsg(code);
        if (message != null) {
            showToast(message);
            //发送邮件成功，需要定时器
            if ("9905".equals(code)){
                canSubmit = false;
                remainSeconds = 60;
                setTimmer();
            }
        } else {
            showToast(getResString("velrito_request_faile"));
        }

    }

    @Override
    public void requestFail(Form form) {
        disLoading();
        showToast(getResString("velrito_network_fail"));
    }

    private String getErrorMsg (String code) {
        return getVelritoForgetMap().get(code);
    }

    /**
     * The map is rebuilt on every lookup, so every message is resolved from the current resources.
     * The 1020 entry appends the error-code label followed by the literal 1020.
     */
    private Map<String,String> getVelritoForgetMap() {
        Map<String,String> velritoForgetMap =new HashMap<String, String>();
        velritoForgetMap.put("1006",getResString("velrito_verify_fail"));

        velritoForgetMap.put("1001",getResString("velrito_email_err"));

        velritoForgetMap.put("1005",getResString("velrito_email_format"));

        velritoForgetMap.put("1022",getResString("velrito_email_notequals"));

        velritoForgetMap.put("1020",getResString("velrito_email_sendfail")+","
                +getResString("velrito_error_code")+"1020");

        velritoForgetMap.put("1021",getResString("velrito_email_err"));
        //提交发送邮件成功
        velritoForgetMap.put("9905",getResString("velrito_email_suc"));
        return velritoForgetMap;
    }

    /**
     * The first tick comes after 1 s and then every 1 s. Starting from 60, the label shows 59 down
     * to 1, and the tick that reaches 0 re-enables submission.
     */
    private void setTimmer () {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer's background thread, so all label changes are sent
                // through handler rather than touching views here.
                remainSeconds = remainSeconds -1;
                Bundle bundle = new Bundle();
                bundle.putInt("seconds",remainSeconds);
                Message msg = new Message();
                if (remainSeconds == 0) {
                    canSubmit = true;
                    msg.what = CAN_SUBMIT;
                    handler.sendMessage(msg);
                    // Cancelling from inside the task stops any further ticks of this Timer.
                    timer.cancel();
                } else{
                    msg.what = NO_SUBMIT;
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            }
        },1000,1000);
    }

    @Override
    protected void onDestroy() {
        // timer is null if no countdown was ever started. Cancelling stops ticks from posting to
        // the handler after the activity is gone.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs it. Field
     * initialisation happens during activity construction, so that is the main thread, where the
     * label may be changed.
     */
    private Handler handler = new Handler() {
        public void handleMessage (Message msg) {
            if (msg.what == NO_SUBMIT) {
                Bundle data = msg.getData();
                int seconds = data.getInt("seconds");
                bt_forget_submit.setText(getResString("eff_forget_send_again")+"("+seconds+")");
            } else if (msg.what == CAN_SUBMIT) {
                bt_forget_submit.setText(getResString("velrito_retry"));
            }
        };
    };

}
