/*
 * Adds list behaviour to PullToRefreshBase for any AbsListView. It wraps the list in a FrameLayout
 * that can also hold an empty view, and tells the base when a pull may start at the top or bottom.
 * In mode 4 the class is the list's scroll listener: it tracks the bottom visible position, asks
 * for more data when scrolling reaches the end, and forwards each event to the user's
 * PullToRefreshOnScrollListener. In every other mode that user listener is attached to the list
 * directly. lastSavedBottomVisibleItem makes the end of the same data trigger only one load.
 */
package com.lantavia.tmsdroid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * android.widget 中包含了许多列表类型的 view, such as {@link ListView}, {@link GridView}.
 * @param <T>
 */
public abstract class PullToRefreshAbsListViewBase<T extends AbsListView> extends
PullToRefreshBase<T> implements AbsListView.OnScrollListener {

    /**
     * Bottom position that last triggered an auto load; -1 means none has, so the next arrival at
     * the end can fire.
     */
    private int lastSavedBottomVisibleItem = -1;
    /**
     * One past the last visible position, as computed in onScroll.
     */
    private int bottomVisibleItem;
    private int mtotalItemCount;
    /**
     * How many items before the end the auto load fires; zero means only at the very end.
     */
    private final int ADVANCE_COUNT = 0;
    private PullToRefreshAbsListViewBase.PullToRefreshOnScrollListener pullToRefreshOnScrollListener;

    private View emptyView;
    /**
     * Created in addRefreshableView and holds both the list and any empty view.
     */
    private FrameLayout refreshableViewHolder;

    public PullToRefreshAbsListViewBase(Context context) {
        super(context);
    }

    public PullToRefreshAbsListViewBase(Context context, int mode) {
        super(context, mode);
    }

    public PullToRefreshAbsListViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Called only while this object is the list's scroll listener, which setMode arranges for mode
     * 4. With first 10, 5 visible and 15 total, bottomVisibleItem is 15 and equals the total.
     */
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        mtotalItemCount = totalItemCount;
        bottomVisibleItem = firstVisibleItem + visibleItemCount;

        if (null != pullToRefreshOnScrollListener) {
            pullToRefreshOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    public void onScrollStateChanged(final AbsListView view, int scrollState) {

        // 触发自动加载更多 (mode 4: auto refresh at the footer).
        if (getMode() == 4 && bottomVisibleItem == mtotalItemCount + ADVANCE_COUNT
                && lastSavedBottomVisibleItem != bottomVisibleItem && null != getOnRefreshListener()) {
            // Saving the bottom stops later state changes at the same spot from firing again.
            // After a load grows the list from 15 to 30 items, reaching bottom 30 differs from the
            // saved 15, so it fires again.
            lastSavedBottomVisibleItem = bottomVisibleItem;
            // The refreshing state is shown only when the listener accepts the request by
            // returning true.
            if (getOnRefreshListener().onRefresh(4)) {
                setRefreshingInternal(true);
            }
        }

        if (null != pullToRefreshOnScrollListener) {
            pullToRefreshOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    /**
     * True clears the saved position so reaching the end can fire again; false stores the current
     * item count as if it had already fired, so the end of the present data triggers nothing. With
     * no adapter, false changes nothing.
     */
    public void setCurrentBottomAutoRefreshAble(boolean currentBottomAutoRefreshAble) {
        if (currentBottomAutoRefreshAble) {
            lastSavedBottomVisibleItem = -1;
        } else {
            if (this.refreshableView.getAdapter() != null) {
                lastSavedBottomVisibleItem = ADVANCE_COUNT + this.refreshableView.getAdapter().getCount();
            }
        }
    }

    public void setBackToTopView(ImageView mTopImageView) {
        mTopImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Jumps to the first item for ListView or GridView; other list types ignore the
                // tap.
                if (refreshableView instanceof ListView)
                    ((ListView) refreshableView).setSelection(0);
                else if (refreshableView instanceof GridView)
                    ((GridView) refreshableView).setSelection(0);
            }
        });
    }

    /**
     * 设置空列表提示View.
     *
     * @param newEmptyView
     */
    public final void setEmptyView(View newEmptyView) {
        // The old empty view is taken out of the holder before the new one goes in.
        if (null != emptyView) {
            refreshableViewHolder.removeView(emptyView);
        }

        if (null != newEmptyView) {
            // A view can have only one parent, and addView throws if it already has one, so it is
            // detached first.
            ViewParent newEmptyViewParent = newEmptyView.getParent();
            if (null != newEmptyViewParent && newEmptyViewParent instanceof ViewGroup) {
                ((ViewGroup) newEmptyViewParent).removeView(newEmptyView);
            }

            refreshableViewHolder.addView(newEmptyView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        emptyView = newEmptyView;

        // The list is told about the new view, or null, through the accessor's internal setter if
        // it implements it, otherwise through AbsListView.setEmptyView.
        if (this.refreshableView instanceof EmptyViewMethodAccessor) {
            ((EmptyViewMethodAccessor) this.refreshableView).setEmptyViewInternal(newEmptyView);
        } else {
            this.refreshableView.setEmptyView(newEmptyView);
        }
    }

    /**
     * 获取这个ListView对象的监听
     *
     * @return PullToRefreshOnScrollListener ，可能会为空 .
     */
    public final PullToRefreshOnScrollListener getOnScrollListener() {
        return pullToRefreshOnScrollListener;
    }

    /**
     * 设置滑动监听事件
     *
     * @param listener
     */
    public final void setOnScrollListener(PullToRefreshOnScrollListener listener) {
        pullToRefreshOnScrollListener = listener;

        // In mode 4 this object stays the list's listener and forwards events, so the user
        // listener is not attached directly.
        if (getMode() != 4) {
            this.refreshableView.setOnScrollListener(pullToRefreshOnScrollListener);
        }
    }

    @Override
    public abstract ContextMenu.ContextMenuInfo getContextMenuInfo();

    @Override
    protected void addRefreshableView(Context context, T refreshableView) {
        this.refreshableViewHolder = new FrameLayout(context);
        this.refreshableViewHolder.addView(refreshableView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        addView(this.refreshableViewHolder, new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
    }

    @Override
    protected boolean isReadyForPullDown() {
        return isFirstItemVisible();
    }

    @Override
    protected boolean isReadyForPullUp() {
        return isLastItemVisible();
    }

    /**
     * An empty list counts as being at the top; otherwise position 0 must be shown with its
     * child's top not above the list's top.
     */
    private boolean isFirstItemVisible() {
        if (this.refreshableView.getCount() == 0) {
            return true;
        } else {
            if (this.refreshableView.getFirstVisiblePosition() == 0) {
                final View firstVisibleChild = this.refreshableView.getChildAt(0);
                if (firstVisibleChild != null) {
                    return firstVisibleChild.getTop() >= this.refreshableView.getTop();
                }
            }
        }

        return false;
    }

    /**
     * An empty list counts as being at the bottom; otherwise the last item must be shown with its
     * child's bottom not below the list's bottom.
     */
    private boolean isLastItemVisible() {
        final int count = this.refreshableView.getCount();
        final int lastVisiblePosition = this.refreshableView.getLastVisiblePosition();

        if (count == 0) {
            return true;
        } else {
            if (lastVisiblePosition == count - 1) {
                final int childIndex = lastVisiblePosition - this.refreshableView.getFirstVisiblePosition();
                final View lastVisibleChild = this.refreshableView.getChildAt(childIndex);
                if (lastVisibleChild != null) {
                    return lastVisibleChild.getBottom() <= this.refreshableView.getBottom();
                }
            }
        }

        return false;
    }

    @Override
    public void setMode(int mode) {
        super.setMode(mode);

        switch (mode) {
            case 4:
                this.refreshableView.setOnScrollListener(this);
                break;

            default:
                this.refreshableView.setOnScrollListener(pullToRefreshOnScrollListener);
                break;
        }
    }

    /**
     * Marker type so callers pass a listener meant for this view.
     */
    public interface PullToRefreshOnScrollListener extends AbsListView.OnScrollListener {
    }
}
