/*
 * Backs an expandable list of offline-map downloads grouped under header strings, each child row
 * showing a city name, status text, progress bar and a hidden bar with delete,
 * pause/continue/update and view-map buttons. Tapping the more icon toggles the city's code in
 * mGrowList. On each bind, mGrowList then decides whether the options bar and progress bar show
 * and which label the update button carries. Delete, pause and resume taps are passed on as city
 * codes to the DownloadItemClickedListener set through setDownloadItemClickListener. View-map
 * starts ShowMapActivity with the city's coordinates once the download is complete. setData keeps
 * mGrowList, so bars stay open across a data refresh for cities whose codes reappear.
 */
package com.lantavia.tmsdroid.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lantavia.tmsdroid.R;
import com.lantavia.tmsdroid.ShowMapActivity;
import com.lantavia.tmsdroid.ShowToast;
import com.lantavia.tmsdroid.data.OfflineMapCityBean;

import java.util.ArrayList;
import java.util.List;

public class OfflineMapDownloadListAdapter extends BaseExpandableListAdapter {
    private Context mContext = null;
    private LayoutInflater mInflater = null;
    private String[] mGroupStrings = null;
    private List<List<OfflineMapCityBean>> mData = null;
    /**
     * Codes of cities whose options bar is open; a code is added on opening and removed on closing
     * or on delete.
     */
    private List<Integer> mGrowList = new ArrayList<Integer>();
    private DownloadItemClickedListener mDownloadItemClickedListener = null;

    /**
     * Each callback receives the city code of the row whose button was tapped; onContiune is the
     * resume callback.
     */
    public interface DownloadItemClickedListener {
        public void onDeleteClicked(int cityCode);

        public void onContiune(int cityCode);

        public void onPauseClicked(int cityCode);
    }

    public OfflineMapDownloadListAdapter(Context ctx, List<List<OfflineMapCityBean>> list, String[] groups) {
        this.mContext = ctx;
        this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mGroupStrings = groups;
        this.mData = list;
    }

    // 设置离线列表
    public void setData(List<List<OfflineMapCityBean>> data) {
        // Unlike the expansion set in the city list adapter, mGrowList is not cleared here.
        this.mData = data;
    }

    public void setDownloadItemClickListener(DownloadItemClickedListener l) {
        this.mDownloadItemClickedListener = l;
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
        // The id is the index in the group only; hasStableIds returns false to match.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_offline_download, null);
        }
        // The holder is rebuilt on every bind and is final so the click listeners can change this
        // row's views directly.
        final ChildViewHolder holder = new ChildViewHolder();
        holder.tv_cityName = (TextView) convertView.findViewById(R.id.tv_cityname);
        holder.tv_status = (TextView) convertView.findViewById(R.id.tv_state);
        // 更多按钮
        holder.iv_more = (ImageView) convertView.findViewById(R.id.iv_more);
        holder.tv_cityName.setText(getChild(groupPosition, childPosition).getCityName());
        holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressbar);
        // The progress is set even when the bar is hidden below, so it is current whenever the row
        // is opened.
        holder.progressBar.setProgress(getChild(groupPosition, childPosition).getProgress());
        holder.linear_bottom = (LinearLayout) convertView.findViewById(R.id.linear_options);
        holder.btnDelete = (Button) convertView.findViewById(R.id.btn_delete);
        holder.btnUpdate = (Button) convertView.findViewById(R.id.btn_downloadupdate);
        holder.btnViewMap = (Button) convertView.findViewById(R.id.btn_viewmap);
        // Both branches set a colour, so a recycled view never keeps the completed colour
        // 0xffff0066 on an unfinished row.
        if (getChild(groupPosition, childPosition).getProgress() == 100) {
            holder.tv_status.setTextColor(0xffff0066);
        } else {
            holder.tv_status.setTextColor(Color.BLACK);
        }


        // Visibility and the update label are taken from mGrowList and the city on every bind, so
        // a recycled view does not keep another row's open bar or label.
        if (mGrowList.contains(getChild(groupPosition, childPosition).getCityCode())) {
            holder.linear_bottom.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(getChild(groupPosition, childPosition).getProgress() == 100 ? View.GONE : View.VISIBLE);
            // The label is chosen in order: progress 100 gives the update label whatever the flag;
            // otherwise PAUSE gives the continue label and any other flag gives the pause label.
            holder.btnUpdate.setText(getChild(groupPosition, childPosition).getProgress() == 100 ? "下载更新"
                    : getChild(groupPosition, childPosition).getFlag() == OfflineMapCityBean.Flag.PAUSE ? "继续下载" : "暂停下载");
        } else {
            holder.linear_bottom.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
        }

        // The status text is set on every bind, whether or not the options bar is open.
        holder.tv_status.setText(getMapDownloadState(getChild(groupPosition, childPosition).getProgress(), getChild(groupPosition, childPosition).getFlag()));

        // 更多按钮点击
        View.OnClickListener iv_more_ClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The views are changed at once, and the rebind triggered below reaches the same
                // state from mGrowList.
                if (mGrowList.contains(getChild(groupPosition, childPosition).getCityCode())) {
                    int i;
                    // Removes only the first entry equal to the city code, then stops.
                    for (i = 0; i < mGrowList.size(); i++) {
                        if (mGrowList.get(i) == getChild(groupPosition, childPosition).getCityCode()) {
                            mGrowList.remove(i);
                            break;
                        }
                    }
                    holder.linear_bottom.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                } else {
                    mGrowList.add(getChild(groupPosition, childPosition).getCityCode());
                    if (getChild(groupPosition, childPosition).getProgress() == 100) {
                        holder.linear_bottom.setVisibility(View.VISIBLE);
                        holder.progressBar.setVisibility(View.GONE);
                        holder.btnUpdate.setText("下载更新");
                    } else {
                        holder.linear_bottom.setVisibility(View.VISIBLE);
                        if (getChild(groupPosition, childPosition).getFlag() == OfflineMapCityBean.Flag.PAUSE) {
                            holder.btnUpdate.setText("继续下载");
                        } else {
                            holder.btnUpdate.setText("暂停下载");
                        }
                        holder.progressBar.setVisibility(View.VISIBLE);
                    }
                }
                // Rebinding makes other rows reflect mGrowList too, since a recycled view could
                // have been showing this row.
                notifyDataSetChanged();
            }


        };
        holder.iv_more.setOnClickListener(iv_more_ClickListener);
        View.OnClickListener btnDelete_ClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes the row's options bar before reporting the delete, and removes the code
                // only if it was present.
                if (mGrowList.contains(mData.get(groupPosition).get(childPosition).getCityCode())) {
                    // 闭合
                    int i;
                    for (i = 0; i < mGrowList.size(); i++) {
                        if (mGrowList.get(i) == mData.get(groupPosition).get(childPosition).getCityCode()) {
                            mGrowList.remove(i);
                            break;
                        }
                    }
                }

                notifyDataSetChanged();
                // Without a listener, delete only closes the bar.
                if (mDownloadItemClickedListener != null) {
                    mDownloadItemClickedListener.onDeleteClicked(mData.get(groupPosition).get(childPosition).getCityCode());
                }
            }
        };
        holder.btnDelete.setOnClickListener(btnDelete_ClickListener);
        View.OnClickListener btnUpdate_ClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Branches on the button's current label, not the bean's flag, so these strings
                // must match the labels set at bind time character for character.
                String btnString = holder.btnUpdate.getText().toString();
                if (btnString.equals("暂停下载")) {
                    if (mDownloadItemClickedListener != null) {
                        // The label flips at once and only when a listener is set; the next bind
                        // recomputes it from the bean's progress and flag.
                        holder.btnUpdate.setText("继续下载");
                        mDownloadItemClickedListener.onPauseClicked(mData.get(groupPosition).get(childPosition).getCityCode());
                    }
                } else if (btnString.equals("继续下载")) {
                    if (mDownloadItemClickedListener != null) {
                        holder.btnUpdate.setText("暂停下载");
                        mDownloadItemClickedListener.onContiune(mData.get(groupPosition).get(childPosition).getCityCode());
                    }

                } else {
                    // 点击了下载更新
                    ShowToast.ShowShortToast(mContext,
                            "暂无更新");
                }

            }
        };
        holder.btnUpdate.setOnClickListener(btnUpdate_ClickListener);
        View.OnClickListener btnViewMap_ClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The map opens only at progress exactly 100; extras "x" and "y" carry the city
                // point's longitude and latitude.
                if (getChild(groupPosition, childPosition).getProgress() != 100) {
                    ShowToast.ShowShortToast(mContext,
                            "地图正在下载，暂无法查看");
                } else {
                    Intent viewmapintent = new Intent(mContext, ShowMapActivity.class);
                    viewmapintent.putExtra("x", getChild(groupPosition, childPosition).getCityPoint().longitude);
                    viewmapintent.putExtra("y", getChild(groupPosition, childPosition).getCityPoint().latitude);
                    Log.i("btnViewMap", "x" + getChild(groupPosition, childPosition).getCityPoint().longitude);
                    mContext.startActivity(viewmapintent);

                }
            }
        };
        holder.btnViewMap.setOnClickListener(btnViewMap_ClickListener);
        return convertView;
    }

    /**
     * PAUSE at 0 gives "等待下载", PAUSE at 45 gives "(已暂停)45%", DOWNLOADING at 45 gives "(正在下载)45%",
     * other flags leave it empty, and progress 100 overrides every flag with "已下载".
     */
    private String getMapDownloadState(int progress, OfflineMapCityBean.Flag flag) {
        String state = "";
        switch (flag) {
            case PAUSE:
                if (progress == 0) {
                    state = "等待下载";
                } else {
                    state = "(已暂停)" + progress + "%";
                }
                break;
            case DOWNLOADING:
                state = "(正在下载)" + progress + "%";
                break;
        }
        if (progress == 100) {
            state = "已下载";
        }
        return state;
    }

    // 获取此组下元素个数
    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns the size of the group's list in mData.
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
        // Header text is indexed by group position, so the groups array needs an entry for every
        // group in mData.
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

    /**
     * Holds every view of one download row, including the options bar and its three buttons.
     */
    private static class ChildViewHolder {

        TextView tv_cityName;
        TextView tv_status;
        ImageView iv_more;
        LinearLayout linear_bottom;
        Button btnDelete;
        Button btnUpdate;
        Button btnViewMap;
        ProgressBar progressBar;
    }
}
