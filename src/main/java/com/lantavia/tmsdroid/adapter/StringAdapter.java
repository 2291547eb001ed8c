/*
 * Shows a list of strings with one highlighted row, marked by a filled background and white text,
 * while other rows get a white background and coloured text. The selected index comes from the
 * constructor, and setSeclected changes it and triggers a rebind so the highlight moves. Rows
 * reuse their inflated views through a holder stored as the view's tag.
 */
package com.lantavia.tmsdroid.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lantavia.tmsdroid.R;

import java.util.List;

public class StringAdapter extends BaseAdapter {

    private List<String> m_datas;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Index of the highlighted row; it is not range-checked, and a value outside the list
     * highlights no row.
     */
    private int mSelectedIndex = 0;

    public StringAdapter(Context context, List<String> strs, int selectedIndex) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        m_datas = strs;
        mSelectedIndex = selectedIndex;
    }

    public void setSeclected(int selectedIndex) {
        // Negative values are ignored but the list still rebinds; e.g. -1 keeps the previous
        // highlight, while a value past the end is accepted and highlights nothing.
        if (selectedIndex >= 0)
            this.mSelectedIndex = selectedIndex;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return m_datas != null ? m_datas.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for an empty list; otherwise position is not range-checked.
        return m_datas == null || m_datas.size() == 0 ? null : m_datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        HolderItem holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_commonlist, null);

            holder = new HolderItem();
            holder.tv_item = (TextView) convertView.findViewById(R.id.tv_item);

            convertView.setTag(holder);
        } else {
            holder = (HolderItem) convertView.getTag();
        }


        holder.tv_item.setText(m_datas.get(position));

        // Both branches set background and text colour, so a recycled view never keeps the
        // highlight of the row it last showed.
        if (mSelectedIndex == position) {
            convertView.setBackgroundColor(0xff1c86ee);
            holder.tv_item.setTextColor(Color.WHITE);
        } else {
            convertView.setBackgroundColor(Color.WHITE);
            holder.tv_item.setTextColor(0xff1c86ee);
        }

        return convertView;
    }

    static class HolderItem {
        private TextView tv_item;
    }
}
