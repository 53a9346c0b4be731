/*
 * Drives a two-level support-ticket list. Each group row is a question from questionList, drawn
 * with an icon and a coloured status label taken from its answer flag and mark. Every group's
 * children are the entries of the single shared detailList plus one extra last row. That last row
 * holds the reply box and star grading, and its visibility depends on the group's mark and answer
 * flag. The reply and grade listeners send their requests through the activity's action object,
 * using the questionID that getChildView stored most recently.
 */
package com.velrito.efunfunplatformbasesdk.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrito.efunfunplatformbasesdk.dto.VelritoQuestionDetailEntity;
import com.velrito.efunfunplatformbasesdk.dto.VelritoQuestionListEntity;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.ui.VelritoCsCaseActivity;
import com.velrito.efunfunplatformbasesdk.util.VelritoSDKUtil;
import com.velrito.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/***
 * 问题列表适配器
 * 
 */
public class VelritoQuestionExpandeAdapter extends BaseExpandableListAdapter
		implements RatingBar.OnRatingBarChangeListener {
	/**
	 * Replaced by the constructor argument; the constructor stores that reference as given rather
	 * than copying it.
	 */
	private List<VelritoQuestionListEntity> questionList = new ArrayList<VelritoQuestionListEntity>();
	/**
	 * Shared by every group, so callers must load the expanded question's details with
	 * setDetailList before its children are drawn.
	 */
	private List<VelritoQuestionDetailEntity> detailList = new ArrayList<VelritoQuestionDetailEntity>();
	/**
	 * Holds the holder of the child view drawn most recently; getChildView overwrites it on every
	 * call.
	 */
	private ChildViewHolder holder;
	private Context context;
	private VelritoCsCaseActivity activity;
	private VelritoUser user;
	/**
	 * Set from the group on every getChildView call and read later by the grade and reply
	 * listeners, so they act on the group whose children were drawn last.
	 */
	private int questionID;

	public VelritoQuestionExpandeAdapter(Context context,
			List<VelritoQuestionListEntity> qlist,
			VelritoCsCaseActivity activity, VelritoUser user) {
		this.context = context;
		this.questionList = qlist;
		this.activity = activity;
		this.user = user;
	}

	@Override
	public int getGroupCount() {

		return questionList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The extra 1 is the reply/grade row, so a group with no detail entries still shows one
		// child.
		return detailList.size() + 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder groupHolder;
		if (convertView == null) {
			groupHolder = new GroupViewHolder();
			convertView = View.inflate(context,
					getId("velrito_cs_case_item", "layout"), null);
			groupHolder.replyIcon = (ImageView) convertView.findViewById(getId(
					"eff_cs_reply_icon", "id"));
			groupHolder.replyFlag = (ImageView) convertView.findViewById(getId(
					"eff_cs_reply_flag", "id"));
			groupHolder.questionTitle = (TextView) convertView
					.findViewById(getId("eff_cs_question_title", "id"));
			groupHolder.questionType = (TextView) convertView
					.findViewById(getId("eff_cs_question_type", "id"));
			convertView.setTag(groupHolder);

		} else {
			groupHolder = (GroupViewHolder) convertView.getTag();
		}
		// Each group row is rebuilt from its questionList entry, because a recycled view still
		// shows the previous row's data.
		int type = questionList.get(groupPosition).getIsanswer();
		String title = questionList.get(groupPosition).getTitle();
		int mark = questionList.get(groupPosition).getMark();
		setTitleAndIcon(type, mark, groupHolder.questionType,
				groupHolder.replyIcon);
		groupHolder.questionTitle.setText(title);

		// The fold/unfold arrow follows the expansion state that the list passes in.
		if (isExpanded) {
			groupHolder.replyFlag.setBackgroundResource(getId(
					"eff_case_unfold", "drawable"));
		} else {
			groupHolder.replyFlag.setBackgroundResource(getId("eff_case_fold",
					"drawable"));
		}

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Recorded before anything is inflated so that the listeners, which are created only for
		// new views, read the current group's id.
		questionID = questionList.get(groupPosition).getId();
		if (convertView == null) {
			holder = new ChildViewHolder();
			convertView = View.inflate(context,
					getId("velrito_cs_case_detail_list", "layout"), null);
			holder.root = (RelativeLayout) convertView.findViewById(getId(
					"eff_deteil", "id"));
			holder.detailList = (RelativeLayout) convertView.findViewById(getId(
					"detail_list", "id"));
			holder.mIcon = (ImageView) convertView.findViewById(getId(
					"eff_detail_icon", "id"));
			holder.mTitle = (TextView) convertView.findViewById(getId(
					"eff_datail_title", "id"));
			holder.mDetail = (TextView) convertView.findViewById(getId(
					"eff_datail_content", "id"));
			holder.replyLayoutRoot = (RelativeLayout) convertView
					.findViewById(getId("reply_layout", "id"));
			holder.gradeLayout = (LinearLayout) convertView
					.findViewById(getId("eff_grade_layout", "id"));
			holder.replyLayout = (RelativeLayout) convertView.findViewById(getId(
					"eff_cs_replay_layout", "id"));
			holder.gradeButton = (TextView) convertView.findViewById(getId(
					"eff_cs_grade_button", "id"));
			holder.replayButton = (TextView) convertView.findViewById(getId(
					"eff_cs_replay_button", "id"));
			holder.casePrompt = (TextView) convertView.findViewById(getId(
					"eff_cs_case_prompt", "id"));
			holder.grade = (RatingBar) convertView.findViewById(getId(
					"eff_grade", "id"));
			holder.replayText = (EditText) convertView.findViewById(getId(
					"eff_cs_replay_text", "id"));

			// Listeners are attached only when a view is first inflated. Recycled views keep them,
			// and they look up the id through the shared field.
			holder.replayButton.setOnClickListener(new MyReplyOnClick(
					holder.replayText));
			holder.gradeButton.setOnClickListener(new MyGradeOnClick(
					holder.grade));
			holder.grade.setOnRatingBarChangeListener(this);

			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}

		// Every row except the last shows one detail entry, so childPosition indexes detailList
		// directly.
		if (!isLastChild) {
			VelritoQuestionDetailEntity entity = detailList.get(childPosition);
			// Integer.parseInt throws NumberFormatException if the type string is not an integer.
			// Type 0 is drawn as a support reply with the answer icon and input background, and
			// any other value as the user's own message.
			int type = Integer.parseInt(entity.getType());
			setTitle(entity.getUname(), entity.getDate(), type, holder.mTitle);
			if (type == 0) {
				holder.root.setBackgroundResource(getId("velrito_input_bg",
						"drawable"));
				holder.mIcon.setBackgroundResource(getId("eff_answer_icon",
						"drawable"));
			} else {
				holder.root.setBackgroundColor(0x00000000);
				holder.mIcon.setBackgroundResource(getId("eff_questions_icon",
						"drawable"));
			}
			holder.mDetail.setText(Html.fromHtml(entity.getContent()));
			holder.detailList.setVisibility(View.VISIBLE);
			holder.replyLayoutRoot.setVisibility(View.GONE);

		} else {
			// Treats the screen as portrait when its height is greater than its width, then sizes
			// the reply and grade widgets for that orientation.
			if (activity.su.getScreenHeight() > activity.su.getScreenWidth()) {
				setVertical(activity.su, holder);
			} else {
				setLandScape(activity.su, holder);
			}
			// Starts from a known state, because a recycled view may have been a detail row or
			// another group's reply row.
			resetView(holder);
			// With mark > 0 the reply box stays hidden and the grading widgets stay visible. With
			// mark 0 and no answer yet, only the reply box shows. With mark 0 and an answer, both
			// show.
			if (questionList.get(groupPosition).getMark() > 0) {
				holder.root.setBackgroundColor(0x00000000);
			} else {
				if (questionList.get(groupPosition).getIsanswer() == 0) {
					holder.gradeLayout.setVisibility(View.GONE);
					holder.gradeButton.setVisibility(View.GONE);
					holder.casePrompt.setVisibility(View.GONE);
					holder.replyLayoutRoot.setVisibility(View.VISIBLE);
				} else {
					holder.root.setBackgroundColor(0x00000000);
					holder.replyLayoutRoot.setVisibility(View.VISIBLE);
				}
			}

		}
		return convertView;

	}

	/**
	 * Hides the detail and reply parts and shows the three grading widgets; getChildView then
	 * turns on whichever parts the question's state needs.
	 */
	private void resetView(ChildViewHolder holder) {
		holder.detailList.setVisibility(View.GONE);
		holder.replyLayoutRoot.setVisibility(View.GONE);
		holder.gradeLayout.setVisibility(View.VISIBLE);
		holder.gradeButton.setVisibility(View.VISIBLE);
		holder.casePrompt.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	// 按名称查找资源ID
	public int getId(String name, String type) {
		// Looks resources up by name in the app's own package. getIdentifier returns 0 when no
		// resource matches.
		return context.getResources().getIdentifier(name, type,
				context.getPackageName());
	}

	// 设置标题
	private void setTitle(String name, String time, int type, TextView view) {

		// The format string receives two arguments: a sender label and the time.
		String start = context.getString(getId("eff_cs_detail_title", "string"));

		String startResult = "";
		if (type == 0) {
			startResult = String.format(start,
					context.getString(getId("eff_cs", "string")), time);
		} else {
			startResult = String.format(start, name, time);
		}

		SpannableStringBuilder style;
		// For a support reply the first 2 characters are coloured green. Otherwise the first
		// name.length() characters are coloured orange; for the name "Tom" that is characters 0 to
		// 3.
		if (type == 0) {
			style = new SpannableStringBuilder(startResult);
			style.setSpan(new ForegroundColorSpan(0xffaac721), 0, 2,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		} else {
			style = new SpannableStringBuilder(startResult);
			style.setSpan(new ForegroundColorSpan(0xfff08700), 0, name.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}
		view.setText(style);
	}

	// 设置问题标题的状态和图标
	private void setTitleAndIcon(int type, int mark, TextView view,
			ImageView img) {
		String qstype = "";

		// mark 0 with type 0 gives the no-reply icon in grey, mark 0 with type 1 gives the reply
		// icon in orange, and any nonzero mark gives the reply-ok icon in green. With mark 0 and
		// any other type, the label is empty and the icon is left unchanged.
		if (mark == 0) {
			if (type == 0) {
				img.setBackgroundResource(getId("eff_noreply_icon", "drawable"));
				qstype = context.getString(getId("velrito_question_no_reply",
						"string"));
			} else if (type == 1) {
				img.setBackgroundResource(getId("eff_reply_icon", "drawable"));
				qstype = context.getString(getId("velrito_question_reply",
						"string"));
			}
		} else {
			img.setBackgroundResource(getId("eff_replyok_icon", "drawable"));
			qstype = context.getString(getId("velrito_question_reply_ok",
					"string"));
		}

		SpannableStringBuilder style = new SpannableStringBuilder(qstype);
		if (mark == 0 && type == 0) {
			style.setSpan(new ForegroundColorSpan(0xffa4a4a4), 0,
					qstype.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		} else if (mark == 0 && type == 1) {
			style.setSpan(new ForegroundColorSpan(0xfff08700), 0,
					qstype.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		} else {
			style.setSpan(new ForegroundColorSpan(0xffaac721), 0,
					qstype.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}
		view.setText(style);
	}

	private class GroupViewHolder {
		ImageView replyIcon;

		ImageView replyFlag;

		TextView questionTitle;

		TextView questionType;
	}

	private class ChildViewHolder {
		RelativeLayout detailList;

		RelativeLayout root;

		ImageView mIcon;

		TextView mTitle;

		TextView mDetail;

		RelativeLayout replyLayoutRoot;

		LinearLayout gradeLayout;

		RelativeLayout replyLayout;

		TextView gradeButton;

		TextView replayButton;

		TextView casePrompt;

		RatingBar grade;

		EditText replayText;
	}

	public List<VelritoQuestionDetailEntity> getDetailList() {
		return detailList;
	}

	public void setDetailList(List<VelritoQuestionDetailEntity> list) {
		this.detailList = list;
	}

	// 横屏适配方案
	public void setLandScape(ScreenUtil su, ChildViewHolder holder) {
		su.setWidthAndHighByActivity(activity);
		su.setViewLayoutParams(holder.replyLayout, 0.53125f, 0.09166667f);
		su.setViewLayoutParams(holder.replayText, 0.4015625f, 0.072222225f);
		su.setViewLayoutParams(holder.replayButton, 0.090625f, 0.06388889f);
		su.setViewLayoutParams(holder.gradeButton, 0.225f, 0.097222224f);
		// A step size of 1 means only whole stars are picked, out of 5.
		holder.grade.setStepSize(1);
		holder.grade.setNumStars(5);
		ViewGroup.LayoutParams params = holder.grade.getLayoutParams();
		if (su.getScreenHeight() > 800) {
			params.height = 52;
		} else if(su.getScreenHeight() == 720) {
			params.height = 34;
		} else if (su.getScreenHeight() < 800&&su.getScreenHeight() > 540) {
			params.height = 30;
		}else{
			params.height = 34;
		}
		holder.grade.setLayoutParams(params);
		System.out.println();
	}

	// 竖屏适配方案
	public void setVertical(ScreenUtil su, ChildViewHolder holder) {
		su.setWidthAndHighByActivity(activity);
		su.setViewLayoutParams(holder.replyLayout, 0.9388889f, 0.0515625f);
		su.setViewLayoutParams(holder.replayText, 0.7138889f, 0.040625f);
		su.setViewLayoutParams(holder.replayButton, 0.15833333f, 0.0359375f);
		su.setViewLayoutParams(holder.gradeButton, 0.4f, 0.053125f);
		holder.grade.setStepSize(1);
		holder.grade.setNumStars(5);
		ViewGroup.LayoutParams params = holder.grade.getLayoutParams();
		if (su.getScreenHeight() > 1280) {
			params.height = 52;
		} else if(su.getScreenHeight() < 1280&&su.getScreenHeight() > 960) {
			params.height = 30;
		}else{
			params.height = 34;
		}
		holder.grade.setLayoutParams(params);
		System.out.println();
	}

	/** 评分 */
	private class MyGradeOnClick implements View.OnClickListener {
		private RatingBar grade;

		public MyGradeOnClick(RatingBar grade) {
			this.grade = grade;
		}

		@Override
		public void onClick(View v) {
			// The rating is truncated to an int, so 0 stars shows the "mark null" toast instead of
			// sending a request.
			int rating = (int) grade.getRating();
			if (rating < 1){
				activity.showToast(activity.getResString("eff_cs_mark_null"));
			}else {
				activity.getAction().requestGiveMark(user, questionID, rating);
				activity.showLoading();
			}
		}
	}

	/** 回复 */
	private class MyReplyOnClick implements View.OnClickListener {
		private EditText replyText;

		public MyReplyOnClick(EditText replyText) {
			this.replyText = replyText;
			// Makes the keyboard's action key send the reply too. Returning false lets the
			// editor's default handling continue after reply runs.
			this.replyText.setImeOptions(EditorInfo.IME_ACTION_GO);
			replyText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId,
                                              KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_GO) {
						reply();
					}
					return false;
				}

			});
		}

		@Override
		public void onClick(View v) {
			reply();
		}

		/**
		 * Checks run in order and stop at the first failure: blank after trimming, then untrimmed
		 * length outside 6 to 200, then a '%' character, then no network. For example, "hello" (5
		 * characters) fails the length check, while "  hi  " passes it because spaces count. Only
		 * input that passes all four checks is sent, after which the loading indicator is shown.
		 */
		public void reply() {
			String content = replyText.getText().toString();
			if (content == null || "".equals(content.trim())) {
				activity.showToast(activity
						.getResString("eff_question_msg_not_null"));
				return;
			}
			if ((content.length() < 6 || content.length() > 200)) {// 回复字数不在要求范围内
				activity.showToast(activity
						.getResString("eff_question_msg_size_error"));
				return;
			}
			if (checkSpecialChar(content)) {// 不能包含特殊字符
				activity.showToast(activity
						.getResString("eff_question_msg_error"));
				return;
			}
			if (!VelritoSDKUtil.checkNetworkState(activity)) {
				activity.showAlertDialog();
				return;
			}
			activity.getAction().userResponseQuestion(user, questionID,
					content);
			activity.showLoading();
		}
	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {
	}

	/**
	 * Returns true if the text contains a '%' anywhere.
	 */
	private boolean checkSpecialChar(String str) {
		String regEx = "%";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.find();

	}

	public List<VelritoQuestionListEntity> getQuestionList() {
		return questionList;
	}

	public void setQuestionList(List<VelritoQuestionListEntity> questionList) {
		this.questionList = questionList;
	}
}
