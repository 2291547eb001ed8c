/*
 * Shows the latest positions of several vehicles on a Baidu map, plus details of one selected
 * vehicle. From that panel it opens replay, tracking and alert screens, or sends an arm/disarm
 * command. refreshUI draws a text label and a marker for each packet and stores each packet in
 * mHashMap under a 1-based index that is also the marker's z-index; marker clicks read the z-index
 * back to pick the packet. showVehicleInfo fills the panel, starts a reverse geocode whose
 * listener later fills the location text, and recenters the map. The selection survives refreshes
 * through its plate number and index, which onClick uses to find the packet to act on.
 */
package com.lantavia.tmsdroid.ui.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.lantavia.tmsdroid.AlertInfoActivity;
import com.lantavia.tmsdroid.MyApplication;
import com.lantavia.tmsdroid.PathReplayActivity;
import com.lantavia.tmsdroid.R;
import com.lantavia.tmsdroid.ShowToast;
import com.lantavia.tmsdroid.VehicleTrackActivity;
import com.lantavia.tmsdroid.protocol.GetLastPositionAckPacket;
import com.lantavia.tmsdroid.protocol.HttpPostAsyncTask;
import com.lantavia.tmsdroid.protocol.ProtocolConst;
import com.lantavia.tmsdroid.protocol.MessageSimpleResponse;
import com.lantavia.tmsdroid.protocol.SetDefenceCommandPacket;
import com.lantavia.tmsdroid.util.ConverterUitl;
import com.lantavia.tmsdroid.util.GsonUtil;
import com.lantavia.tmsdroid.util.LiOverlayManager;
import com.lantavia.tmsdroid.util.VehicleUtil;
import com.esayit.tmsdroid.Persist.SharedPreferenceManager;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("FieldCanBeLocal")
public class MapMonitorFragment extends Fragment implements View.OnClickListener {
    /**
     * Selects the base layer in onClick: Normal uses MAP_TYPE_NORMAL and Star uses
     * MAP_TYPE_SATELLITE.
     */
    public enum MapType {
        Normal
        , Star
    }

    private View parentView;
    private TextView tv_direction;
    private TextView tv_speed;
    private TextView tv_vrn;
    private TextView tv_status;
    private TextView tv_timeText;
    private TextView tv_location;
    private LinearLayout linear_replay;
    private LinearLayout linear_trace;
    private LinearLayout linear_setDefence;
    private TextView tv_setDefence;

    private ImageButton ibtn_alert;
    private ImageButton ibtn_mapType;

    /**
     * Holds the packets of the last refresh, keyed 1..n in list order. Each marker gets the same
     * number as its z-index, so a marker leads back to its packet; for three packets the keys are
     * 1, 2 and 3.
     */
    private final HashMap<Integer, GetLastPositionAckPacket> mHashMap = new HashMap<>();
    private MapView mMapView = null;
    private BaiduMap mBaiduMap = null;
    private GeoCoder mGeoCoder = null;

    private LinearLayout layout_bottemLayout = null;
    /**
     * Key into mHashMap of the vehicle shown in the panel. It starts at 1, the first key refreshUI
     * assigns, and refreshUI resets it to 1 when a refresh no longer holds it.
     */
    private int m_CurrentShowIndex = 1;
    /**
     * Plate number of the vehicle shown in the panel, empty until one is shown. refreshUI matches
     * on it first, so the selection follows the vehicle even when its place in the list changes.
     */
    private String m_CurrentShowVrn = "";

    private LiOverlayManager mOverlayManager = null;
    private MapType mCurrentMapType = MapType.Normal; //记录当前地图状态

    List<Marker> markerList = new ArrayList<Marker>();


    /**
     * Map coordinates of the view's top-right and bottom-left corners. calculateCornerPoint writes
     * them and isPointInScreen reads them, so calculateCornerPoint must run first.
     */
    private LatLng m_northEashLatLng = null;
    private LatLng m_southWestLatLng = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        parentView = inflater.inflate(R.layout.layout_map_monitor, container, false);
        findView();
        return parentView;

    }


    /**
     * 初始化控件,绑定事件
     */
    private void findView() {
        layout_bottemLayout = (LinearLayout) parentView.findViewById(R.id.linaerlayout_map_monitor_bottem);
        tv_direction = (TextView) parentView.findViewById(R.id.tv_map_monitor_direction);
        tv_speed = (TextView) parentView.findViewById(R.id.tv_map_monitor_speed);
        tv_vrn = (TextView) parentView.findViewById(R.id.tv_map_monitor_vrn);
        tv_status = (TextView) parentView.findViewById(R.id.tv_map_monitor_description);
        tv_timeText = (TextView) parentView.findViewById(R.id.tv_map_monitor_time);
        tv_location = (TextView) parentView.findViewById(R.id.tv_map_monitor_location);
        tv_setDefence = (TextView) parentView.findViewById(R.id.tv_setDefence);
        linear_replay = (LinearLayout) parentView.findViewById(R.id.layout_map_monitor_lookback);
        linear_trace = (LinearLayout) parentView.findViewById(R.id.layout_map_monitor_trace);
        linear_setDefence = (LinearLayout) parentView.findViewById(R.id.layout_map_monitor_setdefence);
        linear_replay.setOnClickListener(this);
        linear_trace.setOnClickListener(this);
        linear_setDefence.setOnClickListener(this);
        ibtn_alert = (ImageButton) parentView.findViewById(R.id.ibtn_alert);
        // Uses the red list icon when MyApplication.AlertInfoList holds any alert, and green when
        // it is null or empty; refreshAlertIcon applies the same rule later.
        if (MyApplication.AlertInfoList != null && !MyApplication.AlertInfoList.isEmpty()) {
            ibtn_alert.setImageResource(R.drawable.icon_list_alert);
        } else {
            ibtn_alert.setImageResource(R.drawable.icon_alert_green);
        }
        ibtn_alert.setOnClickListener(this);
        ibtn_mapType = (ImageButton) parentView.findViewById(R.id.ibtn_changemap);
        ibtn_mapType.setOnClickListener(this);
        // Starts with an empty panel, so onClick sees no selected vehicle until one is shown.
        resetAllTextView();
        initBaiduMap();
    }

    private void resetAllTextView() {
        tv_direction.setText("");
        tv_speed.setText("");
        tv_vrn.setText("");
        tv_status.setText("");
        tv_timeText.setText("");
        tv_location.setText("");
    }

    /**
     * 初始化百度地图的控件
     **/
    private void initBaiduMap() {
        mMapView = (MapView) parentView.findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            // 点击事件
            @Override
            public boolean onMarkerClick(Marker marker) {
                // The z-index is the key refreshUI gave the marker, and markers whose z-index is
                // not a key are ignored. Returning false leaves the click unconsumed.
                int index = marker.getZIndex();
                if (mHashMap.containsKey(index)) {
                    m_CurrentShowIndex = index;
                    m_CurrentShowVrn = mHashMap.get(index).getVrn();
                    showVehicleInfo(mHashMap.get(index));
                }
                return false;
            }

        });
        mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // Fits the view to the markers once the map has loaded; it relies on
                // mOverlayManager, which is assigned further down in this method.
                mOverlayManager.zoomToSpan();
                Log.i("OnMapLoadedCallback", "call");
            }
        });
        mGeoCoder = GeoCoder.newInstance();
        mGeoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
            }

            //显示当前的车位置
            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                tv_location.setText(result.getAddress());
            }
        });
        // Sets the initial center to a fixed coordinate. It is replaced below by the first vehicle
        // when mHashMap already holds packets, as it does when the view is recreated after a
        // refresh.
        LatLng ll = new LatLng(31.370185, 120.73345167);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(ll));
        if (mHashMap != null) {
            if (mHashMap.size() > 0) {
                m_CurrentShowIndex = 1;
                // Key 1 always exists when the map is not empty, because refreshUI numbers packets
                // from 1.
                m_CurrentShowVrn = mHashMap.get(1).getVrn();
                GetLastPositionAckPacket packet = mHashMap.get(1);
                showVehicleInfo(packet);
                LatLng centerLl = new LatLng(packet.getLatitudeBd(), packet.getLongitudeBd());
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(centerLl));
            }
        }
        mOverlayManager = new LiOverlayManager(mBaiduMap);
        mOverlayManager.setLiOverlayManagerListener(new LiOverlayManager.LiOverlayManagerListener() {
            // Uses the same selection logic as the listener above, for clicks on markers added
            // through the overlay manager.
            @Override
            public boolean onMarkerClick(Marker marker) {
                int index = marker.getZIndex();
                if (mHashMap.containsKey(index)) {
                    m_CurrentShowIndex = index;
                    m_CurrentShowVrn = mHashMap.get(index).getVrn();
                    showVehicleInfo(mHashMap.get(index));
                }
                return false;
            }
        });
    }


    /**
     * 显示车牌号
     **/
    private void showVehicleInfo(GetLastPositionAckPacket vehicleLastPosition) {
        // Fills the panel from one packet, then asks for the address and recenters the map. The
        // address arrives later through the reverse-geocode listener set in initBaiduMap, so
        // tv_location shows the previous text until then.
        String directionText = ConverterUitl.getDirectionString(vehicleLastPosition.getDirection());
        tv_direction.setText(directionText);
        tv_vrn.setText(vehicleLastPosition.getVrn());
        tv_status.setText(vehicleLastPosition.getDescription());
        tv_timeText.setText(ConverterUitl.DateTimeToString(vehicleLastPosition.getGpsTime()));
        if (vehicleLastPosition.isVehicleOnline()) {
            // Speed is truncated to whole km/h, so 45.8 shows as 45公里/小时; offline vehicles always
            // show 0.
            String speedText = String.valueOf((int) vehicleLastPosition.getSpeed()) + "公里/小时";
            tv_speed.setText(speedText);
        } else {
            tv_speed.setText("0公里/小时");
        }
        GetLastPositionAckPacket.DefenceState defenceState = vehicleLastPosition.getDefenceState();
        // The defence label is black for online vehicles and gray for offline ones, matching
        // onClick, which refuses the command when the vehicle is offline.
        if (vehicleLastPosition.isVehicleOnline()) {
            tv_setDefence.setTextColor(Color.BLACK);
        } else {
            tv_setDefence.setTextColor(0xFFC1C1C1);
        }
        // The label names the action a tap would take: 撤防 when the state is Set, otherwise 设防.
        // onClick sends 0 or 1 by the same rule. The NA branch leaves the enabled flag of
        // linear_setDefence as it was.
        if (defenceState == GetLastPositionAckPacket.DefenceState.NA) {
            tv_setDefence.setText("设防");
        } else if (defenceState == GetLastPositionAckPacket.DefenceState.Set) {
            linear_setDefence.setEnabled(true);
            tv_setDefence.setText("撤防");
        } else {
            linear_setDefence.setEnabled(true);
            tv_setDefence.setText("设防");
        }
        mGeoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(vehicleLastPosition.getLatitudeBd(), vehicleLastPosition.getLongitudeBd())));
        setMapCenterPoint(new LatLng(vehicleLastPosition.getLatitudeBd(), vehicleLastPosition.getLongitudeBd()));
    }



    /**
     * 界面刷新
     **/
    public void refreshUI(List<GetLastPositionAckPacket> positionWithWeb) {

        // A null list leaves the map, the packets and the panel untouched; an empty list clears
        // all three.
        if (positionWithWeb != null) {
            // Clearing the map removes both the text labels and the markers of the previous
            // refresh, so each call redraws everything.
            mMapView.getMap().clear();
            mHashMap.clear();

            List<OverlayOptions> overlayOptionses = new ArrayList<OverlayOptions>();
            int hashMapIndex = 0;
            for (GetLastPositionAckPacket value : positionWithWeb) {
                hashMapIndex++;
                OverlayOptions txtOverlay = new TextOptions().bgColor(0x8EA1A1A1).fontSize(24)
                        .fontColor(0xAA000000).text(value.getVrn()).rotate(0)
                        .position(new LatLng(value.getLatitudeBd(), value.getLongitudeBd()));
                // The label goes straight onto the map, while markers go through mOverlayManager
                // so that zoomToSpan can frame them.
                mBaiduMap.addOverlay(txtOverlay);
                // zIndex carries the mHashMap key, which the marker click listeners read back.
                overlayOptionses.add(new MarkerOptions()
                        .position(new LatLng(value.getLatitudeBd(), value.getLongitudeBd()))
                        .icon(VehicleUtil.getVehicleIcon(value))
                        .zIndex(hashMapIndex));
                mHashMap.put(hashMapIndex, value);
            }
            mOverlayManager.setData(overlayOptionses);
            mOverlayManager.addToMap();
            // A list of exactly one vehicle always selects that vehicle, whatever was shown
            // before.
            if (positionWithWeb.size() == 1) {
                m_CurrentShowVrn = positionWithWeb.get(0).getVrn();
                m_CurrentShowIndex = 1;
                showVehicleInfo(positionWithWeb.get(0));
            }
            // Keeps the previous vehicle selected by its plate number and takes its new key from
            // its list position; a plate found at position 2 of the list gets key 3.
            for (GetLastPositionAckPacket value : positionWithWeb) {
                if (m_CurrentShowVrn.equals(value.getVrn())) {
                    m_CurrentShowIndex = positionWithWeb.indexOf(value) + 1;
                    showVehicleInfo(value);
                    return;
                }
            }
            // When the previous plate is gone, the old key is kept if it still exists, otherwise
            // key 1 is used. For example, a panel showing key 4 before a refresh to two vehicles
            // falls back to key 1.
            if (positionWithWeb.size() == 0) {
                clearVehicleInfo();
            } else {
                if (!mHashMap.containsKey(m_CurrentShowIndex)) {
                    m_CurrentShowIndex = 1;
                }
                showVehicleInfo(mHashMap.get(m_CurrentShowIndex));
            }
        }
    }

    private void clearVehicleInfo() {
        tv_direction.setText("");
        tv_vrn.setText("");
        tv_status.setText("");
        tv_timeText.setText("");
        tv_location.setText("");
        tv_speed.setText("");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the map from the stored packets. Keys are renumbered in the HashMap's iteration
        // order, but the shown vehicle is found again by its plate number.
        refreshUI(new ArrayList<>(mHashMap.values()));
    }

    @Override
    public void onClick(View v) {
        // An empty plate text means no vehicle is shown. It is the only check made before the
        // selected packet is read from mHashMap by m_CurrentShowIndex.
        String vrn = tv_vrn.getText().toString();
        if (v == linear_replay) {
            if (vrn.isEmpty()) {
                ShowToast.ShowShortToast(parentView.getContext(), "当前无选中车辆");
            } else {
                Intent i = new Intent(parentView.getContext(), PathReplayActivity.class);
                i.putExtra("VRN", mHashMap.get(m_CurrentShowIndex).getVrn());
                startActivity(i);
            }
        } else if (v == linear_trace) {
            if (vrn.isEmpty()) {
                ShowToast.ShowShortToast(parentView.getContext(), "当前无选中车辆");
            } else {
                Intent i = new Intent(parentView.getContext(), VehicleTrackActivity.class);
                i.putExtra("VRN", mHashMap.get(m_CurrentShowIndex).getVrn());
                i.putExtra("PACKET", GsonUtil.toJsonString(mHashMap.get(m_CurrentShowIndex)));
                startActivity(i);
            }
        } else if (v == linear_setDefence) {
            if (vrn.isEmpty()) {
                ShowToast.ShowShortToast(parentView.getContext(), "当前无选中车辆");
            } else {
                if (!mHashMap.get(m_CurrentShowIndex).isVehicleOnline()) {
                    ShowToast.ShowShortToast(parentView.getContext(), "离线设备无法设防");
                } else {
                    // Sends 0 when the vehicle is armed (Set) and 1 for any other state, so the
                    // command toggles the current state.
                    int command = mHashMap.get(m_CurrentShowIndex).getDefenceState() == GetLastPositionAckPacket.DefenceState.Set ? 0 : 1;
                    sendSetDefenceCommand(mHashMap.get(m_CurrentShowIndex).getVrn(), command);
                }
            }
        } else if (v == ibtn_alert) {
            Intent i = new Intent(parentView.getContext(), AlertInfoActivity.class);
            startActivity(i);
        } else if (v == ibtn_mapType) {
            //地图状态切换
            if (mCurrentMapType == MapType.Normal) {
                ibtn_mapType.setImageResource(R.drawable.image_normal);
                mCurrentMapType = MapType.Star;
                mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
            } else {
                ibtn_mapType.setImageResource(R.drawable.image_star);
                mCurrentMapType = MapType.Normal;
                mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
            }
        }
    }

    private void sendSetDefenceCommand(String vrn, int command) {
        // The packet carries the user name stored in shared preferences and is posted as JSON to
        // the base URL plus the set-defence path.
        SetDefenceCommandPacket packet = new SetDefenceCommandPacket(SharedPreferenceManager.getUserName(parentView.getContext()));
        packet.setVrn(vrn);
        packet.setCommand(command);
        HttpPostAsyncTask httpPostAsyncTask = new HttpPostAsyncTask();
        httpPostAsyncTask.setOnResultListerner(new HttpPostAsyncTask.OnResultListerner() {
            @Override
            public void onResponse(String result) {
                Log.i("sendSetDefenceCommand", "ack: " + result);
                // An error code of 0 counts as success; any other code, or any exception while
                // parsing the reply, shows the failure toast. The stored packet's defence state is
                // not changed here, so the label changes only when refreshUI brings new packets.
                try {
                    Gson gson = new Gson();
                    MessageSimpleResponse messageSimpleResponse = gson.fromJson(result, MessageSimpleResponse.class);
                    if (messageSimpleResponse.getErrorCode() == 0) {
                        ShowToast.ShowShortToast(parentView.getContext(), "设防成功");
                    } else {
                        ShowToast.ShowShortToast(parentView.getContext(), "设防失败");
                    }
                } catch (Exception e) {
                    ShowToast.ShowShortToast(parentView.getContext(), "设防失败");
                }
            }
        });
        String URL = ProtocolConst.URL_BASE_STRING + ProtocolConst.URL_SET_DEFENCE;
        Log.i("sendSetDefenceCommand", "URL: " + URL);
        Log.i("sendSetDefenceCommand", "Send packet: " + GsonUtil.toJsonString(packet));
        httpPostAsyncTask.execute(URL, GsonUtil.toJsonString(packet));
    }


    //设置地图的中心点
    private void setMapCenterPoint(LatLng centerPoint) {
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(centerPoint));
    }

    //显示多个坐标点到屏幕
    private void checkPointsInside(List<LatLng> pointList) {
        int zoomLevel = 15;
        boolean allInsideTheScreen = false;
        while (!allInsideTheScreen) {
            calculateCornerPoint();
            for (LatLng point : pointList) {
                if (!isPointInScreen(point)) {
                    zoomLevel += 1;
                    break;
                }
            }
        }
    }

    private boolean isPointInScreen(LatLng point) {
        // Returns true only for points strictly inside the corners set by calculateCornerPoint, so
        // a point exactly on an edge counts as outside.
        return ((point.latitude > m_southWestLatLng.latitude)
                &&
                (point.latitude < m_northEashLatLng.latitude)
                &&
                (point.longitude > m_southWestLatLng.longitude)
                &&
                (point.longitude < m_northEashLatLng.longitude));
    }

    private void calculateCornerPoint() {
        // Uses the view's own left, top, right and bottom edges, measured in its parent's
        // coordinates, as the screen points for the north-east and south-west corners.
        int height = mMapView.getBottom();
        int topBlank = mMapView.getTop();
        int width = mMapView.getRight();
        int leftBlank = mMapView.getLeft();
        m_northEashLatLng = mBaiduMap.getProjection().fromScreenLocation(new Point(width, topBlank));
        m_southWestLatLng = mBaiduMap.getProjection().fromScreenLocation(new Point(leftBlank, height));
    }


    public void notifyAlertComing() {
        // Only switches to the alert icon; switching back to green is left to refreshAlertIcon.
        if (MyApplication.AlertInfoList.size() > 0) {
            ibtn_alert.setImageResource(R.drawable.icon_list_alert);
        }
    }

    public void refreshAlertIcon() {
        if (MyApplication.AlertInfoList != null && !MyApplication.AlertInfoList.isEmpty()) {
            ibtn_alert.setImageResource(R.drawable.icon_list_alert);
        } else {
            ibtn_alert.setImageResource(R.drawable.icon_alert_green);
        }
    }
}
