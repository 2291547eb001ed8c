/*
 * Pull-to-refresh widget whose child is a ListView subclass, InternalListView. The outer view's
 * getContextMenuInfo returns the list's own menu info, so a context menu opened on a row reports
 * that row.
 */
package com.lantavia.tmsdroid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ListView;

/**
 * Pull-to-refresh around a ListView.
 */
public class PullToRefreshListView extends PullToRefreshAbsListViewBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// attrs from the layout go to the list as well, so list attributes set on this widget
		// reach the ListView.
		return new InternalListView(context, attrs);
	}

	@Override
	public ContextMenu.ContextMenuInfo getContextMenuInfo() {
		// The cast holds because createRefreshableView always makes an InternalListView.
		return ((InternalListView) refreshableView).getContextMenuInfo();
	}

	/**
	 * Makes ListView's protected getContextMenuInfo public so the outer class can call it, and
	 * gives EmptyViewMethodAccessor direct access to ListView's setEmptyView.
	 */
	private static class InternalListView extends ListView implements EmptyViewMethodAccessor {

		InternalListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public ContextMenu.ContextMenuInfo getContextMenuInfo() {
			return super.getContextMenuInfo();
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			// Calls ListView's setEmptyView directly, skipping any override of setEmptyView in a
			// subclass.
			super.setEmptyView(emptyView);
		}
	}
}
