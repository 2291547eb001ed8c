/*
 * Backs a list of real-time alert packets, each row showing the plate number, receive time, alert
 * label, description and icon, plus a checkbox and a collapsible reply area. Checked and expanded
 * state are kept by alert id in two concurrent maps rather than by position, so they follow an
 * alert when setDatas replaces the list and prunes ids that are gone. Row callbacks update these
 * maps and report reply sends and the all-checked state through the optional AlertItemListener.
 */
package com.lantavia.tmsdroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantavia.tmsdroid.R;
import com.lantavia.tmsdroid.ShowToast;
import com.lantavia.tmsdroid.protocol.GetAlertInfoAckPacket;
import com.lantavia.tmsdroid.util.ConverterUitl;
import com.lantavia.tmsdroid.util.VehicleUtil;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 实时报警信息列表Adapter
 */
public class AlertInfoAdapter extends BaseAdapter {

	/**
	 * getCount and getItem accept a null list; setDatas, setAllCheckedState and getView index or
	 * iterate it and expect it non-null.
	 */
	private List<GetAlertInfoAckPacket> _alertInfoList;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Ids of checked alerts; only the keys matter, since every value stored is true.
	 */
	private ConcurrentHashMap<Integer, Boolean> mSelectedMap = new ConcurrentHashMap<Integer, Boolean>();
	/**
	 * Ids whose reply area is expanded; like mSelectedMap, only keys are read.
	 */
	private ConcurrentHashMap<Integer, Boolean> mOpenMap = new ConcurrentHashMap<Integer, Boolean>();
	private AlertItemListener mListener = null;

	public AlertInfoAdapter(Context context, List<GetAlertInfoAckPacket> alertInfoList) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this._alertInfoList = alertInfoList;
	}

	/**
	 * The set is a view of the map current at call time; updateSelectedMap swaps in a new map, so
	 * a set obtained before setDatas no longer follows later checks.
	 */
	public Set<Integer> getSelectedSet() {
		return mSelectedMap.keySet();
	}

	/**
	 * The list is replaced first so both pruning steps compare against the new ids, and only then
	 * is a redraw requested.
	 */
	public void setDatas(List<GetAlertInfoAckPacket> alertInfoList) {
		_alertInfoList = alertInfoList;
		updateSelectedMap();
		updateOpenMap();
		notifyDataSetChanged();//发送更新数据提示
	}

	public void setAlertItemListener(AlertItemListener listener) {
		this.mListener = listener;
	}

	/**
	 * Clears, then optionally fills with every id; e.g. alerts 3 and 5 with all=true give {3,5}.
	 * The listener is not notified here.
	 */
	public void setAllCheckedState(boolean all) {
		mSelectedMap.clear();

		if (all) {
			for (GetAlertInfoAckPacket p : _alertInfoList) {
				mSelectedMap.put(p.getId(), true);
			}
		}

		notifyDataSetChanged();
	}
	
	/**
	 * Builds a new map keeping only ids still present; e.g. checked {3,7} and new ids 3,5 leave
	 * {3}.
	 */
	private void updateSelectedMap() {
		ConcurrentHashMap<Integer, Boolean> map = new ConcurrentHashMap<Integer, Boolean>();

		for (GetAlertInfoAckPacket p : _alertInfoList) {
			if (mSelectedMap.containsKey(p.getId())) {
				map.put(p.getId(), mSelectedMap.get(p.getId()));
			}
		}

		mSelectedMap = map;
	}

	/**
	 * Removes keys in place while iterating; ConcurrentHashMap's iterator tolerates this without
	 * ConcurrentModificationException. The nested scan costs open ids times list size.
	 */
	private void updateOpenMap() {
		for (int selectedKey : mOpenMap.keySet()) {
			boolean found = false;

			for (GetAlertInfoAckPacket p : _alertInfoList) {
				if (p.getId() == selectedKey) {
					found = true;
					break;
				}
			}

			if (!found) {
				mOpenMap.remove(selectedKey);
			}
		}
	}

	@Override
	public int getCount() {
		return _alertInfoList != null ? _alertInfoList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (_alertInfoList == null || _alertInfoList.size() == 0) ? null : _alertInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Captured as final so this row's listeners act on this alert; each bind attaches new
		// listeners, so a recycled view never keeps an earlier alert's id.
		final int alertId = _alertInfoList.get(position).getId();
		
		HolderItem holder;

		// A new row is inflated and its views looked up once, then cached in the holder via the
		// tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_alert, null);

			holder = new HolderItem();

			holder.tv_vrn = (TextView) convertView.findViewById(R.id.tv_vrn);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_alert_time);
			holder.tv_alertcontent_tag = (TextView) convertView.findViewById(R.id.tv_alertcontent_tag);
			holder.tv_alertcontent_value = (TextView) convertView.findViewById(R.id.tv_alertcontent_value);
			holder.iv_alert = (ImageView) convertView.findViewById(R.id.iv_alertType);
			holder.iv_moreOptions = (ImageView) convertView.findViewById(R.id.iv_moreOptions);
			holder.ed_remark = (EditText) convertView.findViewById(R.id.et_remark);
			holder.tv_send = (TextView) convertView.findViewById(R.id.tv_send);
			holder.cbox = (CheckBox) convertView.findViewById(R.id.cb_item);
			holder.linear_options = (LinearLayout) convertView.findViewById(R.id.linear_reply);

			convertView.setTag(holder);
		} else {
			holder = (HolderItem) convertView.getTag();
		}

		String time = ConverterUitl.DateTimeToString(_alertInfoList.get(position).getReceiveTime());
		holder.tv_alertcontent_tag.setText(getAlertTag(_alertInfoList.get(position).getIalertType()));
		String content = _alertInfoList.get(position).getAlertDescription();
		String vrn = _alertInfoList.get(position).getVvrn();
		holder.tv_time.setText(time);
		holder.tv_alertcontent_value.setText(content);
		holder.tv_vrn.setText(vrn);
		holder.iv_alert.setImageResource(VehicleUtil.getAlertTypeIconResource(_alertInfoList.get(position).getAlertDescription()));

		// Expansion is restored from the id, so a recycled view shows the correct state for its
		// new alert.
		if (mOpenMap.containsKey(_alertInfoList.get(position).getId())) {
			holder.linear_options.setVisibility(View.VISIBLE);
		} else {
			holder.linear_options.setVisibility(View.GONE);
		}

		// 选择
		holder.cbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checking reports all-checked only when the selected count reaches the list size;
				// unchecking a present id always reports false. The containsKey guards make a
				// repeat of the current state a no-op.
				if (isChecked) {
					if (!mSelectedMap.containsKey(alertId)) {
						mSelectedMap.put(alertId, true);
						if (mSelectedMap.size() == _alertInfoList.size() && mListener != null) {
							mListener.AllItemChecked(true);
						}
					}
				} else {
					if (mSelectedMap.containsKey(alertId)) {
						mSelectedMap.remove(alertId);

						if (mListener != null) {
							mListener.AllItemChecked(false);
						}
					}
				}
				
			}
		});

		// 展开选项
		holder.iv_moreOptions.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the id and redraws so the visibility check above is reapplied to this
				// row.
				if (mOpenMap.containsKey(alertId)) {
					mOpenMap.remove(alertId);
				} else {
					mOpenMap.put(alertId, true);
				}

				notifyDataSetChanged();//发送更新数据提示
			}
		});
		
		// Final copy lets the send handler read this row's remark field.
		final HolderItem item = holder;
				
		// 发送按钮
		holder.tv_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String remark = item.ed_remark.getText().toString();
				
				// An empty remark only shows a toast; the listener is not called.
				if (remark.isEmpty()) {
					ShowToast.ShowShortToast(context, "请输入回复信息");
				} else if (mListener != null) {
					mListener.onReplyClicked(alertId, remark);
				}
			}
		});

		// Runs after the new checkbox listener is attached, so any callback uses this row's id;
		// because the checked state mirrors the map, the guards leave the map unchanged.
		if (mSelectedMap.containsKey(_alertInfoList.get(position).getId())) {
			holder.cbox.setChecked(true);
		} else {
			holder.cbox.setChecked(false);
		}

		return convertView;
	}

	private String getAlertTag(int alertType) {
		String tag = null;

		// Type 0 gets the speeding label; every other type gets the generic one.
		switch (alertType) {
		case 0:
			tag = "超速报警:";
			break;
		default:
			tag = "报警:";
			break;
		}

		return tag;
	}

	/****************** 内部类 ****************/
	/**
	 * 内部类，为Item中的图标和文字书写布局
	 */
	static class HolderItem {
		private TextView tv_alertcontent_tag;
		private TextView tv_alertcontent_value;
		private TextView tv_time;
		private TextView tv_vrn;//车牌号码
		private ImageView iv_alert;
		private ImageView iv_moreOptions;//更多选项
		private EditText ed_remark;//回复消息的编辑栏
		private TextView tv_send;//发送消息的按钮
		private LinearLayout linear_options; //回复编辑的布局
		private CheckBox cbox;//Item前的check box
	}

	/**
	 * Callbacks for reply sends and for changes in whether every row is checked.
	 */
	public interface AlertItemListener {
		void onReplyClicked(int id, String remark);

		void AllItemChecked(boolean isChecked);
	}
}
