/*
 * Stacks header, content frame and footer vertically and moves the whole view with scrollTo: a
 * negative scrollY shows the header and a positive one the footer. onInterceptTouchEvent takes
 * over a vertical drag that passes the touch slop when the subclass says the content is at that
 * end. onTouchEvent then scrolls by half of the finger's travel and updates the label. On release
 * past the threshold, startRefreshing holds the tip open and calls the listener until
 * onRefreshComplete scrolls back to 0.
 */
package com.calnelor.android.pulltorefresh;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新/上拉加载：头部提示在内容上方、尾部提示在内容下方，都在可见范围之外；
 * 内容到顶后继续下拉（或到底后继续上拉）时整个控件滚动露出提示，拉过提示的高度松手即开始刷新，
 * 刷新期间提示一直显示，直到onRefreshComplete
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** 可以从哪一端拉 */
	public enum Mode {
		/**
		 * canPullStart and canPullEnd are the only checks made on the mode, apart from DISABLED in
		 * onTouchEvent.
		 */
		PULL_FROM_START, PULL_FROM_END, BOTH, DISABLED;

		boolean canPullStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean canPullEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public interface OnRefreshListener<V extends View> {
		/** 拉动松手（或setRefreshing）后开始刷新，用isHeaderShown区分是哪一端 */
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * These values index each LoadingLayout's labels array, so the three labels given at
	 * construction must come in the order pull, release, refreshing.
	 */
	private static final int PULL = 0, RELEASE = 1, REFRESHING = 2;

	/** 头部或尾部的提示：拉动中、松手即刷新、刷新中各一句，下面一行是上次更新时间 */
	static class LoadingLayout extends LinearLayout {
		/**
		 * This is the varargs array passed in, with no copy made; setLabel writes straight into
		 * it.
		 */
		private final CharSequence[] labels;
		private final TextView label;
		private final TextView lastUpdated;
		private int state;

		LoadingLayout(Context context, CharSequence... labels) {
			super(context);
			this.labels = labels;
			setOrientation(VERTICAL);
			setGravity(Gravity.CENTER);
			label = new TextView(context);
			label.setTextSize(15);
			label.setTextColor(0xff888888);
			addView(label);
			lastUpdated = new TextView(context);
			lastUpdated.setTextSize(12);
			lastUpdated.setTextColor(0xff888888);
			lastUpdated.setVisibility(GONE);
			addView(lastUpdated);
			setState(PULL);
		}

		/**
		 * state must be 0 to 2, or labels[state] throws.
		 */
		void setState(int state) {
			this.state = state;
			label.setText(labels[state]);
		}

		/**
		 * The current state is applied again so that a new label for the state on screen shows at
		 * once.
		 */
		void setLabel(int which, CharSequence text) {
			labels[which] = text;
			setState(state);
		}

		void setLastUpdatedLabel(CharSequence text) {
			lastUpdated.setText(text);
			// Empty text hides the line, so it takes no height until a time is set.
			lastUpdated.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
		}
	}

	/** 把提示文字交给选中的头部和/或尾部 */
	public static class LoadingLayoutProxy {
		/**
		 * Empty when neither end is chosen, so every setter does nothing.
		 */
		private final LoadingLayout[] layouts;

		LoadingLayoutProxy(LoadingLayout... layouts) {
			this.layouts = layouts;
		}

		public void setLastUpdatedLabel(CharSequence label) {
			for (LoadingLayout layout : layouts)
				layout.setLastUpdatedLabel(label);
		}

		public void setPullLabel(CharSequence label) {
			for (LoadingLayout layout : layouts)
				layout.setLabel(PULL, label);
		}

		public void setReleaseLabel(CharSequence label) {
			for (LoadingLayout layout : layouts)
				layout.setLabel(RELEASE, label);
		}
	}

	private final T mRefreshableView;
	private final LoadingLayout mHeader;
	private final LoadingLayout mFooter;
	/** 头部、尾部的高度，也是松手即刷新要拉过的距离 */
	private final int mLoadingHeight;
	private final int mTouchSlop;

	/**
	 * By default only a pull from the header refreshes.
	 */
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> mListener;
	/**
	 * While true, touches are not intercepted and scrollY stays at plus or minus mLoadingHeight.
	 */
	private boolean mRefreshing;
	private boolean mDragging;
	/**
	 * Which end the current drag or refresh belongs to; it decides the clamp direction and which
	 * layout's label changes.
	 */
	private boolean mFromStart;
	private float mDownX;
	/**
	 * Reset at the point where a drag is taken over, so the scroll is measured from there.
	 */
	private float mDownY;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// 60dp, e.g. 120px at density 2.
		mLoadingHeight = (int) (60 * getResources().getDisplayMetrics().density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Labels in PULL, RELEASE, REFRESHING order, to match the state constants.
		mHeader = new LoadingLayout(context, "下拉刷新", "松开立即刷新", "正在刷新...");
		mFooter = new LoadingLayout(context, "上拉加载更多", "松开加载更多", "正在加载...");
		mRefreshableView = createRefreshableView(context, attrs);
		FrameLayout frame = new FrameLayout(context);
		frame.addView(mRefreshableView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, mLoadingHeight));
		// Height 0 with weight 1 lets the content frame take all the height the header and footer
		// leave.
		addView(frame, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, mLoadingHeight));
		// 负的上下边距把头部、尾部放到可见范围之外，内容正好占满控件
		setPadding(0, -mLoadingHeight, 0, -mLoadingHeight);
	}

	/** 可刷新的内容，放在控件中间的FrameLayout里 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 内容已在顶端，可以下拉 */
	protected abstract boolean isReadyForPullStart();

	/** 内容已在末端，可以上拉 */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mListener = listener;
	}

	public LoadingLayoutProxy getLoadingLayoutProxy() {
		return getLoadingLayoutProxy(true, true);
	}

	public LoadingLayoutProxy getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
		if (includeStart && includeEnd)
			return new LoadingLayoutProxy(mHeader, mFooter);
		// Each call makes a new proxy over the chosen layouts; with both flags false it changes
		// nothing.
		return includeStart ? new LoadingLayoutProxy(mHeader) : includeEnd ? new LoadingLayoutProxy(mFooter) : new LoadingLayoutProxy();
	}

	/** 当前的刷新是否由头部（下拉）发起 */
	public boolean isHeaderShown() {
		// True only while the header refresh holds scrollY at -mLoadingHeight or while a pull from
		// the start is in progress; after onRefreshComplete, scrollY is 0 and this is false.
		return getScrollY() < 0;
	}

	/** 显示头部的刷新中提示并通知监听者刷新；没有动画，doScroll无所谓 */
	public void setRefreshing(boolean doScroll) {
		// Always refreshes from the header; a call during a refresh is ignored, so the listener is
		// not notified twice.
		if (!mRefreshing)
			startRefreshing(true);
	}

	/** 刷新结束：收起提示 */
	public void onRefreshComplete() {
		// Both layouts are reset so that neither keeps a RELEASE or REFRESHING label; this is also
		// the path taken when a pull is let go too early.
		mRefreshing = false;
		mHeader.setState(PULL);
		mFooter.setState(PULL);
		scrollTo(0, 0);
	}

	private void startRefreshing(boolean fromStart) {
		mRefreshing = true;
		(fromStart ? mHeader : mFooter).setState(REFRESHING);
		// The tip stays fully shown at exactly its own height, whatever the distance pulled.
		scrollTo(0, fromStart ? -mLoadingHeight : mLoadingHeight);
		// The listener is called synchronously, after the state and scroll are set.
		if (mListener != null)
			mListener.onRefresh(this);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// During a refresh the content keeps every touch, so a second pull cannot start.
		if (mRefreshing)
			return false;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			// Each new gesture starts out undecided.
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mDownY;
			// A drag is taken only when it is mostly vertical and past the slop: with slop 16, dy
			// 20 and dx 10 qualifies, while dy 20 and dx 25 does not.
			if (!mDragging && Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(ev.getX() - mDownX)) {
				if (dy > 0 && mMode.canPullStart() && isReadyForPullStart()) {
					mDragging = mFromStart = true;
				} else if (dy < 0 && mMode.canPullEnd() && isReadyForPullEnd()) {
					mDragging = true;
					mFromStart = false;
				}
				// mDownY moves to the current point even when no drag starts, so a later move is
				// measured from here, and a drag that does start scrolls from 0 without jumping by
				// the slop.
				mDownY = ev.getY();
			}
			break;
		}
		// Returning true takes the rest of the gesture from the content.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// An undragged touch that reaches here, because the content did not use it, still runs the
		// drag test; any mode but DISABLED returns true so later events of the gesture keep
		// arriving.
		if (!mDragging) {
			onInterceptTouchEvent(ev);
			return mMode != Mode.DISABLED;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// 控件只移动手指距离的一半
			int y = Math.round((mDownY - ev.getY()) / 2);
			// The clamp keeps a header drag from showing the footer: from the start, a finger
			// 300px below mDownY gives y = -150, and a finger above mDownY gives a positive y,
			// clamped to 0.
			y = mFromStart ? Math.min(0, y) : Math.max(0, y);
			scrollTo(0, y);
			(mFromStart ? mHeader : mFooter).setState(Math.abs(y) >= mLoadingHeight ? RELEASE : PULL);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			// Only an UP past the threshold refreshes; CANCEL or a short pull goes through
			// onRefreshComplete, which scrolls back and resets both labels.
			if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(getScrollY()) >= mLoadingHeight) {
				startRefreshing(mFromStart);
			} else {
				onRefreshComplete();
			}
			break;
		}
		return true;
	}
}
