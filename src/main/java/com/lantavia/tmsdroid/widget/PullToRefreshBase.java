/*
 * Base layout for a pull-to-refresh widget: a vertical LinearLayout whose one child is a view made
 * by the subclass. Every constructor goes through init, which makes that child, adds it filling
 * the layout and then sets the mode. The refresh listener, the mode and the refreshing flag are
 * plain fields with accessors. Subclasses tell through isReadyForPullDown and isReadyForPullUp
 * whether the child is at an end that can be pulled.
 */
package com.lantavia.tmsdroid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Holds a refreshable view and the pull-to-refresh state: the mode, the refresh listener and
 * whether a refresh is running. Subclasses make the refreshable view and say when it is at an
 * end that can be pulled.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	/**
	 * The default mode, used by every constructor that takes no mode.
	 */
	public static final int MODE_PULL_DOWN_TO_REFRESH = 1;

	public interface OnRefreshListener {
		/**
		 * @return true when the refresh was started, so the refreshing state shows.
		 */
		boolean onRefresh(int mode);
	}

	protected T refreshableView;
	/**
	 * Set again by init, since each constructor passes a mode through.
	 */
	private int mode = MODE_PULL_DOWN_TO_REFRESH;
	private boolean refreshing = false;
	private OnRefreshListener onRefreshListener;

	public PullToRefreshBase(Context context) {
		this(context, MODE_PULL_DOWN_TO_REFRESH);
	}

	public PullToRefreshBase(Context context, int mode) {
		super(context);
		init(context, null, mode);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, MODE_PULL_DOWN_TO_REFRESH);
	}

	private void init(Context context, AttributeSet attrs, int mode) {
		setOrientation(VERTICAL);
		// Called while the base constructor runs, before the subclass's own field initializers, so
		// an override must not rely on subclass fields.
		refreshableView = createRefreshableView(context, attrs);
		addRefreshableView(context, refreshableView);
		// Runs after the child exists, so an override of setMode may use refreshableView.
		setMode(mode);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected void addRefreshableView(Context context, T refreshableView) {
		// The child fills the layout in both directions.
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract boolean isReadyForPullDown();

	protected abstract boolean isReadyForPullUp();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public final OnRefreshListener getOnRefreshListener() {
		return onRefreshListener;
	}

	public final void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	/**
	 * The only place the refreshing flag is written.
	 */
	protected void setRefreshingInternal(boolean refreshing) {
		this.refreshing = refreshing;
	}
}
