/*
 * Runs the offline-map screen over one MKOfflineMap, created and given this activity as its
 * listener in onCreate and destroyed in onDestroy. The two fragment fields are built once and
 * swapped into one frame by switchTab, so each keeps its listeners and data across tab changes.
 * Clicks in either fragment become start, pause or remove calls on the service, each followed by
 * refreshDownloadList. Download-update events from the service trigger the same refresh, so
 * progress shows without user action.
 */
package com.lantavia.tmsdroid;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.lantavia.tmsdroid.adapter.OfflineMapDownloadListAdapter;
import com.lantavia.tmsdroid.data.OfflineMapCityBean;
import com.lantavia.tmsdroid.ui.fragment.OfflineCityListFragment;
import com.lantavia.tmsdroid.ui.fragment.OfflineDownloadFragment;
import com.lantavia.tmsdroid.util.OfflineMapUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Offline maps: a download tab (downloading and finished cities) and a city-list tab (hot cities
 * and the whole country) over the map SDK's offline service.
 */
public class OfflineMapActivity_new extends Activity implements MKOfflineMapListener {

	/**
	 * Null until onCreate, so the fragment callbacks below, which use it, only work after onCreate
	 * has run.
	 */
	private MKOfflineMap mOffline = null;
	private OfflineDownloadFragment downloadFragment = new OfflineDownloadFragment();
	private OfflineCityListFragment cityListFragment = new OfflineCityListFragment();
	private TextView tv_download;
	private TextView tv_citylist;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offline_map);
		((TextView) findViewById(R.id.bar_title)).setText("离线地图");
		((Button) findViewById(R.id.btn_menu)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_download = (TextView) findViewById(R.id.tv_download);
		tv_citylist = (TextView) findViewById(R.id.tv_citylist);
		findViewById(R.id.layout_download).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tab passed first turns black and the other grey, and its fragment replaces
				// whatever the frame showed.
				switchTab(downloadFragment, tv_download, tv_citylist);
			}
		});
		findViewById(R.id.layout_citylist).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchTab(cityListFragment, tv_citylist, tv_download);
			}
		});

		mOffline = new MKOfflineMap();
		// This activity implements MKOfflineMapListener and is passed here, which is how
		// onGetOfflineMapState receives the service's events.
		mOffline.init(this);

		downloadFragment.setDownloadListener(new OfflineMapDownloadListAdapter.DownloadItemClickedListener() {
			@Override
			public void onDeleteClicked(int cityCode) {
				// Every change is followed by a full rebuild of the download lists from the
				// service's update info rather than by patching one row.
				mOffline.remove(cityCode);
				refreshDownloadList();
			}

			@Override
			public void onContiune(int cityCode) {
				mOffline.start(cityCode);
				refreshDownloadList();
			}

			@Override
			public void onPauseClicked(int cityCode) {
				mOffline.pause(cityCode);
				refreshDownloadList();
			}
		});
		cityListFragment.setOnCityClickedListener(new OfflineCityListFragment.OnCityClickedListener() {
			@Override
			public void onCityClicked(int cityId) {
				// Picking a city starts its download at once; it then appears in the downloading
				// group after the refresh.
				mOffline.start(cityId);
				refreshDownloadList();
			}
		});

		// The city list is built once: rebuilding it would fold the provinces a user opened.
		HashMap<String, List<OfflineMapCityBean>> citys = new HashMap<String, List<OfflineMapCityBean>>();
		// Both lists take the current update info as well as the city records, matching each city
		// with its download state at the time this list is built.
		citys.put("热门城市", OfflineMapUtil.fromMKRecordToCityBeans(mOffline.getHotCityList(), mOffline.getAllUpdateInfo()));
		citys.put("全国", OfflineMapUtil.fromMKRecordToCityBeans(mOffline.getOfflineCityList(), mOffline.getAllUpdateInfo()));
		cityListFragment.refresh(citys);
		// The download lists are filled before the first tab switch, so that fragment has data
		// when it is shown.
		refreshDownloadList();
		switchTab(downloadFragment, tv_download, tv_citylist);
	}

	private void switchTab(Fragment fragment, TextView selected, TextView unselected) {
		selected.setTextColor(Color.BLACK);
		unselected.setTextColor(Color.rgb(161, 161, 161));
		// replace removes the fragment shown before, so the frame holds only one tab's fragment at
		// a time.
		getFragmentManager().beginTransaction().replace(R.id.frame_offlinemap, fragment).commit();
	}

	/**
	 * Puts each city the service knows of in the downloading or the finished group, flagged as
	 * downloading or paused.
	 */
	private void refreshDownloadList() {
		List<OfflineMapCityBean> downloading = new ArrayList<OfflineMapCityBean>();
		List<OfflineMapCityBean> downloaded = new ArrayList<OfflineMapCityBean>();
		// May be null when the service has no downloads; the null check then leaves both groups
		// empty.
		List<MKOLUpdateElement> updateInfos = mOffline.getAllUpdateInfo();
		if (updateInfos != null) {
			for (MKOLUpdateElement element : updateInfos) {
				OfflineMapCityBean city = new OfflineMapCityBean(element.cityName, element.cityID, element.ratio);
				city.setCityPoint(element.geoPt);
				// Only SUSPENDED becomes PAUSE; every other status, a finished one included, is
				// flagged DOWNLOADING.
				city.setFlag(element.status == MKOLUpdateElement.SUSPENDED ? OfflineMapCityBean.Flag.PAUSE
						: OfflineMapCityBean.Flag.DOWNLOADING);
				// Grouping goes by progress alone: a city at ratio 40 with status SUSPENDED lands
				// in downloading flagged PAUSE, one at ratio 100 lands in downloaded.
				if (element.ratio == 100) {
					downloaded.add(city);
				} else {
					downloading.add(city);
				}
			}
		}
		downloadFragment.refreshUI(downloading, downloaded);
	}

	@Override
	public void onGetOfflineMapState(int type, int state) {
		// Other event types are ignored; only download progress updates the lists.
		if (type == MKOfflineMap.TYPE_DOWNLOAD_UPDATE) {
			refreshDownloadList();
		}
	}

	@Override
	protected void onDestroy() {
		// Frees the offline service before the activity is torn down; nothing may call mOffline
		// after this.
		mOffline.destroy();
		super.onDestroy();
	}
}
