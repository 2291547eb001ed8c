/*
 * Shows each vehicle's latest position report as a list row with its plate, speed, time,
 * description, an icon for its online and moving state, and an address looked up from its
 * coordinates. Each row has an option panel that opens the replay or tracking screen for that
 * vehicle, or posts an arm/disarm command. Row checkboxes write into a selection map keyed by the
 * plate number (VRN). Because the key is the plate, a ticked vehicle stays ticked when rows are
 * recycled or the list is replaced, and setDatas drops plates that are no longer listed.
 */
package com.lantavia.tmsdroid.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.lantavia.tmsdroid.Defination;
import com.lantavia.tmsdroid.PathReplayActivity;
import com.lantavia.tmsdroid.R;
import com.lantavia.tmsdroid.RequestListener;
import com.lantavia.tmsdroid.ShowToast;
import com.lantavia.tmsdroid.VehicleTrackActivity;
import com.lantavia.tmsdroid.protocol.GetLastPositionAckPacket;
import com.lantavia.tmsdroid.protocol.GetLastPositionAckPacket.DefenceState;
import com.lantavia.tmsdroid.protocol.HttpPostAsyncTask;
import com.lantavia.tmsdroid.protocol.ProtocolConst;
import com.lantavia.tmsdroid.protocol.MessageSimpleResponse;
import com.lantavia.tmsdroid.protocol.SetDefenceCommandPacket;
import com.lantavia.tmsdroid.util.ConverterUitl;
import com.lantavia.tmsdroid.util.GsonUtil;
import com.esayit.tmsdroid.Persist.SharedPreferenceManager;
import com.google.gson.Gson;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ListMonitorAdapter extends BaseAdapter {
	private Context context;
	private List<GetLastPositionAckPacket> _vehicleList;
	private boolean isShowOptions = false;
	/**
	 * Holds plate numbers as keys; the Boolean value is always true, so only membership counts.
	 */
	private ConcurrentHashMap<String, Boolean> mSelectedMap = new ConcurrentHashMap<String, Boolean>();
	/**
	 * Receives onRequest before a defence command is posted and onResponse when its result
	 * arrives.
	 */
	private RequestListener mListener = null;
	private LayoutInflater inflater;

	public ListMonitorAdapter(Context context,
			List<GetLastPositionAckPacket> vehicleList) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this._vehicleList = vehicleList;
	}

	public void setRequestListener(RequestListener listener) {
		mListener = listener;
	}

	/**
	 * Replaces the list reference without copying it, removes stale selections, then redraws the
	 * rows.
	 */
	public void setDatas(List<GetLastPositionAckPacket> vehicleList) {
		this._vehicleList = vehicleList;
		updateSelectedMap();
		notifyDataSetChanged();
	}

	/**
	 * Keeps only the selections whose plate still appears in the new list. For example, if "A" and
	 * "B" are selected and the new list holds only "B", "A" is removed. Removing during iteration
	 * works because ConcurrentHashMap's key view tolerates concurrent change. The check is a
	 * linear scan per selected key.
	 */
	private void updateSelectedMap() {
		for (String selectedKey : mSelectedMap.keySet()) {
			boolean isExisted = false;
			for (GetLastPositionAckPacket vehicle : _vehicleList) {
				if (selectedKey.equals(vehicle.getVrn())) {
					isExisted = true;
					break;
				}
			}
			if (!isExisted) {
				mSelectedMap.remove(selectedKey);
			}
		}
	}

	/**
	 * Returns the map's live key view, so later ticks and setDatas calls show up in the returned
	 * set.
	 */
	public Set<String> getSelectedSet() {
		return mSelectedMap.keySet();
	}

	@Override
	public int getCount() {
		return (_vehicleList != null) ? _vehicleList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		if (_vehicleList == null || _vehicleList.size() == 0)
			return null;

		return _vehicleList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Builds or reuses a row, then rebinds every field and listener for this position. A recycled
	 * row must not keep another vehicle's handlers or state.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new GeoCoder is made on every bind and destroyed only inside the reverse-geocode
		// callback.
		final GeoCoder mSearch = GeoCoder.newInstance();
		final String currentVrn = _vehicleList.get(position).getVrn();

		HolderItem item = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_car_monitor, null);
			item = new HolderItem();
			item.tv_acc = (TextView) convertView.findViewById(R.id.tv_decription);
			item.tv_location = (TextView) convertView.findViewById(R.id.tv_location);
			item.tv_speed = (TextView) convertView.findViewById(R.id.tv_speed);
			item.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			item.tv_vrn = (TextView) convertView.findViewById(R.id.tv_car_monitor_list_vrn);
			item.iv_vehicle = (ImageView) convertView.findViewById(R.id.iv_vehicle);
			item.ib_more = (Button) convertView.findViewById(R.id.ib_moreOptions);
			item.layout_option = (LinearLayout) convertView
					.findViewById(R.id.layout_car_monitor_option);
			item.layout_content = (LinearLayout) convertView
					.findViewById(R.id.linear_item_monitor_content);
			item.layout_replay = (LinearLayout) convertView.findViewById(R.id.layout_item_lookback);
			item.layout_trace = (LinearLayout) convertView.findViewById(R.id.layout_item_trace);
			item.layout_setDefence = (LinearLayout) convertView
					.findViewById(R.id.layout_item_setdefence);
			item.tv_setDefence = (TextView) convertView.findViewById(R.id.tv_setdefence);
			item.cb_select = (CheckBox) convertView.findViewById(R.id.cb_item);
			convertView.setTag(item);
		} else {
			item = (HolderItem) convertView.getTag();
		}
		final HolderItem holder = item;

		OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
			public void onGetGeoCodeResult(GeoCodeResult result) {
			}

			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				// a recycled row may show another vehicle by the time the address comes
				if (currentVrn.equals(holder.tv_vrn.getText().toString()))
					holder.tv_location.setText(result.getAddress());
				// Releases the per-row GeoCoder once its single lookup has answered.
				mSearch.destroy();
			}
		};
		mSearch.setOnGetGeoCodeResultListener(listener);

		String acc = _vehicleList.get(position).getDescription();
		// The lookup uses the Bd latitude/longitude pair. The address arrives later in the
		// listener above, after tv_vrn has already been set below.
		mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(_vehicleList.get(
				position).getLatitudeBd(), _vehicleList.get(position).getLongitudeBd())));
		String time = ConverterUitl.DateTimeToString(_vehicleList.get(position).getGpsTime());
		String vrn = _vehicleList.get(position).getVrn();

		holder.tv_speed.setText(getSpeedText(_vehicleList.get(position)));
		holder.tv_acc.setText(acc);
		holder.tv_time.setText(time);
		holder.tv_vrn.setText(vrn);

		// Every bind collapses the option panel, so an expanded panel never carries over to a
		// recycled row.
		holder.layout_option.setVisibility(View.GONE);
		GetLastPositionAckPacket.DefenceState defenceState = _vehicleList.get(position)
				.getDefenceState();
		// Online vehicles get a black defence label and offline ones an opaque light grey
		// (0xffc1c1c1). The click handler below still decides whether to send anything.
		if (_vehicleList.get(position).isVehicleOnline())
			holder.tv_setDefence.setTextColor(Color.BLACK);
		else
			holder.tv_setDefence.setTextColor(0xffc1c1c1);

		// Only the Set state shows the disarm label "撤防". NA and every other state show the arm
		// label "设防".
		if (defenceState == DefenceState.NA) {
			holder.tv_setDefence.setText("设防");
		} else if (defenceState == DefenceState.Set) {
			holder.layout_setDefence.setEnabled(true);
			holder.tv_setDefence.setText("撤防");
		} else {
			holder.layout_setDefence.setEnabled(true);
			holder.tv_setDefence.setText("设防");
		}

		// Chooses the icon in order: offline first, then standing, then moving. Motorbikes get the
		// moto variant of each icon and every other type gets the car variant.
		if (!_vehicleList.get(position).isVehicleOnline()) {
			if (_vehicleList.get(position).getVehicleType() == Defination.VEHICLE_TYPE_MOTO)
				holder.iv_vehicle.setImageResource(R.drawable.moto_offline);
			else
				holder.iv_vehicle.setImageResource(R.drawable.car_offline);
		} else if ((int) _vehicleList.get(position).getSpeed() == Defination.SPEED_STAND) {
			if (_vehicleList.get(position).getVehicleType() == Defination.VEHICLE_TYPE_MOTO)
				holder.iv_vehicle.setImageResource(R.drawable.moto_stay);
			else
				holder.iv_vehicle.setImageResource(R.drawable.car_stay);
		} else {
			if (_vehicleList.get(position).getVehicleType() == Defination.VEHICLE_TYPE_MOTO)
				holder.iv_vehicle.setImageResource(R.drawable.moto_online);
			else
				holder.iv_vehicle.setImageResource(R.drawable.car_online);
		}

		holder.ib_more.setTag(new Integer(position));
		holder.layout_content.setTag(new Integer(position));

		holder.ib_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the option panel and flips the arrow between up and down. The
				// content-area handler below toggles the same panel but leaves the arrow alone.
				if (holder.layout_option.getVisibility() != View.VISIBLE) {
					isShowOptions = true;
					holder.layout_option.setVisibility(View.VISIBLE);
					holder.ib_more.setBackgroundResource(R.drawable.icon_up);
				} else {
					isShowOptions = false;
					holder.layout_option.setVisibility(View.GONE);
					holder.ib_more.setBackgroundResource(R.drawable.icon_down);
				}
			}
		});

		holder.layout_content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("onClick", "layout_content clicked");
				if (holder.layout_option.getVisibility() != View.VISIBLE) {
					isShowOptions = true;
					holder.layout_option.setVisibility(View.VISIBLE);
				} else {
					isShowOptions = false;
					holder.layout_option.setVisibility(View.GONE);
				}
			}
		});

		holder.layout_replay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes only the plate, under the "VRN" extra.
				Intent intent = new Intent(context, PathReplayActivity.class);
				intent.putExtra("VRN", _vehicleList.get(position).getVrn());
				context.startActivity(intent);
			}
		});

		holder.layout_trace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, VehicleTrackActivity.class);
				intent.putExtra("VRN", _vehicleList.get(position).getVrn());
				// The whole position packet also goes along as JSON under "PACKET".
				intent.putExtra("PACKET", GsonUtil.toJsonString(_vehicleList.get(position)));
				context.startActivity(intent);
			}
		});

		holder.layout_setDefence.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!_vehicleList.get(position).isVehicleOnline()) {
					ShowToast.ShowShortToast(context, "离线设备无法设防");
				} else {
					// Sends 0 to disarm a vehicle whose state is Set, and 1 to arm it in any other
					// state, including NA.
					int command = (_vehicleList.get(position).getDefenceState() == DefenceState.Set ? 0
							: 1);
					sendSetDefenceCommand(_vehicleList.get(position).getVrn(), command);
				}
			}
		});

		// The new listener is attached before setChecked below. The programmatic check therefore
		// updates this row's plate rather than the plate of whichever vehicle the recycled row
		// showed last.
		holder.cb_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					if (!mSelectedMap.containsKey(currentVrn)) {
						mSelectedMap.put(currentVrn, true);
					}
				} else {
					if (mSelectedMap.containsKey(currentVrn)) {
						mSelectedMap.remove(currentVrn);
					}
				}
			}
		});

		// Restores the tick from the map, so the checkbox follows the selection rather than the
		// recycled view's old state.
		if (mSelectedMap.containsKey(currentVrn)) {
			holder.cb_select.setChecked(true);
		} else {
			holder.cb_select.setChecked(false);
		}

		return convertView;
	}

	/**
	 * Online vehicles show String.valueOf of the speed followed by the km/h unit. Offline vehicles
	 * always show zero, whatever speed was reported.
	 */
	private String getSpeedText(GetLastPositionAckPacket vehicle) {
		return (vehicle.isVehicleOnline()) ? new StringBuilder(String.valueOf(vehicle.getSpeed()))
				.append("公里/小时").toString() : "0公里/小时";
	}

	/**
	 * Builds a defence packet for the stored user name, posts it as JSON to the defence endpoint,
	 * and shows a toast with the outcome.
	 */
	private void sendSetDefenceCommand(String Vrn, int command) {
		if (mListener != null)
			mListener.onRequest();

		SetDefenceCommandPacket setDefencePacket = new SetDefenceCommandPacket(
				SharedPreferenceManager.getUserName(context));
		setDefencePacket.setVrn(Vrn);
		setDefencePacket.setCommand(command);
		HttpPostAsyncTask restfulTask = new HttpPostAsyncTask();
		restfulTask.setOnResultListerner(new HttpPostAsyncTask.OnResultListerner() {
			@Override
			public void onResponse(String string) {
				// The listener hears onResponse before parsing, so a failed parse still pairs
				// every onRequest with an onResponse.
				if (mListener != null)
					mListener.onResponse();
				try {
					Gson gson = new Gson();
					MessageSimpleResponse restfulAckPacket = gson.fromJson(string,
							MessageSimpleResponse.class);
					// Only an error code of 0 counts as success. A null or unparsable body throws
					// inside the try and gives the same failure toast.
					if (restfulAckPacket.getErrorCode() == 0) {
						ShowToast.ShowShortToast(context, "设防成功");
					} else {
						ShowToast.ShowShortToast(context, "设防失败");
					}
				} catch (Exception e) {
					ShowToast.ShowShortToast(context, "设防失败");
				}
			}
		});
		String url = ProtocolConst.URL_BASE_STRING + ProtocolConst.URL_SET_DEFENCE;
		Log.i("sendSetDefenceCommand", "URL: " + url);
		Log.i("sendSetDefenceCommand", "Send packet: " + GsonUtil.toJsonString(setDefencePacket));
		restfulTask.execute(url, GsonUtil.toJsonString(setDefencePacket));
	}

	/**
	 * Caches the row's child views in the row's tag so rebinding skips findViewById.
	 */
	static class HolderItem {
		private TextView tv_location;
		private TextView tv_acc;
		private TextView tv_speed;
		private TextView tv_time;
		private TextView tv_vrn;
		private TextView tv_setDefence;
		private Button ib_more;
		private ImageView iv_vehicle;
		private LinearLayout layout_option;
		private LinearLayout layout_content;
		private LinearLayout layout_replay;
		private LinearLayout layout_trace;
		private LinearLayout layout_setDefence;
		private CheckBox cb_select;
	}
}
