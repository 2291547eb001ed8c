/*
 * Backs an expandable list of offline-map cities grouped under header strings, each child row
 * showing a city name, a completed-download suffix and a size. A city with sub-cities works as an
 * in-place expander. Tapping its name or arrow splices its sub-cities into the same group's list
 * directly below it, or removes that many rows again. The codes of expanded cities are tracked in
 * mGrowList. The adapter therefore edits mData itself, and setData swaps the lists and forgets
 * every expansion. Each tap ends with notifyDataSetChanged, so counts and rows are read again from
 * the edited lists.
 */
package com.lantavia.tmsdroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantavia.tmsdroid.R;
import com.lantavia.tmsdroid.data.OfflineMapCityBean;

import java.util.ArrayList;
import java.util.List;

public class OfflineMapCityListAdapter extends BaseExpandableListAdapter {
    private Context mContext = null;
    private LayoutInflater mInflater = null;
    private String[] mGroupStrings = null;
    private List<List<OfflineMapCityBean>> mData = null;
    /**
     * Codes of cities whose sub-cities are currently spliced into mData; it picks the arrow icon
     * at bind time and whether a tap expands or collapses.
     */
    private List<Integer> mGrowList = new ArrayList<Integer>();

    public OfflineMapCityListAdapter(Context ctx, List<List<OfflineMapCityBean>> list, String[] groups) {
        this.mContext = ctx;
        this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mGroupStrings = groups;
        this.mData = list;
    }

    // 设置离线列表
    public void setData(List<List<OfflineMapCityBean>> data) {
        this.mData = data;
        // The new lists hold no spliced rows, so stale codes would draw down arrows and send the
        // first tap down the collapse branch, removing rows that were never inserted.
        mGrowList.clear();
    }

    // 获取组下一个元素的数据
    @Override
    public OfflineMapCityBean getChild(int groupPosition,
                                       int childPosition) {
        return mData.get(groupPosition).get(childPosition);
    }

    // 获取组下一个元素的ID
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // A child's id is only its index in the group, and expanding shifts the indexes of every
        // later row; hasStableIds returns false to match.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_layout_citylist_item, null);
        }
        // The views are looked up on every bind; the holder is final so the click listener below
        // can switch this row's arrow icon.
        final ChildViewHolder holder = new ChildViewHolder();
        holder.tv_cityName = (TextView) convertView.findViewById(R.id.tv_cityname);
        holder.tv_size = (TextView) convertView.findViewById(R.id.tv_size);
        holder.iv_download = (ImageView) convertView.findViewById(R.id.iv_more);

        // For example, a city at progress 100 gets " (已下载)" appended; 0 and any partial value add
        // nothing.
        holder.tv_cityName.setText(getChild(groupPosition, childPosition).getCityName() + getMapDownloadState(getChild(groupPosition, childPosition).getProgress()));
        // Expandable rows show a down or left arrow by expansion state and an empty size; leaf
        // rows show their size and no icon.
        if (getChild(groupPosition, childPosition).hasChildCitys()) {
            if (mGrowList.contains(getChild(groupPosition, childPosition).getCityCode()))
                holder.iv_download.setImageResource(R.drawable.icon_down);
            else
                holder.iv_download.setImageResource(R.drawable.icon_left);
            holder.tv_size.setText("");
        } else {
            // Clears the image so a recycled view that last showed an expandable row does not keep
            // its arrow.
            holder.iv_download.setImageBitmap(null);
            holder.tv_size.setText(getChild(groupPosition, childPosition).getSizeString());
        }


        // One listener serves both name and arrow; it captures this bind's positions, so it acts
        // on whatever city sits at that position when tapped.
        View.OnClickListener mClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mGrowList.contains(getChild(groupPosition, childPosition).getCityCode())) {
                    // 闭合
                    int i;
                    holder.iv_download.setImageResource(R.drawable.icon_left);
                    // Removes only the first entry equal to the city code, then stops.
                    for (i = 0; i < mGrowList.size(); i++) {
                        if (mGrowList.get(i) == getChild(groupPosition, childPosition).getCityCode()) {
                            mGrowList.remove(i);
                            break;
                        }
                    }
                    if (getChild(groupPosition, childPosition).hasChildCitys()) {
                        // Removing at the same index once per sub-city deletes the block below the
                        // row; e.g. row 3 with 4 sub-cities removes index 4 four times, clearing
                        // old indexes 4 to 7 as later rows shift up.
                        int position = childPosition + 1;
                        for (OfflineMapCityBean childCity : getChild(groupPosition, childPosition).getCityList()) {
                            mData.get(groupPosition).remove(position);
                        }
                    }
                } else {
                    // Leaf cities are never added to mGrowList, so tapping one only redraws the
                    // list.
                    if (getChild(groupPosition, childPosition).hasChildCitys()) {
                        int position = childPosition + 1;
                        mGrowList.add(getChild(groupPosition, childPosition).getCityCode());
                        holder.iv_download.setImageResource(R.drawable.icon_down);
                        // Each sub-city is inserted at the same index, so the block lands in
                        // reverse order: A, B, C inserted at 4 end up as C, B, A.
                        for (OfflineMapCityBean childCity : getChild(groupPosition, childPosition).getCityList()) {
                            mData.get(groupPosition).add(position, childCity);
                        }
                    }
                }
                // Needed so the list reads the new child count and rebinds the shifted rows.
                notifyDataSetChanged();
            }
        };
        holder.tv_cityName.setOnClickListener(mClickListener);
        holder.iv_download.setOnClickListener(mClickListener);

        return convertView;
    }

    /**
     * Only a progress of exactly 100 yields a suffix; every other value yields an empty string.
     */
    private String getMapDownloadState(int progress) {
        String state = "";
        if (progress == 0) {
            state = "";
        } else if (progress == 100) {
            state = " (已下载)";
        }
        return state;
    }

    // 获取此组下元素个数
    @Override
    public int getChildrenCount(int groupPosition) {
        // Includes any spliced sub-city rows, so the count grows and shrinks with expansion.
        return mData.get(groupPosition).size();
    }

    // 获取组对应的数据
    @Override
    public List<OfflineMapCityBean> getGroup(int groupPosition) {
        return mData.get(groupPosition);
    }

    // 获取组个数
    @Override
    public int getGroupCount() {
        return mData.size();
    }

    // 获取组ID
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_layout_citylist_group, null);
        }
        GroupViewHolder holder = new GroupViewHolder();
        holder.mGroupName = (TextView) convertView.findViewById(R.id.tv_group);
        // Header text is indexed by group position, so the groups array needs at least as many
        // entries as mData has groups.
        holder.mGroupName.setText(mGroupStrings[groupPosition]);
        return convertView;
    }

    // 组下元素是否可选
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    // ID是否稳定
    @Override
    public boolean hasStableIds() {
        return false;
    }

    private static class GroupViewHolder {
        TextView mGroupName;
    }

    private static class ChildViewHolder {
        ImageView iv_download;
        TextView tv_cityName;
        TextView tv_size;
    }
}
