/*
 * Gives a list view a second, internal setter for its empty-state view.
 */
package com.lantavia.tmsdroid.widget;

import android.view.View;

public interface EmptyViewMethodAccessor {

	public void setEmptyViewInternal(View emptyView);

	public void setEmptyView(View emptyView);
}
