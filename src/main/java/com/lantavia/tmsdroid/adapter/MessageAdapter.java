/*
 * Lists messages with their send time, sender group and content, each with a checkbox. Selections
 * are kept by message id in a map, so they survive row recycling and list refreshes. A listener is
 * told when every message becomes checked and when any checked message is unchecked, which lets a
 * "select all" control follow the rows.
 */
package com.lantavia.tmsdroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lantavia.tmsdroid.R;
import com.lantavia.tmsdroid.protocol.GetUnreadMessageAckPacket;
import com.lantavia.tmsdroid.util.ConverterUitl;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MessageAdapter extends BaseAdapter {
	private Context context;
	private List<GetUnreadMessageAckPacket> _messageList;
	private ConcurrentHashMap<Integer, Boolean> mSelectedMap = new ConcurrentHashMap<Integer, Boolean>();
	private MessageItemListener mListener = null;
	private LayoutInflater inflater;

	public MessageAdapter(Context context, List<GetUnreadMessageAckPacket> messageList) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this._messageList = messageList;
	}

	/**
	 * Swaps in the new list and removes selected ids that it no longer contains, then redraws.
	 */
	public void setDatas(List<GetUnreadMessageAckPacket> messageList) {
		this._messageList = messageList;
		for (int selectedKey : mSelectedMap.keySet()) {
			boolean isExisted = false;
			for (GetUnreadMessageAckPacket message : _messageList) {
				if (message.getId() == selectedKey) {
					isExisted = true;
					break;
				}
			}
			if (!isExisted) {
				mSelectedMap.remove(selectedKey);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Returns the live key view of the selection map, not a copy.
	 */
	public Set<Integer> getSelectedSet() {
		return mSelectedMap.keySet();
	}

	public void setMessageItemListener(MessageItemListener listener) {
		mListener = listener;
	}

	/**
	 * Clears the selection and, when ischeck is true, adds every listed id. It does not call
	 * notifyDataSetChanged, so visible checkboxes change only on the next redraw.
	 */
	public void setAllCheckedState(boolean ischeck) {
		mSelectedMap.clear();
		if (ischeck) {
			for (GetUnreadMessageAckPacket message : _messageList) {
				mSelectedMap.put(message.getId(), true);
			}
		}
	}

	@Override
	public int getCount() {
		return (_messageList != null) ? _messageList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		if (_messageList == null || _messageList.size() == 0)
			return null;

		return _messageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, whatever message it holds.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int messageId = _messageList.get(position).getId();
		HolderItem holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_message, null);
			holder = new HolderItem();
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_message_time);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_message_content);
			holder.tv_sender = (TextView) convertView.findViewById(R.id.tv_sender);
			holder.cbox = (CheckBox) convertView.findViewById(R.id.cb_item);
			convertView.setTag(holder);
		} else {
			holder = (HolderItem) convertView.getTag();
		}

		String time = ConverterUitl.DateTimeToString(_messageList.get(position).getSendTime());
		String content = _messageList.get(position).getContent();
		holder.tv_content.setText(content);
		holder.tv_time.setText(time);
		holder.tv_sender.setText(_messageList.get(position).getFromUserGroupName());
		// Set before setChecked below, so the programmatic restore acts on this row's id.
		// Unchecking a recycled row whose id was never selected changes nothing and sends no
		// callback.
		holder.cbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					if (!mSelectedMap.containsKey(messageId)) {
						mSelectedMap.put(messageId, true);
						// Reports "all checked" when the map size reaches the list size. For
						// example, with 3 messages, ticking the third makes the size 3 and sends
						// true. Duplicate ids keep the size from reaching the list size.
						if (mSelectedMap.size() == _messageList.size()) {
							if (mListener != null) {
								mListener.AllItemChecked(true);
							}
						}
					}
				} else {
					if (mSelectedMap.containsKey(messageId)) {
						mSelectedMap.remove(messageId);
						// Any real uncheck reports false, even if not every item was checked
						// before.
						if (mListener != null) {
							mListener.AllItemChecked(false);
						}
					}
				}
			}
		});
		if (mSelectedMap.containsKey(messageId)) {
			holder.cbox.setChecked(true);
		} else {
			holder.cbox.setChecked(false);
		}

		return convertView;
	}

	static class HolderItem {
		private TextView tv_time;
		private TextView tv_content;
		private TextView tv_sender;
		private CheckBox cbox;
	}

	/**
	 * Callback that lets the host keep a "check all" control in step with the individual rows.
	 */
	public interface MessageItemListener {
		public void AllItemChecked(boolean isCheckAll);
	}
}
