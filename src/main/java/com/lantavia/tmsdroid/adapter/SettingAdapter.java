/*
 * Shows at most six setting items, each row showing an item's name and remark. The constructor
 * keeps the first six items of a longer list in a new list and uses a list of six or fewer as
 * given. Rows reuse their inflated views through a holder stored as the view's tag.
 */
package com.lantavia.tmsdroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lantavia.tmsdroid.R;
import com.lantavia.tmsdroid.data.SettingItem;

import java.util.ArrayList;
import java.util.List;

public class SettingAdapter extends BaseAdapter {

    private List<SettingItem> _settingItemsList;
    private LayoutInflater inflater;
    private Context context;

    public SettingAdapter(Context context, List<SettingItem> itemList) {
        inflater = LayoutInflater.from(context);
        this.context = context;

        _settingItemsList = itemList;

        // For example, 8 items give a new list holding items 0 to 5, and items 6 and 7 are never
        // shown; exactly 6 keeps the caller's list.
        if (itemList.size() > 6) {
            _settingItemsList = new ArrayList<SettingItem>();
            for (int i = 0; i < 6; i++) {
                _settingItemsList.add(itemList.get(i));
            }
            return;
        }
        _settingItemsList = itemList;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return _settingItemsList != null ? _settingItemsList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for an empty list; otherwise position is not range-checked.
        return _settingItemsList == null || _settingItemsList.size() == 0 ? null : _settingItemsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        HolderItem holder;
        // The holder is created only when a view is inflated and is read back from the tag when
        // the view is recycled.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_setting, null);

            holder = new HolderItem();
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_setting_content);
            holder.tv_remark = (TextView) convertView.findViewById(R.id.tv_setting_remark);

            convertView.setTag(holder);
        } else {
            holder = (HolderItem) convertView.getTag();
        }
        // Both texts are set on every bind, so a recycled row never shows the previous item's name
        // or remark.
        holder.tv_name.setText(_settingItemsList.get(position).getItemName());
        holder.tv_remark.setText(_settingItemsList.get(position).getItemRemark());

        return convertView;
    }

    static class HolderItem {
        private TextView tv_name;
        private TextView tv_remark;
    }
}
