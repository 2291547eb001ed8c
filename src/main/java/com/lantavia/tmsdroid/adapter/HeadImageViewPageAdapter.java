/*
 * Pages a ViewPager through a fixed list of views supplied by the caller. Each page's key object
 * is the view itself, so instantiateItem adds the view to the container and destroyItem removes
 * it.
 */
package com.lantavia.tmsdroid.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of a ViewPager, one given view each.
 */
public class HeadImageViewPageAdapter extends PagerAdapter {
	private Context context;
	private List<? extends View> mViews;

	public HeadImageViewPageAdapter(Context context, List<? extends View> views) {
		this.context = context;
		this.mViews = views;
	}

	@Override
	public int getCount() {
		// The page count follows the list size, so the list should not change size while the pager
		// uses it.
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view as the key, so identity comparison is enough here.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A view can have only one parent, so it must not already sit in another container.
		container.addView(mViews.get(position));
		return mViews.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
