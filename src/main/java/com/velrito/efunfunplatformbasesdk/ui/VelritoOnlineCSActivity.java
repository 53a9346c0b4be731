/*
 * Lets a user send a customer-service question made of a title, a message and a type chosen from a
 * spinner. onCreate keeps the user from the launching intent, and init fills the spinner and maps
 * each chosen position to a code stored in qsType. onClick checks the network and the input, shows
 * a loading indicator and calls action.sendQuestion; the result comes back through requestSuccess
 * or requestFail, which both dismiss the indicator. On success code 4900 the user is passed on to
 * VelritoCsCaseActivity and this screen closes. setLandScape and setVertical size and place the
 * views as fractions of the screen's width and height for each orientation.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.action.VelritoOnlineCSAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.util.VelritoSDKUtil;
import com.velrito.view.ResLoader;
import com.velrito.view.annotation.ActionInject;
import com.velrito.view.annotation.ContentViewInject;
import com.velrito.view.annotation.ViewInject;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 在线客服
 */
@ContentViewInject(defType = "layout", name = "velrito_onlinecs_layout")
public class VelritoOnlineCSActivity extends VelritoBaseView{
	
	@ViewInject(name = "eff_layout_root")
	private RelativeLayout eff_layout_root;
	@ViewInject(name = "eff_title")
	private ImageView eff_title;
	@ViewInject(name = "eff_logo")
	private ImageView eff_logo;
	/**
	 * Both this button and submit name the same onClick method, which tells them apart by
	 * comparing the view reference.
	 */
	@ViewInject(name = "eff_back", onClick = "onClick")
	private Button eff_back;
	@ViewInject(name = "eff_cs_text")
	private TextView eff_cs_text;
	@ViewInject(name = "eff_question_title")
	private LinearLayout questionTitle;
	@ViewInject(name = "eff_question_title_text")
	private TextView questionText;
	@ViewInject(name = "eff_question_input_title")
	private EditText inputTitle;
	@ViewInject(name = "eff_question_tyte")
	private LinearLayout questionType;
	@ViewInject(name = "eff_question_type_text")
	private TextView typeText;
	@ViewInject(name = "eff_question_msg")
	private LinearLayout questionMsg;
	@ViewInject(name = "eff_question_msg_text")
	private TextView msgText;
	@ViewInject(name = "eff_question_input_msg")
	private EditText inputMsg;
	@ViewInject(name = "eff_submit", onClick = "onClick")
	private TextView submit;
	@ViewInject(name = "eff_question_type_select")
	private Spinner type;
	@ActionInject
	private VelritoOnlineCSAction action;
	
	private VelritoUser user;
	/**
	 * Question-type code sent with the question; it stays "11" until the spinner listener assigns
	 * a value from question_type_list_value.
	 */
	private String qsType = "11";
	/**
	 * Parallel to the spinner's label array: the label at index i is sent as the code at index i,
	 * so both arrays must keep the same order and length.
	 */
	private String[] question_type_list_value = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getParcelableExtra returns null when the extra is absent; the user is only forwarded to
        // the case screen on success.
        user = getIntent().getParcelableExtra("userinfo");
    }

	@Override
	public void setLandScape() {
		super.setLandScape();
		eff_layout_root.setBackground(ResLoader.getDrawable(this, "velrito_layout_bg_h"));
		su.setViewLayoutHeight(eff_title, 0.125F);
		su.setViewLayoutParams(eff_logo,0.1828125F,0.083333336F);
		su.setViewLayoutMagin(eff_logo, 0.020833334F,su.Top);
		su.setViewLayoutMagin(eff_back, 0.1F,su.Right);
		su.setViewLayoutMagin(eff_cs_text, 0.15277778F,su.Top);
		
		su.setViewLayoutParams(questionTitle, 0.53125F, 0.097222224F);
		su.setViewLayoutParams(questionMsg, 0.8046875F, 0.3472222F);
		su.setViewLayoutParams(questionType, 0.3515625F, 0.097222224F);
		su.setViewLayoutParams(submit, 0.1296875F, 0.09166667F);
		
		// The copy constructor takes only width and height from the params set just above, so
		// those sizes are kept while the margins and rules start empty and are set below.
		RelativeLayout.LayoutParams lp_question_title = new RelativeLayout.LayoutParams(questionTitle.getLayoutParams());
		lp_question_title.topMargin = (int) (0.28333333F*su.getScreenHeight());
		// Margins are fractions of the screen size; on a 1280-pixel-wide landscape screen this is
		// (int)(0.09375*1280) = 120 px.
		lp_question_title.leftMargin = (int) (0.09375F*su.getScreenWidth());
		questionTitle.setLayoutParams(lp_question_title);
		
		RelativeLayout.LayoutParams lp_question_type = new RelativeLayout.LayoutParams(questionType.getLayoutParams());
		lp_question_type.topMargin = (int) (0.4F*su.getScreenHeight());
		lp_question_type.leftMargin = (int) (0.09375F*su.getScreenWidth());
		questionType.setLayoutParams(lp_question_type);
		
		RelativeLayout.LayoutParams lp_question_msg = new RelativeLayout.LayoutParams(questionMsg.getLayoutParams());
		lp_question_msg.topMargin = (int) (0.51111114F*su.getScreenHeight());
		lp_question_msg.leftMargin = (int) (0.09375F*su.getScreenWidth());
		questionMsg.setLayoutParams(lp_question_msg);
		
		RelativeLayout.LayoutParams lp_submit = new RelativeLayout.LayoutParams(submit.getLayoutParams());
		lp_submit.topMargin = (int) (0.86944443F*su.getScreenHeight());
		lp_submit.rightMargin = (int) (0.1F*su.getScreenWidth());
		// The copied params carry no rules, so this rule is needed for rightMargin to count from
		// the parent's right edge.
		lp_submit.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		submit.setLayoutParams(lp_submit);
		
		// In landscape the text size comes from screen height, and COMPLEX_UNIT_PX applies it as
		// raw pixels; a 720 px height gives 0.041666668*720 = 30 px.
		float text_textsize = 0.041666668F*su.getScreenHeight();
		float input_textsize = 0.041666668F*su.getScreenHeight();
		questionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_textsize);
		typeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_textsize);
		msgText.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_textsize);
		submit.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_textsize);
		inputTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, input_textsize);
		inputMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX, input_textsize);
	}

	@Override
	public void setVertical() {
		super.setVertical();
		eff_layout_root.setBackground(ResLoader.getDrawable(this, "velrito_layout_bg_s"));
		su.setViewLayoutHeight(eff_title, 0.09375F);
		su.setViewLayoutParams(eff_logo,0.3888889F,0.0578125F);
		su.setViewLayoutMagin(eff_logo, 0.015625F,su.Top);
		su.setViewLayoutMagin(eff_back, 0.055555556F,su.Right);
		su.setViewLayoutMagin(eff_cs_text, 0.125F,su.Top);
		
		su.setViewLayoutParams(questionTitle, 0.9444444F, 0.0546875F);
		su.setViewLayoutParams(questionMsg, 0.9444444F, 0.28125F);
		su.setViewLayoutParams(questionType, 0.625F, 0.0546875F);
		su.setViewLayoutParams(submit, 0.23055555F, 0.0546875F);
		
		RelativeLayout.LayoutParams lp_question_title = new RelativeLayout.LayoutParams(questionTitle.getLayoutParams());
		lp_question_title.topMargin = (int) (0.1953125F*su.getScreenHeight());
		lp_question_title.leftMargin = (int) (0.022222223F*su.getScreenWidth());
		questionTitle.setLayoutParams(lp_question_title);
		
		RelativeLayout.LayoutParams lp_question_type = new RelativeLayout.LayoutParams(questionType.getLayoutParams());
		lp_question_type.topMargin = (int) (0.265625F*su.getScreenHeight());
		lp_question_type.leftMargin = (int) (0.022222223F*su.getScreenWidth());
		questionType.setLayoutParams(lp_question_type);
		
		RelativeLayout.LayoutParams lp_question_msg = new RelativeLayout.LayoutParams(questionMsg.getLayoutParams());
		lp_question_msg.topMargin = (int) (0.3359375F*su.getScreenHeight());
		lp_question_msg.leftMargin = (int) (0.022222223F*su.getScreenWidth());
		questionMsg.setLayoutParams(lp_question_msg);
		
		RelativeLayout.LayoutParams lp_submit = new RelativeLayout.LayoutParams(submit.getLayoutParams());
		lp_submit.topMargin = (int) (0.5703125F*su.getScreenHeight());
		lp_submit.rightMargin = (int) (0.033333335F*su.getScreenWidth());
		lp_submit.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		submit.setLayoutParams(lp_submit);
		
		// In portrait the width is used instead, so on a 720x1280 device both orientations get the
		// same 30 px text, since each uses the short side.
		float text_textsize = 0.041666668F*su.getScreenWidth();
		float input_textsize = 0.041666668F*su.getScreenWidth();
		questionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_textsize);
		typeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_textsize);
		msgText.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_textsize);
		submit.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_textsize);
		inputTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, input_textsize);
		inputMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX, input_textsize);
	}

	@Override
	public void init() {
		super.init();
		//初始化问题类型选择框
		question_type_list_value = getResources().getStringArray(getResources().getIdentifier("cs_question_type_list_value", "array", getPackageName()));
		// Spinner labels come from a different array than the codes; a label position past the end
		// of the code array would make the listener below throw.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, getResources().getIdentifier("eff_question_type_arry", "array", getPackageName()), android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		type.setAdapter(adapter);
		type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The selected position indexes the code array directly.
				qsType = question_type_list_value[position];
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	public void onClick(View view) {
		if(view == eff_back){
			finish();
		}else if(VelritoSDKUtil.checkNetworkState(this)){
			String title = inputTitle.getText().toString();
			String msg = inputMsg.getText().toString();
			// Checks run in order and only the first failure is shown: empty, then length, then
			// the % character.
			if(title==null||"".equals(title.trim())){
				showToast(getResString("eff_question_title_not_null"));
			}else if(msg==null||"".equals(msg.trim())){
				showToast(getResString("eff_question_msg_not_null"));
			}else if(title.length()<6||title.length()>50){
				showToast(getResString("eff_question_title_size_error"));
			}else if(msg.length()<6||msg.length()>200){
				showToast(getResString("eff_question_msg_size_error"));
			}else if(checkSpecialChar(title)){
				showToast(getResString("eff_question_title_error"));
			}else if(checkSpecialChar(msg)){
				showToast(getResString("eff_question_msg_error"));
			}else{
				// Loading is shown before the request, and each result handler calls disLoading to
				// end it.
				showLoading();
				action.sendQuestion(title, msg, qsType);
			}
		}else{
			showToast(getResString("eff_no_network"));
		}
	}

	@Override
	public void requestSuccess(Form form) {
		disLoading();
		Map<String, Object> map = form.getData();
		Integer code = (Integer) map.get("code");
		String msg = (String) map.get("message");
		// The server message is shown whatever the code; only 4900 leads on to the case screen.
		showToast(msg);
		if(code == 4900){
			Intent intent = new Intent(this,VelritoCsCaseActivity.class);
			// The same user read in onCreate is forwarded under the same "userinfo" key.
			intent.putExtra("userinfo", user);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void requestFail(Form form) {
		disLoading();
		// The network is checked again on failure, so a lost connection shows the alert dialog
		// while any other failure shows the generic send-failed toast.
		if(!VelritoSDKUtil.checkNetworkState(this)){
			showAlertDialog();
		}else{
			showToast(getResString("eff_send_question_fail"));
		}
	}
	
	/** 
	　　* 验证非法字符
	　　*/ 
	private boolean checkSpecialChar(String str) { 
		// Only "%" is treated as illegal, and find matches it anywhere, so "50% off" returns true
		// and is rejected.
		String regEx="%"; 
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str); 
		return m.find(); 
	}  
}
