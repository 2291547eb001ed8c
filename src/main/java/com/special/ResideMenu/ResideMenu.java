/*
 * Builds a full-screen menu overlay from a layout resource, puts it over an activity's content
 * view, and shows or hides it only by switching its visibility. Taps on the head image, the
 * setting row and the logout row all go to one optional OnMenuListener. openMenu and closeMenu
 * also report to that listener, so every callback is skipped while no listener is set. Menu items
 * are appended to a single column, and the order of addMenuItem calls fixes their positions in it.
 */
package com.special.ResideMenu;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantavia.tmsdroid.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Side menu lying over the activity's content, hidden until opened. It shows the user's head
 * image, name and group, the menu items, and the setting and logout entries. Nothing wires
 * swiping, so the scale, swipe and ignored-view settings are only kept.
 */
public class ResideMenu extends FrameLayout {
	public static final int DIRECTION_LEFT = 0;
	public static final int DIRECTION_RIGHT = 1;

	/**
	 * Callbacks the menu makes: openMenu and closeMenu fire after the visibility change, while the
	 * three click callbacks fire only on taps of their own views.
	 */
	public interface OnMenuListener {
		void openMenu();

		void closeMenu();

		void onSettingClicked();

		void onLogoutClicked();

		void onTitleImageClicked();
	}

	private ImageView iv_titleImage;
	private TextView tv_userName;
	private TextView tv_company;
	private LinearLayout layout_menu;
	private OnMenuListener menuListener;
	private float scaleValue = 0.5f;
	private List<Integer> disabledSwipeDirections = new ArrayList<Integer>();
	private List<View> ignoredViews = new ArrayList<View>();

	/**
	 * Inflates the menu layout into this view, so every findViewById below must come after the
	 * inflate. Each looked-up id must exist in that layout, or the cast or the setOnClickListener
	 * call throws. The menu starts GONE, so it takes no space and gets no touches until openMenu.
	 */
	public ResideMenu(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.residemenu, this);
		iv_titleImage = (ImageView) findViewById(R.id.imageView_titleImage);
		tv_userName = (TextView) findViewById(R.id.tv_user_name);
		tv_company = (TextView) findViewById(R.id.tv_menu_company);
		layout_menu = (LinearLayout) findViewById(R.id.layout_left_menu);
		iv_titleImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener can be set after construction or never, so each click reads the
				// field at tap time and does nothing while it is null.
				if (menuListener != null) {
					menuListener.onTitleImageClicked();
				}
			}
		});
		findViewById(R.id.layout_setting).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (menuListener != null) {
					menuListener.onSettingClicked();
				}
			}
		});
		findViewById(R.id.layout_logout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (menuListener != null) {
					menuListener.onLogoutClicked();
				}
			}
		});
		// a tap beside the entries closes the menu
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeMenu();
			}
		});
		setVisibility(View.GONE);
	}

	/**
	 * Adds the menu as the last child of the activity's content frame, sized to match it, so it is
	 * drawn above the views already there.
	 */
	public void attachToActivity(Activity activity) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenuListener(OnMenuListener listener) {
		menuListener = listener;
	}

	public void setBackground(int resId) {
		setBackgroundResource(resId);
	}

	public void setScaleValue(float scaleValue) {
		this.scaleValue = scaleValue;
	}

	/**
	 * Nothing checks for duplicates, so adding the same direction twice stores it twice.
	 */
	public void setSwipeDirectionDisable(int direction) {
		disabledSwipeDirections.add(direction);
	}

	public void addIgnoredView(View v) {
		ignoredViews.add(v);
	}

	/**
	 * Removes one occurrence, matched by equals; a view that is not in the list is left alone
	 * without error.
	 */
	public void removeIgnoredView(View v) {
		ignoredViews.remove(v);
	}

	public void clearIgnoredViewList() {
		ignoredViews.clear();
	}

	/**
	 * The menu has one column, so items of either direction go in it.
	 */
	public void addMenuItem(ResideMenuItem item, int direction) {
		// Each item is appended at the end of the column, so the second item added becomes child
		// 1.
		layout_menu.addView(item);
	}

	public void setUserAndCompany(String userName, String company) {
		tv_userName.setText(userName);
		tv_company.setText(company);
	}

	public void setHeadImageResource(int resId) {
		iv_titleImage.setImageResource(resId);
	}

	/**
	 * direction is not read. bringToFront makes the menu the last child of its parent, so it draws
	 * over content views added after attachToActivity.
	 */
	public void openMenu(int direction) {
		setVisibility(View.VISIBLE);
		bringToFront();
		if (menuListener != null) {
			menuListener.openMenu();
		}
	}

	/**
	 * Runs also for a tap on the menu background, so the listener's closeMenu fires for that tap.
	 * It fires even when the menu was already hidden.
	 */
	public void closeMenu() {
		setVisibility(View.GONE);
		if (menuListener != null) {
			menuListener.closeMenu();
		}
	}
}
