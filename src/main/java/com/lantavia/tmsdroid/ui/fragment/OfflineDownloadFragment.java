/*
 * Shows offline map cities in an expandable list with two groups, those still downloading and
 * those finished, plus download-all, pause-all and refresh buttons. Callers push data through
 * refreshUI, which refills the shared mData list that the adapter reads. The adapter is built
 * lazily, by findView when the view is created or by refreshUI. setDownloadListener must be called
 * before the view is created: the listener reaches the adapter only when findView constructs it,
 * and the bulk buttons call it directly.
 */
package com.lantavia.tmsdroid.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.lantavia.tmsdroid.R;
import com.lantavia.tmsdroid.ShowToast;
import com.lantavia.tmsdroid.adapter.OfflineMapDownloadListAdapter;
import com.lantavia.tmsdroid.data.OfflineMapCityBean;

import java.util.ArrayList;
import java.util.List;

public class OfflineDownloadFragment extends Fragment implements View.OnClickListener{

	private LinearLayout linear_downloadAll;
	private LinearLayout linear_pauseAll;
	private LinearLayout linear_updateAll;
	private ExpandableListView lv_downloadCitys;
	private OfflineMapDownloadListAdapter adapter;
	private OfflineMapDownloadListAdapter.DownloadItemClickedListener mListener=null;
	/**
	 * The outer list holds group 0, the downloading cities, then group 1, the downloaded cities,
	 * in the order of mGroupStrs. The list object itself is kept and refilled, so an adapter built
	 * from it sees later changes.
	 */
	private List<List<OfflineMapCityBean>> mData = new ArrayList<List<OfflineMapCityBean>>();
	/**
	 * Group titles, "downloading" and "download finished"; their order must match the order in
	 * which refreshUI adds lists to mData.
	 */
	private String[] mGroupStrs = {"正在下载", "下载完成"};
	private OfflineCityListFragment.OnCityClickedListener mCityClickedListener = null;
	private View m_currentView;
	



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		m_currentView = inflater.inflate(R.layout.fragment_downloadmanager, container, false);
		findView();
		// Runs after findView has made sure an adapter exists, so every group opens fully when the
		// view first appears.
		for(int i=0;i<adapter.getGroupCount();i++) {
			lv_downloadCitys.expandGroup(i);	
		}
		return m_currentView;
	}
	
	private void findView()
	{
		linear_downloadAll = (LinearLayout)m_currentView.findViewById(R.id.linear_alldownload);
		linear_pauseAll = (LinearLayout)m_currentView.findViewById(R.id.linear_allpause);
		linear_updateAll = (LinearLayout)m_currentView.findViewById(R.id.linear_refresh);
		
		linear_downloadAll.setOnClickListener(this);
		linear_pauseAll.setOnClickListener(this);
		linear_updateAll.setOnClickListener(this);
		

		
		lv_downloadCitys = (ExpandableListView)m_currentView.findViewById(R.id.lv_downloadCitys);
		// The list takes focus only when no descendant wants it, so focusable controls inside rows
		// can still get focus and clicks.
		lv_downloadCitys.setDescendantFocusability(ExpandableListView.FOCUS_AFTER_DESCENDANTS);
		lv_downloadCitys.setOnChildClickListener(mListChildListener);
		// An adapter kept from an earlier view of this fragment is reused, and only the first
		// build receives mListener.
		if(adapter==null){
			adapter = new OfflineMapDownloadListAdapter(m_currentView.getContext(), mData, mGroupStrs);
			adapter.setDownloadItemClickListener(mListener);
		}
		lv_downloadCitys.setAdapter(adapter);
		lv_downloadCitys.setGroupIndicator(null);
	}
	

	
	public void setDownloadListener(OfflineMapDownloadListAdapter.DownloadItemClickedListener listener){
		mListener = listener;
	}
	
	private ExpandableListView.OnChildClickListener mListChildListener = new ExpandableListView.OnChildClickListener() {

        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

            // Returning true marks the child click as handled, so the list takes no default action
            // for it.
            return true;
        }
    };

	@Override
	public void onClick(View v) {
		if(v==linear_downloadAll){
			// Bulk actions cover only group 0, the cities still downloading, and resume each one
			// by its city code; finished cities are left alone.
			for (OfflineMapCityBean city : mData.get(0)) {
				mListener.onContiune(city.getCityCode());
			}
    	}else if(v==linear_pauseAll){
			for (OfflineMapCityBean city : mData.get(0)) {
				mListener.onPauseClicked(city.getCityCode());
			}
    	}else if(v==linear_updateAll){
    		// Refresh only shows an "already up to date" toast and sends no request.
    		ShowToast.ShowShortToast(m_currentView.getContext(), "已经是最新");
    	}
	}
	
	
	public void refreshUI(List<OfflineMapCityBean> downloading, List<OfflineMapCityBean> downloaded){
		// Clears and refills rather than replacing mData, so the reference shared with the adapter
		// stays valid. Before the view exists only the data changes, and onCreateView later shows
		// it.
		mData.clear();
		mData.add(downloading);
		mData.add(downloaded);
		if(m_currentView!=null){
			if(adapter==null){
				adapter = new OfflineMapDownloadListAdapter(m_currentView.getContext(), mData, mGroupStrs);
			}
			adapter.setData(mData);
			adapter.notifyDataSetChanged();
			lv_downloadCitys.refreshDrawableState();
		}
	}

}
