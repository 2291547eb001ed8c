/*
 * Inflates the item layout into this row and fills its icon and title once, at construction. It
 * keeps the count view so the badge can be shown, hidden and set later.
 */
package com.special.ResideMenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantavia.tmsdroid.R;

/**
 * One entry of the side menu: an icon, a title and a count badge.
 */
public class ResideMenuItem extends LinearLayout {
	private TextView tv_count;

	public ResideMenuItem(Context context, int icon, String title) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.residemenu_item, this);
		((ImageView) findViewById(R.id.iv_icon)).setImageResource(icon);
		((TextView) findViewById(R.id.tv_title)).setText(title);
		tv_count = (TextView) findViewById(R.id.tv_count);
	}

	public void setCountVisible(boolean visible) {
		// GONE rather than INVISIBLE, so a hidden badge takes no room in the row.
		tv_count.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Changes only the text, not the visibility, so setCountVisible(true) is still needed for the
	 * badge to show.
	 */
	public void setCount(int count) {
		tv_count.setText(String.valueOf(count));
	}
}
