/*
 * Puts a ListView into PullToRefreshBase and answers its two edge checks from the visible
 * children. It is ready at the start when position 0's top has reached the top padding, and at the
 * end when the last row's bottom lies within the bottom padding. setAdapter and setEmptyView go to
 * the inner list, whose own setEmptyView first places an orphan empty view in the frame beside it.
 */
package com.calnelor.android.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可下拉刷新、上拉加载的ListView
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 布局里写在本控件上的列表属性（分隔线等）交给里面的ListView */
	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView list = new InternalListView(context, attrs);
		// 与本控件不同的id，保存、恢复状态时两者才不会混淆
		list.setId(android.R.id.list);
		// 第0行是一个不可点的空头部，列表的内容从第1行开始（刷新后setSelection(1)回到第一条）
		list.addHeaderView(new View(context), null, false);
		// Because of the blank header, position 0 is always that header, even with an empty
		// adapter.
		return list;
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView list = getRefreshableView();
		// A list with no child views counts as ready at both ends, so it can be pulled either way.
		return list.getChildCount() == 0
				|| list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView list = getRefreshableView();
		int last = list.getChildCount() - 1;
		// getCount includes the blank header, so 3 items give a count of 4, and the list is at its
		// end when position 3 is the last one visible.
		return last < 0 || list.getLastVisiblePosition() == list.getCount() - 1
				&& list.getChildAt(last).getBottom() <= list.getHeight() - list.getPaddingBottom();
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setEmptyView(View emptyView) {
		getRefreshableView().setEmptyView(emptyView);
	}

	/** 空视图还没有父控件时，放进列表所在的FrameLayout，列表为空时才显示得出来 */
	static class InternalListView extends ListView {

		InternalListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setEmptyView(View emptyView) {
			// A view already in a layout keeps its place; getParent() is the FrameLayout that
			// PullToRefreshBase's constructor made, so the cast holds for any call after
			// construction.
			if (emptyView.getParent() == null)
				((ViewGroup) getParent()).addView(emptyView, new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			super.setEmptyView(emptyView);
		}
	}
}
