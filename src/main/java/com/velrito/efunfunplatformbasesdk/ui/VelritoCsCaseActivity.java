/*
 * Shows a paged list of the user's customer-service questions and handles expanding, following up
 * and rating each one. Every request goes through the injected action, and requestSuccess routes
 * the result by request type: 15 is a list page, 16 is the details of one question, 18 is a
 * follow-up and 19 is a rating. Tapping a group requests its details and stores the tapped index
 * in groupPosition; the type-16 reply then expands the group at that stored index. Pull-to-refresh
 * resets to page 1 and load-more moves forward one page, with currentPage shared by all of these
 * paths. The no-data view either retries the load or opens the online support screen, depending on
 * isFail.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.action.VelritoCsCaseAtion;
import com.velrito.efunfunplatformbasesdk.adapter.VelritoQuestionExpandeAdapter;
import com.velrito.efunfunplatformbasesdk.dto.VelritoQuestionDetailEntity;
import com.velrito.efunfunplatformbasesdk.dto.VelritoQuestionListEntity;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.util.VelritoSDKUtil;
import com.velrito.view.ResLoader;
import com.velrito.view.annotation.ActionInject;
import com.velrito.view.annotation.ContentViewInject;
import com.velrito.view.annotation.ViewInject;

import java.util.List;
import java.util.Map;

@ContentViewInject(name = "velrito_cs_case", defType = "layout")
public class VelritoCsCaseActivity extends VelritoBaseView implements
        VelritoXExpandableListView.IXListViewListener {
    @ViewInject(name = "eff_layout_root")
    private RelativeLayout eff_layout_root;

    @ViewInject(name = "eff_cs_no_data", onClick = "onClick")
    private TextView noData;

    @ViewInject(name = "eff_back", onClick = "onClick")
    private Button eff_back;

    @ViewInject(name = "eff_logo")
    private ImageView eff_logo;

    @ViewInject(name = "eff_cs_case_text")
    private TextView eff_cs_case_text;

    @ViewInject(name = "eff_title")
    private ImageView eff_title;

    @ViewInject(defType = "id", name = "eff_cs_case_list")
    private VelritoXExpandableListView questionListView;

    @ActionInject
    private VelritoCsCaseAtion action;

    private VelritoQuestionExpandeAdapter mAdapter;

    private VelritoUser user;

    /**
     * Filled in from each type-15 response.
     */
    private int totalRecords = 1;

    /**
     * The page asked for most recently. It is rolled back when a later page fails, so the next
     * load-more asks for the same page again.
     */
    private int currentPage = 1;

    /**
     * Compared with currentPage in onLoadMore, so it works as the last page number that may be
     * requested.
     */
    private int total;

    /**
     * Index of the group whose details were last requested. Replies of type 16, 18 and 19 all act
     * on this group.
     */
    private int groupPosition;

    private List<VelritoQuestionListEntity> questionList;

    private List<VelritoQuestionDetailEntity> detailList;

    /**
     * Chooses what a tap on noData does: true retries the list, false opens the online support
     * screen. It starts as true and becomes false only when a successful list comes back empty.
     */
    private boolean isFail = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "userinfo" extra identifies the user in every request here and is passed on to the
        // adapter and to the online support screen.
        user = getIntent().getParcelableExtra("userinfo");
        action.requestAllQuestion(user, currentPage);
        questionListView.setPullLoadEnable(true);
        questionListView.setPullRefreshEnable(true);
        questionListView.setXListViewListener(this);
        showLoading();
    }

    @Override
    public void requestSuccess(Form form) {
        disLoading();
        Map<String, Object> data = form.getData();
        // Unlike the server picker, this response code is read as an Integer; 4900 is the only
        // value that loads data.
        int code = (Integer) data.get("code");
        switch (form.getRequestType()) {
            case 15 :
                // 返回问题列表的处理流程
                if (code == 4900) {
                    // Page 1 replaces the list and later pages are added to the end. For example,
                    // two pages of 10 give 20 groups.
                    if (currentPage == 1) {
                        questionList = (List<VelritoQuestionListEntity>) data
                                .get("qustionList");
                    } else {
                        questionList
                                .addAll((List<VelritoQuestionListEntity>) data
                                        .get("qustionList"));
                    }
                    if (questionList.size() != 0) {
                        // The adapter is created only once. Later pages and refreshes hand the
                        // updated list to it through setQuestionList.
                        if (mAdapter == null) {
                            mAdapter = new VelritoQuestionExpandeAdapter(this,
                                    questionList, this, user);
                            questionListView.setGroupIndicator(null);
                            questionListView.setAdapter(mAdapter);
                        }
                    }
                    // An empty first page sets isFail to false, so tapping the no-data view opens
                    // the online support screen. The break leaves before the stopLoadMore and
                    // stopRefresh calls below.
                    if (questionList.size() == 0) {
                        showToast(getResString("eff_cs_question_null"));
                        questionListView.setVisibility(View.GONE);
                        noData.setVisibility(View.VISIBLE);
                        noData.setEnabled(true);
                        isFail = false;
                        break;
                    } else {
                        questionListView.setVisibility(View.VISIBLE);
                        noData.setVisibility(View.GONE);
                        mAdapter.setQuestionList(questionList);
                        mAdapter.notifyDataSetChanged();
                        total = (Integer) data.get("total");
                        totalRecords = (Integer) data
                                .get("totalRecords");

                    }
                } else {
                    // When the code is not 4900, the page counter steps back. Example: a failed
                    // request for page 3 leaves currentPage at 2, so the next load-more asks for
                    // page 3 again.
                    showToast((String) data.get("message"));
                    if (currentPage > 1) {
                        --currentPage;
                    }
                    // With nothing loaded yet, the server's message is shown in noData, which is
                    // disabled so it does not respond to taps.
                    if (questionList == null || questionList.size() == 0) {
                        questionListView.setVisibility(View.GONE);
                        noData.setVisibility(View.VISIBLE);
                        noData.setText((String) data
                                .get("message"));
                        noData.setEnabled(false);
                        break;
                    }
                }
                questionListView.stopLoadMore();
                questionListView.stopRefresh();
                break;
            case 16 :
                // 获取某一个条目的问题详情

                if (code == 4900) {
                    detailList = (List<VelritoQuestionDetailEntity>) data
                            .get("detailList");
                    mAdapter.setDetailList(detailList);
                    // Collapsing and then expanding the same group makes it draw its children
                    // again from the new detail list.
                    questionListView.collapseGroup(groupPosition);
                    questionListView.expandGroup(groupPosition);
                } else {
                    showToast((String) data.get("message"));
                }
                break;
            case 18 :
                // 追加问题
                if (code == 4900) {
                    questionListView.collapseGroup(groupPosition);
                    // A successful follow-up reloads from page 1, so the list shows the updated
                    // question. The server message is shown as a toast whether the follow-up
                    // succeeded or not.
                    currentPage = 1;
                    action.requestAllQuestion(user, currentPage);
                    showLoading();
                }
                showToast((String) data.get("message"));
                break;
            case 19 :
                // 对某一条目进行评价
                if (code == 4900) {
                    questionListView.collapseGroup(groupPosition);
                    // After a successful rating, the question's mark is set to 1 locally and the
                    // list is redrawn without fetching it again.
                    questionList.get(groupPosition).setMark(1);
                    mAdapter.setQuestionList(questionList);
                    mAdapter.notifyDataSetChanged();
                }
                showToast((String) data.get("message"));
                break;
        }
    }

    @Override
    public void requestFail(Form form) {
        disLoading();
        questionListView.stopLoadMore();
        questionListView.stopRefresh();
        // A missing network connection is checked first, whatever the request type. A failed
        // type-16 request matches no branch, so its only effect is that loading and the list's
        // pull states stop.
        if (!VelritoSDKUtil.checkNetworkState(this)) {
            showAlertDialog();
            questionListView.setVisibility(View.GONE);
            noData.setVisibility(View.VISIBLE);
            noData.setText(getResString("eff_cs_question_error"));
            noData.setEnabled(true);
            isFail = true;
        } else if (form.getRequestType() == 15) {
            showToast(getResString("eff_cs_question_error"));
            questionListView.setVisibility(View.GONE);
            noData.setVisibility(View.VISIBLE);
            noData.setText(getResString("eff_cs_question_error"));
            noData.setEnabled(true);
            isFail = true;
        } else if (form.getRequestType() == 18) {
            showToast(getResString("eff_cs_response_fail"));
        } else if (form.getRequestType() == 19) {
            showToast(getResString("eff_cs_mark_fail"));
        }
    }

    @Override
    public void init() {
        super.init();
        questionListView
                .setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                    @Override
                    public boolean onGroupClick(ExpandableListView parent,
                                                View v, int groupPosition, long id) {
                        // Only one group stays open at a time: tapping a different group first
                        // collapses the one stored in groupPosition.
                        if (groupPosition != VelritoCsCaseActivity.this.groupPosition)
                            questionListView
                                    .collapseGroup(VelritoCsCaseActivity.this.groupPosition);
                        // A closed group is not opened here. Its details are requested, and the
                        // type-16 reply expands it. groupPosition is updated only when the request
                        // is actually sent.
                        if (!questionListView.isGroupExpanded(groupPosition)) {
                            if (!VelritoSDKUtil
                                    .checkNetworkState(VelritoCsCaseActivity.this)) {
                                showAlertDialog();
                            } else {
                                showLoading();
                                action.requestQuestionDetail(
                                        user,
                                        questionList.get(groupPosition)
                                                .getId());
                                VelritoCsCaseActivity.this.groupPosition = groupPosition;
                            }
                        } else {
                            questionListView.collapseGroup(groupPosition);
                        }
                        // Returning true consumes the click, so the list's own expand and collapse
                        // toggle does not also run.
                        return true;
                    }
                });

    }

    public void onClick(View v) {
        if (v == eff_back) {
            this.finish();
        } else if (v == noData) {
            if (isFail) {
                showLoading();
                // The retry asks for currentPage again instead of page 1, so it reloads the page
                // that was showing when the failure happened.
                action.requestAllQuestion(user, currentPage);
            } else {
                // Opens the online support screen with the same user and closes this one, so going
                // back does not return here.
                Intent intent = new Intent(this,
                        VelritoOnlineCSActivity.class);
                intent.putExtra("userinfo", user);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    public void setLandScape() {
        super.setLandScape();

        eff_layout_root.setBackground(ResLoader.getDrawable(this, "velrito_layout_bg_h"));
        this.su.setViewLayoutHeight(eff_title, 0.125f);

        this.su.setViewLayoutParams(eff_logo, 0.1828125f, 0.083333336f);

        this.su.setViewLayoutMagin(this.eff_logo, 0.020833334f,
                su.Top);
        this.su.setViewLayoutMagin(this.eff_back, 0.1f,
                su.Right);
        this.su.setViewLayoutMagin(this.eff_cs_case_text, 0.15277778f,
                su.Top);
        this.noData.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.036458336f * su.getScreenHeight());
        // In both orientations the list is given a height value of 1f; only its width value
        // differs.
        this.su.setViewLayoutParams(questionListView, 0.8125f, 1f);

    }

    @Override
    public void setVertical() {
        super.setVertical();
        eff_layout_root.setBackground(ResLoader.getDrawable(this, "velrito_layout_bg_s"));
        this.su.setViewLayoutHeight(eff_title, 0.09375f);
        this.su.setViewLayoutParams(eff_logo, 0.3888889f, 0.0578125f);

        this.su.setViewLayoutMagin(this.eff_logo, 0.015625f,
                su.Top);
        this.su.setViewLayoutMagin(this.eff_back, 0.055555556f,
                su.Right);
        this.su.setViewLayoutMagin(this.eff_cs_case_text, 0.125f,
                su.Top);
        // In portrait the no-data text size scales with screen width, while landscape uses screen
        // height.
        this.noData.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.036458336f * su.getScreenWidth());
        this.su.setViewLayoutParams(questionListView, 0.9444444f, 1f);

    }

    public VelritoCsCaseAtion getAction() {
        return action;
    }

    @Override
    public void onRefresh() {
        // A refresh always starts again from page 1, and that reply replaces the whole list.
        currentPage = 1;
        action.requestAllQuestion(user, currentPage);
        showLoading();
    }

    @Override
    public void onLoadMore() {
        // Load-more stops at the last page. Example: with total 3 and currentPage 3, only the "no
        // more" toast appears and no request is sent.
        if (currentPage >= total) {
            showToast(getResString("eff_cs_no_more"));
            questionListView.stopLoadMore();
        } else {
            ++currentPage;
            action.requestAllQuestion(user, currentPage);
            showLoading();
        }
    }

}
