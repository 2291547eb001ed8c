/*
 * Builds the three-page guide shown on first install. The pages are inflated here and handed to a
 * ViewPager through HeadImageViewPageAdapter. Only the last page's confirm button leads on. It
 * clears the first-install flag, then replaces this fragment in the activity's main_fragment
 * container with a new LoginFragment under the tag "fragment". The flag is what keeps the guide
 * from being shown again, so the order of the two steps matters little, but both must run.
 */
package com.lantavia.tmsdroid.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lantavia.tmsdroid.R;
import com.lantavia.tmsdroid.adapter.HeadImageViewPageAdapter;
import com.esayit.tmsdroid.Persist.SharedPreferenceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * First-install guide: three pages; the button on the last one leads to the login screen, and
 * the guide does not come again.
 */
public class GuideFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View parentView = inflater.inflate(R.layout.layout_guide, container, false);

		List<View> pages = new ArrayList<View>();
		// Inflated without a parent because the pager adapter adds each page to its container
		// itself.
		pages.add(inflater.inflate(R.layout.view_01, null));
		pages.add(inflater.inflate(R.layout.view_02, null));
		// Kept in a variable so its confirm button can be wired below.
		View lastPage = inflater.inflate(R.layout.view_03, null);
		pages.add(lastPage);

		ViewPager viewPager = (ViewPager) parentView.findViewById(R.id.myviewpager);
		viewPager.setAdapter(new HeadImageViewPageAdapter(getActivity(), pages));

		lastPage.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stored with commit, so the flag is saved before the login screen appears.
				SharedPreferenceManager.setFirstInstallFlag(getActivity(), false);
				// The host layout must have a main_fragment container for this replace to work.
				getFragmentManager().beginTransaction()
						.replace(R.id.main_fragment, new LoginFragment(), "fragment")
						.commit();
			}
		});
		return parentView;
	}
}
