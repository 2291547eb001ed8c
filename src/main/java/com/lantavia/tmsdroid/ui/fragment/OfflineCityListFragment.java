/*
 * Lists offline-map cities in an expandable list with two groups, hot cities and the whole
 * country, and reports taps on cities still to download to a listener. refresh fills the shared
 * mData list from a map keyed by the group names. The adapter built in findView holds that same
 * list, so data passed in before the view exists still shows once it is created.
 */
package com.lantavia.tmsdroid.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.lantavia.tmsdroid.R;
import com.lantavia.tmsdroid.adapter.OfflineMapCityListAdapter;
import com.lantavia.tmsdroid.data.OfflineMapCityBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OfflineCityListFragment extends Fragment {

    private View m_currentView;
    private ExpandableListView lv_citys;
    /**
     * Group order follows mGroupStrs: index 0 holds hot cities and index 1 holds all cities.
     */
    private List<List<OfflineMapCityBean> > mData = new ArrayList<List<OfflineMapCityBean>>();
    private OfflineMapCityListAdapter adapter;

    private OnCityClickedListener mCityClickedListener = null;
    public interface OnCityClickedListener {
        void onCityClicked(int cityId);
    }

    private ExpandableListView.OnChildClickListener mListChildListener = new ExpandableListView.OnChildClickListener(){
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            OfflineMapCityBean item = adapter.getChild(groupPosition, childPosition);
            Log.i("on child click", item.getCityName() );
            // Only a leaf city whose progress is not 100 reaches the listener; cities with
            // sub-cities, or ones at 100, do nothing. Returning true marks the click as handled.
            if (!item.hasChildCitys()) {
                if (item.getProgress() != 100 && mCityClickedListener != null) {
                    mCityClickedListener.onCityClicked(item.getCityCode());
                }
            }
            return true;
        }
    };

    public void setOnCityClickedListener( OnCityClickedListener listener ) {
        mCityClickedListener = listener;
    }

    private String[] mGroupStrs = {"热门城市", "全国"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        m_currentView = inflater.inflate(R.layout.fragment_citylist, container, false);
        findView();
        return m_currentView;
    }

    private void findView() {
        lv_citys = (ExpandableListView) m_currentView.findViewById(R.id.lv_allCitys);
        lv_citys.setDescendantFocusability(ExpandableListView.FOCUS_AFTER_DESCENDANTS);
        lv_citys.setOnChildClickListener(mListChildListener);
        adapter = new OfflineMapCityListAdapter(m_currentView.getContext(), mData, mGroupStrs);
        lv_citys.setAdapter(adapter);
        lv_citys.setGroupIndicator(null);
        // Expands every group so both lists show without a tap.
        for (int i = 0; i < adapter.getGroupCount(); i++){
            lv_citys.expandGroup(i);
        }
    }

    public void refresh( HashMap<String, List<OfflineMapCityBean>> citys ) {
        mData.clear();
        // Looks up the groups by the same strings as mGroupStrs; a missing key puts null into
        // mData.
        mData.add(citys.get("热门城市"));
        mData.add(citys.get("全国"));
        // Before onCreateView there is no adapter, so only mData is updated here.
        if(m_currentView != null) {
            adapter.setData(mData);
            adapter.notifyDataSetChanged();
        }
    }
}
