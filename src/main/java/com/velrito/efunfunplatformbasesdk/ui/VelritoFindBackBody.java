/*
 * Builds the two account-recovery forms: one asks only for an email address, the other ("try
 * play") asks for a uid, a recovery value, an account email, a new password and its confirmation.
 * Both layouts are inflated once in the constructor. getOfficial or getTryPlay then fills the
 * annotated fields from that view, sizes the widgets for the current orientation and wires the
 * submit button and the keyboard Go action. Each submit checks the network and validates the
 * input, shows loading, and passes the work to an action object; that object must be set through
 * its setter before any submit. holdSubmit starts a 60-second resend countdown on a Timer thread,
 * which reports each tick through the Handler to relabel the email button.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.velrito.efunfunplatformbasesdk.action.VelritoForgetPassAction;
import com.velrito.efunfunplatformbasesdk.action.VelritoTryPlayFindbackAction;
import com.velrito.efunfunplatformbasesdk.util.VelritoSDKUtil;
import com.velrito.utils.ScreenUtil;
import com.velrito.utils.ViewUtil;
import com.velrito.view.annotation.ViewInject;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The annotated fields are used only after ViewUtil.inject has run with the matching inflated
 * view. The activity supplies resources, screen size, the ScreenUtil, toasts, dialogs and the
 * loading indicator.
 */
public class VelritoFindBackBody implements View.OnClickListener {

    private final String TAG = "VelritoFindBackBody";
    @ViewInject(defType = "id", name = "eff_find_back_ly")
    private RelativeLayout emailLayout;
    @ViewInject(defType = "id", name = "eff_find_back_mail")
    private EditText emailEditText;
    @ViewInject(defType = "id", name = "eff_bt_commit", onClick = "onClick")
    private Button officialSubmit;

    @ViewInject(name = "eff_bt_commit_try_play")
    private Button tryPlaySubmit;

    /**
     * Gates only the email form; holdSubmit clears it and the countdown sets it back when it
     * reaches zero.
     */
    private boolean canSubmit = true;
    /**
     * Seconds left in the countdown; holdSubmit resets it to 60 and each Timer tick lowers it by
     * one.
     */
    private int remainSeconds = 60;
    /**
     * Message codes sent from the Timer thread to the handler: NO_SUBMIT carries the seconds left,
     * CAN_SUBMIT carries no data.
     */
    private static final int NO_SUBMIT = 1;
    private static final int CAN_SUBMIT = 2;

    private VelritoFindBackAccountActivity context;
    private View officialView;
    private View tryPlayView;
    private LayoutInflater inflater;

    @ViewInject(defType = "id", name = "eff_tv_declare")
    private TextView declare;
    @ViewInject(defType = "id", name = "eff_ly_uid")
    private RelativeLayout uid_layout;
    @ViewInject(defType = "id", name = "eff_et_uid")
    private EditText uid_editText;
    @ViewInject(defType = "id", name = "eff_ly_recovery")
    private RelativeLayout recovery_layout;
    @ViewInject(defType = "id", name = "eff_et_recovery")
    private EditText recovery_editText;
    @ViewInject(defType = "id", name = "eff_ly_account")
    private RelativeLayout account_layout;
    @ViewInject(defType = "id", name = "eff_et_account")
    private EditText account_editText;
    @ViewInject(defType = "id", name = "eff_ly_password")
    private RelativeLayout password_layout;
    @ViewInject(defType = "id", name = "eff_et_password")
    private EditText password_editText;
    @ViewInject(defType = "id", name = "eff_ly_surepass")
    private RelativeLayout surepass_layout;
    @ViewInject(defType = "id", name = "eff_et_surepass")
    private EditText surepass_editText;

    /**
     * The no-argument Handler binds to the looper of the thread that builds this object, so the
     * Timer thread never touches officialSubmit directly.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == NO_SUBMIT) {
                int seconds = msg.getData().getInt("seconds");
                // With 59 seconds left, the label is the resend text followed by "(59)".
                officialSubmit.setText(context.getResString("eff_forget_send_again")
                        + "(" + seconds + ")");
            } else if (msg.what == CAN_SUBMIT) {
                officialSubmit.setText(context.getResString("velrito_retry"));
            }
        };
    };
    /**
     * Both action fields stay null until their setters run, so a submit that passes validation
     * before then has no action to call.
     */
    private VelritoForgetPassAction officialAction;
    private ScreenUtil su;
    private VelritoTryPlayFindbackAction tryPlayAction;

    @SuppressLint("InflateParams")
    public VelritoFindBackBody(VelritoFindBackAccountActivity context) {
        this.context = context;
        this.inflater = context.getLayoutInflater();
        init();
    }

    /**
     * su is copied from the activity here, so the activity's ScreenUtil must already exist when
     * this object is built. Both layouts are inflated with no parent.
     */
    private void init() {
        su = context.su;
        officialView = inflater.inflate(context.getResources().getIdentifier(
                "velrito_findback_official_layout", "layout",
                context.getPackageName()), null);
        tryPlayView = inflater.inflate(context.getResources().getIdentifier(
                "velrito_findback_try_play_layout", "layout",
                context.getPackageName()), null);
    }

    /**
     * Injects from officialView first, because the sizing and listener steps below read the
     * injected email and submit widgets.
     */
    public View getOfficial() {
        ViewUtil.inject(this, officialView, context);
        // Portrait only when height is strictly greater than width, so a square screen gets the
        // landscape sizes.
        if (context.getScreenHeight() > context.getScreenWidth()) {
            setVertical(true);
        } else {
            setLandScape(true);
        }

        officialSubmit.setOnClickListener(this);

        emailEditText.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {

                // Only the Go action submits. Returning false leaves the event to the editor's
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    officialFindBack();
                }
                return false;
            }
        });

        return officialView;
    }

    /**
     * Same order as getOfficial, but on tryPlayView and passing false, so only the try-play
     * widgets are sized. Go on the confirm-password field submits.
     */
    public View getTryPlay() {
        ViewUtil.inject(this, tryPlayView, context);

        if (context.getScreenHeight() > context.getScreenWidth()) {
            setVertical(false);
        } else {
            setLandScape(false);
        }

        tryPlaySubmit.setOnClickListener(this);

        surepass_editText
                .setOnEditorActionListener(new OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {

                        if (actionId == EditorInfo.IME_ACTION_GO) {
                            tryPlayFindBack();
                        }
                        return false;
                    }
                });
        return tryPlayView;
    }

    /**
     * Both buttons share this listener, and the view is matched by identity to pick the form.
     */
    @Override
    public void onClick(View v) {

        if (v == officialSubmit) {
            officialFindBack();
        } else if (v == tryPlaySubmit) {
            tryPlayFindBack();
        }
    }

    private void officialFindBack() {

        String email = emailEditText.getText().toString();

        // The network check comes before the canSubmit gate, so an offline user still gets the
        // dialog while the countdown runs.
        if (!VelritoSDKUtil.checkNetworkState(context)) {
            context.showAlertDialog();
            return;
        }

        if (canSubmit == false) {
            return;
        }

        // Checks stop at the first failure: blank, then fewer than 6 characters once trimmed, then
        // format. The format check and the submitted value use the untrimmed text.
        if (email == null || "".equals(email.trim())) {
            // 邮箱账号为空
            context.showToast(context.getResString("velrito_email_not_null"));
            return;
        } else if (email.trim().length() < 6) {
            // 邮箱账号小于6位
            context.showToast(context.getResString("velrito_email_limit"));
            return;
        } else if (!VelritoSDKUtil.validateEmail(email)) {
            // 邮箱格式错误
            context.showToast(context.getResString("eff_reg_email_format_error"));
            return;
        }
        // Loading is shown before the request. Hiding it and calling holdSubmit are left to the
        // action or the activity.
        context.showLoading();
        officialAction.forgetPassSubmit(email);

    }

    private void tryPlayFindBack() {
        // All five inputs are trimmed, so whitespace-only input counts as empty and surrounding
        // spaces are never sent.
        String uid = uid_editText.getText().toString().trim();
        String repwd = recovery_editText.getText().toString().trim();
        String uname = account_editText.getText().toString().trim();
        String passWord = password_editText.getText().toString().trim();
        String surePass = surepass_editText.getText().toString().trim();

        if (!VelritoSDKUtil.checkNetworkState(context)) {
            context.showAlertDialog();
            return;
        }

        // The order of the arguments fixes the reported index. An empty recovery field with a
        // filled uid yields "2", and the toast reads the resource
        // "eff_find_back_params_not_null_2".
        String bak = paramsIsEmpty(uid, repwd, uname, passWord, surePass);
        if (!bak.equals("0")) {
            context.showToast(context.getResString("eff_find_back_params_not_null_"
                    + bak));
            return;
        }

        // The account must be 6 to 32 characters and also a valid email. Length is checked before
        // format.
        if (uname.length() < 6) {
            context.showToast(context.getResString("velrito_account_limit"));
            return;
        }

        if (uname.length() > 32) {
            context.showToast(context.getResString("velrito_account_much"));
            return;
        }

        if (!VelritoSDKUtil.validateEmail(uname)) {
            // 邮箱格式错误
            context.showToast(context.getResString("eff_reg_email_format_error"));
            return;
        }

        if (passWord.length() < 6) {
            context.showToast(context.getResString("eff_reg_pw_little"));
            return;
        }

        if (passWord.length() > 32) {
            context.showToast(context.getResString("eff_reg_pw_much"));
            return;
        }

        // The password must be 6 to 32 characters and must exactly equal the confirmation.
        if (!passWord.equals(surePass)) {
            context.showToast(context.getResString("eff_reg_conpw_error"));
            return;
        }

        // A missing or empty machine code blocks the request before loading is shown.
        String machineId = VelritoSDKUtil.getMachineCode(context);

        if (machineId == null || "".equals(machineId)) {
            context.showToast(context.getResString("velrito_get_mac_fail"));
            return;
        }
        context.showLoading();
        // The argument order differs from the read order: uid, account, password, recovery value,
        // machine code.
        tryPlayAction.tryPlayFindback(uid, uname, passWord, repwd, machineId);
    }

    /**
     * Locks the email submit and restarts the countdown from 60. Each call schedules a new Timer.
     */
    public void holdSubmit() {
        canSubmit = false;
        remainSeconds = 60;
        setTimmer();
    }

    private void setTimmer() {
        // The first tick comes after 1000 ms, then one per second. From 60, the button shows 59
        // down to 1, and the 60th tick, about 60 s later, unlocks it.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                remainSeconds--;
                Bundle bundle = new Bundle();
                bundle.putInt("seconds", remainSeconds);
                Message msg = new Message();
                // At zero the Timer is cancelled from inside its own task, so no further ticks
                // run. The CAN_SUBMIT message carries no bundle.
                if (remainSeconds == 0) {
                    canSubmit = true;
                    msg.what = CAN_SUBMIT;
                    handler.sendMessage(msg);
                    timer.cancel();
                } else {
                    msg.what = NO_SUBMIT;
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            }
        }, 1000, 1000);
    }

    /**
     * In landscape, text sizes scale with screen height; for example, 15f/360 of a 720 px height
     * gives 30 px. isOfficial chooses which form's widgets are sized.
     */
    public void setLandScape(boolean isOfficial) {
        if (isOfficial) {
            su.setViewLayoutParams(emailLayout,
                    0.796875f, 37f / 360);
            su.setViewLayoutMagin(emailLayout, 35f / 360, su.Top);
            emailEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (15f / 360)
                    * su.getScreenHeight());

            su.setViewLayoutParams(officialSubmit,
                    0.796875f, 37f / 360);
            su.setViewLayoutMagin(officialSubmit, 0.125f, su.Top);
            officialSubmit.setTextSize(TypedValue.COMPLEX_UNIT_PX, (25f / 360)
                    * su.getScreenHeight());
        } else {

            su.setViewLayoutParams(declare,
                    0.78125f, 20f / 360);
            // The declare text is the only landscape size taken from width: 15f/640 of 1280 px
            // gives 30 px.
            declare.setTextSize(TypedValue.COMPLEX_UNIT_PX, (15f / 640)
                    * su.getScreenWidth());

            // One size is shared by all five try-play inputs: 15f/360 of a 1080 px height gives 45
            // px.
            float heightTextViewTextSizeLandScape = 15f / 360 * su.getScreenHeight();

            // Used as both the left and right margin of every row, so the rows stay centred.
            float marginRightLandScape = 0.09375f;
            su.setViewLayoutParams(uid_layout,
                    0.8125f, 32.0f / 360);
            su.setViewLayoutMagin(uid_layout, marginRightLandScape, 12f / 360, marginRightLandScape, 0.0f);
            su.setViewLayoutParams(uid_editText, 0.65234375f, 17.5f / 360);
            uid_editText
                    .setTextSize(TypedValue.COMPLEX_UNIT_PX, heightTextViewTextSizeLandScape);

            su.setViewLayoutParams(recovery_layout,
                    0.8125f, 32.0f / 360);
            su.setViewLayoutMagin(recovery_layout, marginRightLandScape, 3f / 360, marginRightLandScape, 0.0f);
            su.setViewLayoutParams(recovery_editText, 0.65234375f, 17.5f / 360);
            recovery_editText
                    .setTextSize(TypedValue.COMPLEX_UNIT_PX, heightTextViewTextSizeLandScape);

            su.setViewLayoutParams(account_layout,
                    0.8125f, 32.0f / 360);
            su.setViewLayoutMagin(account_layout, marginRightLandScape, 3f / 360, marginRightLandScape, 0.0f);
            su.setViewLayoutParams(account_editText, 0.65234375f, 17.5f / 360);
            account_editText
                    .setTextSize(TypedValue.COMPLEX_UNIT_PX, heightTextViewTextSizeLandScape);

            su.setViewLayoutParams(password_layout,
                    0.8125f, 32.0f / 360);
            su.setViewLayoutMagin(password_layout, marginRightLandScape, 3f / 360, marginRightLandScape, 0.0f);
            su.setViewLayoutParams(password_editText, 0.65234375f, 17.5f / 360);
            password_editText
                    .setTextSize(TypedValue.COMPLEX_UNIT_PX, heightTextViewTextSizeLandScape);

            su.setViewLayoutParams(surepass_layout,
                    0.8125f, 32.0f / 360);
            su.setViewLayoutMagin(surepass_layout, marginRightLandScape, 3f / 360, marginRightLandScape, 0.0f);
            su.setViewLayoutParams(surepass_editText, 0.65234375f, 17.5f / 360);

            surepass_editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, heightTextViewTextSizeLandScape);

            su.setViewLayoutParams(tryPlaySubmit,
                    0.8125f, 32.0f / 360);
            su.setViewLayoutMagin(tryPlaySubmit, marginRightLandScape, 10f / 360, marginRightLandScape, 0.0f);
            tryPlaySubmit.setTextSize(TypedValue.COMPLEX_UNIT_PX, (25f / 360)
                    * su.getScreenHeight());
        }
    }

    /**
     * In portrait, text sizes scale with screen width; for example, 15f/360 of a 1080 px width
     * gives 45 px for inputs and 25f/360 gives 75 px for buttons.
     */
    public void setVertical(boolean isOfficial) {
        if (isOfficial) {
            su.setViewLayoutParams(emailLayout, 16f / 18, 22.5f / 360);
            su.setViewLayoutMagin(emailLayout, 35f / 640, su.Top);
            emailEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (15f / 360)
                    * su.getScreenWidth());

            su.setViewLayoutParams(officialSubmit, 16f / 18, 22.5f / 360);
            su.setViewLayoutMagin(officialSubmit, 45f / 640, su.Top);
            officialSubmit.setTextSize(TypedValue.COMPLEX_UNIT_PX, (25f / 360)
                    * su.getScreenWidth());
        } else {

            su.setViewLayoutParams(declare, 275f / 360, 20f / 640);
            declare.setTextSize(TypedValue.COMPLEX_UNIT_PX, (15f / 360)
                    * su.getScreenWidth());

            /* TextView 子View高度 */
            float heightSubViewPortrait = 20f / 640;

            float widthLinearLyParentPortrait = 340f / 360;
            float marginLeftPortrait = 10f / 360;
            float widthTextViewParentPortrait = 250f / 360;
            // Same value as widthTextViewParentPortrait, but applied only to the uid and recovery
            // inputs, so those two can be resized without touching the others.
            float widthTextViewParentPortraitADDUserId = 250f / 360;

            su.setViewLayoutParams(uid_layout, widthLinearLyParentPortrait,
                    42.5f / 640);
            su.setViewLayoutMagin(uid_layout, marginLeftPortrait, 17.5f / 640,
                    marginLeftPortrait, 0.0f);
            su.setViewLayoutParams(uid_editText, widthTextViewParentPortraitADDUserId,
                    heightSubViewPortrait);
            uid_editText
                    .setTextSize(TypedValue.COMPLEX_UNIT_PX, 15f / 360 * su.getScreenWidth());

            su.setViewLayoutParams(recovery_layout, widthLinearLyParentPortrait,
                    42.5f / 640);
            su.setViewLayoutMagin(recovery_layout, marginLeftPortrait,
                    7.5f / 640, marginLeftPortrait, 0.0f);
            su.setViewLayoutParams(recovery_editText, widthTextViewParentPortraitADDUserId, heightSubViewPortrait);
            recovery_editText
                    .setTextSize(TypedValue.COMPLEX_UNIT_PX, 15f / 360 * su.getScreenWidth());

            su.setViewLayoutParams(account_layout, widthLinearLyParentPortrait, 42.5f / 640);
            su.setViewLayoutMagin(account_layout, marginLeftPortrait,
                    7.5f / 640, marginLeftPortrait, 0.0f);
            su.setViewLayoutParams(account_editText, widthTextViewParentPortrait,
                    heightSubViewPortrait);
            account_editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 15f / 360 * su.getScreenWidth());

            su.setViewLayoutParams(password_layout, widthLinearLyParentPortrait,
                    42.5f / 640);
            su.setViewLayoutMagin(password_layout, marginLeftPortrait,
                    7.5f / 640, marginLeftPortrait, 0.0f);
            su.setViewLayoutParams(password_editText, widthTextViewParentPortrait,
                    heightSubViewPortrait);
            password_editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 15f / 360 * su.getScreenWidth());

            su.setViewLayoutParams(surepass_layout, widthLinearLyParentPortrait, 42.5f / 640);
            su.setViewLayoutMagin(surepass_layout, marginLeftPortrait,
                    7.5f / 640, marginLeftPortrait, 0.0f);
            su.setViewLayoutParams(surepass_editText, widthTextViewParentPortrait, heightSubViewPortrait);
            surepass_editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 15f / 360 * su.getScreenWidth());

            su.setViewLayoutParams(tryPlaySubmit, widthLinearLyParentPortrait, 42.5f / 640);
            // The submit button gets a larger top margin than the 7.5f/640 used between the input
            // rows.
            su.setViewLayoutMagin(tryPlaySubmit, marginLeftPortrait, 58.5f / 640,
                    marginLeftPortrait, 0.0f);
            tryPlaySubmit.setTextSize(TypedValue.COMPLEX_UNIT_PX, (25f / 360)
                    * su.getScreenWidth());
        }
    }

    /**
     * Must be called before the email form can submit.
     */
    public void setOfficialAction(VelritoForgetPassAction officialAction) {
        this.officialAction = officialAction;
    }

    /**
     * Must be called before the try-play form can submit.
     */
    public void setTryPlayAction(VelritoTryPlayFindbackAction tryPlayAction) {
        this.tryPlayAction = tryPlayAction;
    }

    /**
     * Returns the 1-based position of the first null or empty argument as a string, or "0" when
     * all are filled. Only the first gap is reported: with uid and account empty, the result is
     * "1".
     */
    private String paramsIsEmpty(String... params) {
        int index = 1;
        for (String param : params) {
            if (TextUtils.isEmpty(param)) {
                return index + "";
            }
            index++;
        }
        return "0";
    }
}
