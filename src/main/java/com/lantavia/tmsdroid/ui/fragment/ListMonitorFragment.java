/*
 * Shows a vehicle list with All/Online/Offline filter tabs, per-tab counts, an alert icon and a
 * multi-car icon. The host hands in the full packet list through setPacketList or refreshUI.
 * refreshUI splits the list into online and offline subsets by isVehicleOnline, updates the three
 * counts and pushes the subset that matches mState into the one ListMonitorAdapter. Tapping a tab
 * changes mState, recolours the tags and swaps the adapter data, so mState is the selector shared
 * by refreshUI, the tab handlers and initStatusTag. refreshUI and updateListView need the views
 * found in onCreateView, and onResume replays the last list after the view is rebuilt.
 */
package com.lantavia.tmsdroid.ui.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lantavia.tmsdroid.AlertInfoActivity;
import com.lantavia.tmsdroid.MyApplication;
import com.lantavia.tmsdroid.R;
import com.lantavia.tmsdroid.RequestListener;
import com.lantavia.tmsdroid.VehicleTrackActivity;
import com.lantavia.tmsdroid.adapter.ListMonitorAdapter;
import com.lantavia.tmsdroid.protocol.GetLastPositionAckPacket;
import com.esayit.tmsdroid.Persist.SharedPreferenceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ListMonitorFragment extends Fragment {
    // interface hope Activity implements
    public interface ListMonitorListener
    {
        /**
         * Of these callbacks, this fragment itself only calls onChangeToMapMonitor, from the
         * multi-car icon when no vehicle is selected.
         */
        public void onAllClicked();

        public void onOnlineClicked();

        public void onOfflineClicked();

        public void onChangeToMapMonitor();

    }

    // Listener use to notify the container
    private ListMonitorListener m_ListMonitorListener = null;

    /**
     * The tab currently shown is kept on the fragment rather than the view, so it outlives a view
     * rebuild and is reapplied by initStatusTag and refreshUI.
     */
    public enum VehicleState {Online, Offline, All};
    private LinearLayout layout_all;
    private TextView tv_all_tag;
    private TextView tv_all_count;

    private LinearLayout layout_online;
    private TextView tv_online_tag;
    private TextView tv_online_count;

    private LinearLayout layout_offline;
    private TextView tv_offline_count;
    private TextView tv_offline_tag;

    private TextView tv_company;

    private ImageView iv_alert;

    private ImageView iv_cars;

    private ListView lv_car;

    private View parentView;

    /**
     * Last full list from the host, held by reference rather than copied; it stays null until
     * setPacketList or refreshUI runs.
     */
    private List<GetLastPositionAckPacket> packetList = null;
    private List<GetLastPositionAckPacket> allPacket = null;
    /**
     * These subsets are filled only by refreshUI and are cleared and refilled rather than
     * replaced, so the Online and Offline tabs show empty lists until the first refresh.
     */
    private List<GetLastPositionAckPacket> onlinePacketList = new ArrayList<GetLastPositionAckPacket>();
    private List<GetLastPositionAckPacket> offlinePackets = new ArrayList<GetLastPositionAckPacket>();

    private VehicleState mState = VehicleState.All;

    private RequestListener mRequestListener = null;

    /**
     * One adapter serves all three tabs and only its data is swapped; it is created lazily in
     * findView or updateListView.
     */
    private ListMonitorAdapter mListMonitorAdapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.list_monitor_fragment, container, false);
        findView();
        return parentView;
    }

    public void setRequestListener(RequestListener l)
    {
        mRequestListener = l;
    }

    private void findView() {
        tv_all_tag = (TextView) parentView.findViewById(R.id.tv_status_all_tag);
        tv_online_tag = (TextView) parentView.findViewById(R.id.tv_status_online_tag);
        tv_offline_tag = (TextView) parentView.findViewById(R.id.tv_status_offline_tag);
        // Applies the tag colours from mState before the handlers are attached, so a rebuilt view
        // still highlights the tab chosen earlier.
        initStatusTag();

        layout_all = (LinearLayout) parentView.findViewById(R.id.layout_status_all);
        layout_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // change text's color
                mState = VehicleState.All;
                updateListView(packetList);
                // The selected tag turns black and the other two get the unselected colour, the
                // same pairing that initStatusTag uses.
                tv_all_tag.setTextColor(Color.BLACK);
                tv_online_tag.setTextColor(0xFFA1A1A1);
                tv_offline_tag.setTextColor(0xFFA1A1A1);
            }
        });
        layout_online = (LinearLayout) parentView.findViewById(R.id.layout_status_online);
        layout_online.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mState = VehicleState.Online;
                updateListView(onlinePacketList);

                tv_all_tag.setTextColor(0xFFA1A1A1);
                tv_online_tag.setTextColor(Color.BLACK);
                tv_offline_tag.setTextColor(0xFFA1A1A1);
            }
        });
        layout_offline = (LinearLayout) parentView.findViewById(R.id.layout_status_offline);
        layout_offline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mState = VehicleState.Offline;
                updateListView(offlinePackets);

                tv_all_tag.setTextColor(0xFFA1A1A1);
                tv_online_tag.setTextColor(0xFFA1A1A1);
                tv_offline_tag.setTextColor(Color.BLACK);
            }
        });
        tv_all_count = (TextView) parentView.findViewById(R.id.tv_status_all_count);
        tv_offline_count = (TextView) parentView.findViewById(R.id.tv_status_offline_count);
        tv_online_count = (TextView) parentView.findViewById(R.id.tv_status_online_count);
        tv_company = (TextView) parentView.findViewById(R.id.tv_list_company_name);
        // The group name comes from preferences written by LoginFragment.saveUserInfo after a
        // successful login.
        tv_company.setText(SharedPreferenceManager.getUserGroupName(parentView.getContext()));

        iv_alert = (ImageView) parentView.findViewById(R.id.iv_list_monitor_alert);
        setAlertButtonImage();
        iv_alert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(parentView.getContext(), AlertInfoActivity.class);
                startActivity(intent);
            }
        });

        iv_cars = (ImageView) parentView.findViewById(R.id.iv_list_monitor_muticars);
        iv_cars.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> vrnList = new ArrayList<String>();
                // The adapter cannot be null here because findView creates it further down, before
                // any click can arrive.
                Set<String> vrnSet = mListMonitorAdapter.getSelectedSet();

                // With no vehicles selected the host is asked to switch to the map view; otherwise
                // the track screen opens for the chosen plates.
                if(vrnSet == null || vrnSet.size() == 0)
                {
                    //switch to MapMonitor
                    if(m_ListMonitorListener != null)
                    {
                        m_ListMonitorListener.onChangeToMapMonitor();
                    }
                }
                else {
                    for (String str : vrnSet)
                        vrnList.add(str);
                    Intent intent = new Intent(parentView.getContext(), VehicleTrackActivity.class);
                    // The plates travel as one comma-joined string, for example a selection of A1
                    // and B2 becomes "A1,B2", in the set's iteration order.
                    intent.putExtra("VRN", getVrnString(vrnList));
                    startActivity(intent);
                }
            }
        });

        lv_car = (ListView) parentView.findViewById(R.id.list_car_monitor);
        lv_car.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        lv_car.setDividerHeight(1);
        // On a view rebuild the existing adapter is kept and only given the current list. The
        // request listener reaches only a newly created adapter, so setRequestListener has to be
        // called before the view is first created.
        if(mListMonitorAdapter == null)
        {
            mListMonitorAdapter = new ListMonitorAdapter(getActivity(), packetList);
            mListMonitorAdapter.setRequestListener(mRequestListener);
        }
        else
            mListMonitorAdapter.setDatas(packetList);
        lv_car.setAdapter(mListMonitorAdapter);
        lv_car.setDividerHeight(1);
    }

    private void initStatusTag()
    {
        // The default branch matches All, so any state without its own case highlights the All
        // tag.
        switch (mState)
        {
            case Online:
                tv_all_tag.setTextColor(0xFFA1A1A1);
                tv_online_tag.setTextColor(Color.BLACK);
                tv_offline_tag.setTextColor(0xFFA1A1A1);
                break;
            case Offline:
                tv_all_tag.setTextColor(0xFFA1A1A1);
                tv_online_tag.setTextColor(0xFFA1A1A1);
                tv_offline_tag.setTextColor(Color.BLACK);
                break;
            case All:
                tv_all_tag.setTextColor(Color.BLACK);
                tv_online_tag.setTextColor(0xFFA1A1A1);
                tv_offline_tag.setTextColor(0xFFA1A1A1);
                break;
            default:
                tv_all_tag.setTextColor(Color.BLACK);
                tv_online_tag.setTextColor(0xFFA1A1A1);
                tv_offline_tag.setTextColor(0xFFA1A1A1);
                break;
        }
    }

    private void setAlertButtonImage() {
        // Shows the alert icon when the shared MyApplication.AlertInfoList has entries, and the
        // green icon when that list is null or empty.
        if (MyApplication.AlertInfoList != null && MyApplication.AlertInfoList.size() > 0) {
            iv_alert.setImageResource(R.drawable.icon_list_alert);
        } else {
            iv_alert.setImageResource(R.drawable.icon_alert_green);
        }
    }

    public void setListMonitorListener(ListMonitorListener l)
    {
        m_ListMonitorListener = l;
    }

    public void notifyAlertComing() {
        // Switches to the alert icon without checking the list; refreshAlertIcon is the variant
        // that reads AlertInfoList first.
        iv_alert.setImageResource(R.drawable.icon_list_alert);
    }

    /**
     * Joins the plates with commas: ["A1","B2"] builds "A1,B2," and the trailing comma is then cut
     * to give "A1,B2".
     */
    private String getVrnString(List<String> list)
    {
        StringBuilder sb = new StringBuilder();
        for(String s : list)
            sb.append(s).append(',');
        // The only caller passes a non-empty list, so there is always a trailing comma to drop.
        return sb.substring(0, sb.length() - 1);
    }

    /**
     * Only stores the list. The counts and the list view change on the next refreshUI, for example
     * the one in onResume.
     */
    public void setPacketList(List<GetLastPositionAckPacket> packetList)
    {
        this.packetList = packetList;
    }

    public void refreshUI(List<GetLastPositionAckPacket> packetList)
    {
        this.packetList = packetList;
        // The subsets are emptied first so that repeated refreshes do not accumulate duplicate
        // packets.
        offlinePackets.clear();
        onlinePacketList.clear();
        int onlineCount = 0;
        int offlineCount = 0;
        // packetList must be non-null here; a vehicle that is not online is counted as offline, so
        // the two counts always add up to the All count.
        for(GetLastPositionAckPacket packet : packetList)
        {
            if(packet.isVehicleOnline())
            {
                onlinePacketList.add(packet);
                onlineCount++;
            }
            else
            {
                offlinePackets.add(packet);
                offlineCount++;
            }
        }

        // update
        tv_all_count.setText(String.valueOf(packetList.size()));
        tv_offline_count.setText(String.valueOf(offlineCount));
        tv_online_count.setText(String.valueOf(onlineCount));

        Log.i("refreshUI", "list size:" + packetList.size() );

        // Reapplies the current tab's subset so that new data does not reset the user's filter.
        switch (mState)
        {
            case Online:
                updateListView(onlinePacketList);
                break;
            case Offline:
                updateListView(offlinePackets);
                break;
            case All:
                updateListView(this.packetList);
                break;
            default:
                updateListView(this.packetList);
                break;
        }
    }

    /**
     * Creates and attaches the adapter if none exists yet, otherwise just hands it the new data;
     * lv_car must already have been found by findView.
     */
    private void updateListView(List<GetLastPositionAckPacket> packets)
    {
        Log.i("update listview ", "mListMonitorAdapter:" + (mListMonitorAdapter == null));
        if(mListMonitorAdapter == null)
        {
            mListMonitorAdapter = new ListMonitorAdapter(getActivity(), packets);
            mListMonitorAdapter.setRequestListener(mRequestListener);
            lv_car.setAdapter(mListMonitorAdapter);
            lv_car.setDividerHeight(1);
        }
        else
            mListMonitorAdapter.setDatas(packets);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Skipped until data has arrived; otherwise the counts and the list are redrawn for the
        // tab in mState.
        if(packetList != null)
            refreshUI(packetList);
    }

    public void refreshAlertIcon()
    {
        if (MyApplication.AlertInfoList != null && MyApplication.AlertInfoList.size() != 0) {
            notifyAlertComing();
        } else {
            iv_alert.setImageResource(R.drawable.icon_alert_green);
        }
    }
}
