/*
 * Fills a grid with one page of image resource ids from a shared list, the page number fixed at
 * construction.
 */
package com.lantavia.tmsdroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lantavia.tmsdroid.R;

import java.util.List;

/**
 * One page of head images: page p shows images 12p to 12p+11 of the list.
 */
public class ImageGridViewAdapter extends BaseAdapter {
	private static final int PAGE_SIZE = 12;

	private LayoutInflater inflater;
	private List<Integer> mImages;
	private int mPage;

	public ImageGridViewAdapter(Context context, List<Integer> images, int page) {
		this.inflater = LayoutInflater.from(context);
		this.mImages = images;
		this.mPage = page;
	}

	public void setData(List<Integer> images) {
		this.mImages = images;
	}

	@Override
	public int getCount() {
		// Items left after the earlier pages, capped at a page and floored at zero: with 30
		// images, page 2 gives min(12, 30 - 24) = 6, and page 3 gives max(0, -6) = 0.
		return Math.max(0, Math.min(PAGE_SIZE, mImages.size() - mPage * PAGE_SIZE));
	}

	@Override
	public Object getItem(int position) {
		return mImages.get(mPage * PAGE_SIZE + position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the image's index in the whole list, not in the page, so ids stay distinct
		// across pages.
		return mPage * PAGE_SIZE + position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without a parent; recycled views are reused and only the image is reset.
			convertView = inflater.inflate(R.layout.item_gridview, null);
		}
		ImageView iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
		iv_image.setImageResource((Integer) getItem(position));
		return convertView;
	}
}
