/*
 * ExpandableListView with pull-to-refresh at the top and pull- or tap-to-load-more at the bottom.
 * dispatchTouchEvent tracks vertical drags: dragging down at the first item grows a header, and
 * dragging up at the last item adds to footerPull. On release, a pull beyond pullDelta starts a
 * refresh or a load and calls the IXListViewListener. The owner must call stopRefresh and
 * stopLoadMore when its work is done, because pullRefreshing and pullLoading block any new start
 * until then.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 可下拉刷新、上拉加载更多的ExpandableListView
 */
public class VelritoXExpandableListView extends ExpandableListView {

	// 拉动的阻尼
	private static final float OFFSET_RADIO = 1.8f;

	/**
	 * Raw Y of the previous touch event, or -1 when no gesture is in progress.
	 */
	private float lastY = -1;
	// 触发刷新/加载的拉动距离
	private int pullDelta;
	private IXListViewListener listener;

	// 头部：下拉刷新
	private LinearLayout headerContent;
	private ProgressBar headerProgress;
	private TextView headerText;
	private boolean enablePullRefresh = true;
	private boolean pullRefreshing = false;

	// 底部：加载更多
	private LinearLayout footerContent;
	private ProgressBar footerProgress;
	private TextView footerText;
	/**
	 * Upward drag at the bottom gathered during the current gesture and reset to 0 on release;
	 * unlike the header, it does not resize any view.
	 */
	private float footerPull;
	private boolean enablePullLoad;
	private boolean pullLoading = false;

	public VelritoXExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 60 dp in pixels, for example 180 px at density 3; it is the pull needed to trigger and
		// also the footer height.
		pullDelta = (int) (60 * getResources().getDisplayMetrics().density);

		LinearLayout header = new LinearLayout(context);
		headerContent = newIndicator(context);
		headerProgress = (ProgressBar) headerContent.getChildAt(0);
		headerText = (TextView) headerContent.getChildAt(1);
		headerText.setText(getResString("velrito_xlistview_header_hint"));
		// Header content starts at height 0, so it stays hidden until pulled.
		header.addView(headerContent, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header);

		LinearLayout footer = new LinearLayout(context);
		footerContent = newIndicator(context);
		footerProgress = (ProgressBar) footerContent.getChildAt(0);
		footerText = (TextView) footerContent.getChildAt(1);
		footerText.setText(getResString("velrito_xlistview_footer_hint"));
		// Footer stays hidden until setPullLoadEnable(true), which also makes its tap work.
		footerContent.setVisibility(View.GONE);
		footerContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		footer.addView(footerContent, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, pullDelta));
		addFooterView(footer);
	}

	private LinearLayout newIndicator(Context context) {
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER);
		ProgressBar progress = new ProgressBar(context, null,
				android.R.attr.progressBarStyleSmall);
		progress.setVisibility(View.GONE);
		layout.addView(progress);
		layout.addView(new TextView(context));
		return layout;
	}

	public void setPullRefreshEnable(boolean enable) {
		enablePullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		enablePullLoad = enable;
		footerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void stopRefresh() {
		if (pullRefreshing) {
			pullRefreshing = false;
			headerProgress.setVisibility(View.GONE);
			headerText.setText(getResString("velrito_xlistview_header_hint"));
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (pullLoading) {
			pullLoading = false;
			footerProgress.setVisibility(View.GONE);
			footerText.setText(getResString("velrito_xlistview_footer_hint"));
		}
	}

	private void startRefresh() {
		pullRefreshing = true;
		setHeaderHeight(pullDelta);
		headerProgress.setVisibility(View.VISIBLE);
		headerText.setText(getResString("velrito_xlistview_loading"));
		if (listener != null) {
			listener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Does nothing while disabled or already loading, so a tap and a pull cannot start two
		// loads.
		if (!enablePullLoad || pullLoading) {
			return;
		}
		pullLoading = true;
		footerProgress.setVisibility(View.VISIBLE);
		footerText.setText(getResString("velrito_xlistview_loading"));
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	private int getHeaderHeight() {
		return headerContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = headerContent.getLayoutParams();
		// Negative heights clamp to 0, so an upward drag can shrink the header but never below
		// hidden.
		lp.height = height > 0 ? height : 0;
		headerContent.setLayoutParams(lp);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A MOVE with no DOWN before it starts from the current point, giving a zero delta.
			if (lastY == -1) {
				lastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// Once the header is showing, upward moves also count and shrink it. Drag is divided
			// by 1.8: a 90 px move changes the header by 50 px, so with pullDelta 180 px it takes
			// over 324 px of finger travel to show the ready text.
			if (enablePullRefresh && !pullRefreshing
					&& getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				// 在顶部下拉，拉出头部
				setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RADIO));
				headerText.setText(getResString(getHeaderHeight() > pullDelta
						? "velrito_xlistview_header_ready"
						: "velrito_xlistview_header_hint"));
			} else if (enablePullLoad && !pullLoading
					&& getLastVisiblePosition() == getCount() - 1
					&& (footerPull > 0 || deltaY < 0)) {
				// 在底部上拉
				footerPull -= deltaY / OFFSET_RADIO;
				footerText.setText(getResString(footerPull > pullDelta
						? "velrito_xlistview_footer_ready"
						: "velrito_xlistview_footer_hint"));
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			// While a refresh runs this is skipped, so the header stays open; otherwise a header
			// past pullDelta starts a refresh and stays at pullDelta height, and a shorter one
			// collapses.
			if (!pullRefreshing) {
				if (getHeaderHeight() > pullDelta) {
					startRefresh();
				} else {
					setHeaderHeight(0);
					headerText.setText(getResString("velrito_xlistview_header_hint"));
				}
			}
			// footerPull is cleared on every release, so each gesture measures its own pull from
			// zero.
			if (footerPull > pullDelta) {
				startLoadMore();
			} else if (!pullLoading) {
				footerText.setText(getResString("velrito_xlistview_footer_hint"));
			}
			footerPull = 0;
			break;
		}
		// The event still goes to the list, so normal scrolling continues along with the pull
		// tracking.
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Looked up by name on every call; an unknown name makes getString throw.
	 */
	private String getResString(String name) {
		return getContext().getString(getResources().getIdentifier(name,
				"string", getContext().getPackageName()));
	}

	/**
	 * 刷新、加载更多的回调
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

}
