/*
 * Displays offline map city entries, each row showing the name, formatted size, a status text and
 * a download icon. getView reuses row views through a holder and builds the status with
 * generateStatusString, which also resets the flag of a finished city. A null list gives zero
 * rows.
 */
package com.lantavia.tmsdroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantavia.tmsdroid.R;
import com.lantavia.tmsdroid.data.OfflineMapCityBean;
import com.lantavia.tmsdroid.util.ConverterUitl;

import java.util.List;

/**
 * 城市列表adapter。
 */
public class CityAdapter extends BaseAdapter {


    private List<OfflineMapCityBean> m_cityList;

    private LayoutInflater inflater;

    private Context context;

    public CityAdapter(Context context, List<OfflineMapCityBean> cityList) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        // The list is held by reference, not copied.
        this.m_cityList = cityList;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getCount() {
        return m_cityList!= null ? m_cityList.size() : 0   ;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getItem(int position) {
        // Returns null for an empty list; otherwise the position must be in range.
        return (m_cityList == null || m_cityList.size() == 0) ? null
        		: m_cityList.get(position);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
		
        HolderItem holder;
        // New rows are inflated once and their views cached in the holder tag; recycled rows reuse
        // it.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_offline_city, null);
            holder = new HolderItem();

            holder.tv_cityName = (TextView) convertView.findViewById(R.id.city_name);
            holder.tv_status = (TextView) convertView.findViewById(R.id.status);
            holder.tv_size = (TextView) convertView.findViewById(R.id.size);
            holder.iv_download = (ImageView) convertView.findViewById(R.id.iv_download);


            convertView.setTag(holder);
        } else {
            holder = (HolderItem) convertView.getTag();
        }

        // 设置各模块内容
        String cityName = m_cityList.get(position).getCityName();
        // The bean's size value goes through ConverterUitl.FloatToString before display.
        String citySize = ConverterUitl.FloatToString(m_cityList.get(position).getCitySize()) ;
        String statusInfo = generateStatusString(m_cityList.get(position));
        holder.tv_cityName.setText(cityName);
        holder.tv_size.setText(citySize);
        holder.tv_status.setText(statusInfo);
        // Only progress 0 shows the selected download icon; any other progress, including 100,
        // shows the deselected one.
        if(m_cityList.get(position).getProgress() == 0) {
			holder.iv_download.setImageResource(R.drawable.download_selected);
		}
        else {
        	holder.iv_download.setImageResource(R.drawable.download_deselected);
		}

        return convertView;
    }

    /**
     * 根据状态生成状态描述
     *
     * @param cityBean 城市
     * @return 状态描述
     */
    private String generateStatusString(OfflineMapCityBean cityBean) {
        // 下载进度
        int completeCode = cityBean.getProgress();

        // status数据
        String status = "";
        // Progress 0 reads as not downloaded, 100 as downloaded, anything else as a percentage,
        // e.g. 45 gives "45%".
        String completeCodeStr;
        if (completeCode == 0) {
            completeCodeStr = "未下载";
        } else if (completeCode == 100) {
            // Writes into the bean itself, so a finished city keeps NO_STATUS afterwards and the
            // switch below adds no suffix.
            cityBean.setFlag(OfflineMapCityBean.Flag.NO_STATUS);
            completeCodeStr = "已下载";
        } else {
            completeCodeStr = completeCode + "%";
        }

        OfflineMapCityBean.Flag flag = cityBean.getFlag();
        // A pause or downloading flag appends its marker, e.g. 45 while downloading gives
        // "45%【正在下载】"; other flags add nothing.
        switch (flag) {
            case PAUSE:
                // 暂停中
                completeCodeStr = completeCodeStr + "【已暂停】";
                break;
            case DOWNLOADING:
                // 下载中
                completeCodeStr = completeCodeStr + "【正在下载】";
                break;
            default:
                break;

        }

        // status starts empty, so the result equals the composed progress text.
        status += completeCodeStr;
        return status;
    }

    /****************** 内部类 ****************/
    /**
     * 内部类，为ListView中的每个Item的模块书写类
     */
    static class HolderItem {


        /**
         * 离线地图名称
         */
        private TextView tv_cityName;

        /**
         * 离线地图下载状态
         */
        private TextView tv_status;

        /**
         * 离线地图大小
         */
        private TextView tv_size;
        
        /**
         * Download icon, chosen in getView by whether progress is zero.
         */
        private ImageView iv_download ;
        
    }


}
