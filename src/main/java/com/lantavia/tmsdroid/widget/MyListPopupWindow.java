/*
 * A popup that lists strings and closes when a row is tapped, passing the row position to its
 * listener. showPopupWindow toggles it, opening it as a dropdown under an anchor view or closing
 * it if it is already open. Without a listener a tapped row neither reports nor closes the popup.
 */
package com.lantavia.tmsdroid.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lantavia.tmsdroid.R;
import com.lantavia.tmsdroid.adapter.StringAdapter;

import java.util.List;

public class MyListPopupWindow extends PopupWindow{
	private View conentView;
	private MyListPopupWindowListener m_listener;
	public MyListPopupWindow(Activity context,List<String> list,int selectIndex) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the popup window becomes its only holder.
		conentView = inflater.inflate(R.layout.layout_list_popwindow, null);
		// 设置弹出窗体的View
		this.setContentView(conentView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.update();
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

		ListView listView=(ListView)conentView.findViewById(R.id.listview);
		listView.setAdapter(new StringAdapter(conentView.getContext(),list,0));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (m_listener != null) {
					// The position is the row index in the given list, so the caller can read
					// list.get(position).
					m_listener.onItemClicked(position);
					dismiss();
				}
			}
		});
	}

	 public interface MyListPopupWindowListener{
		void onItemClicked(int selectIndex);
	}

    public void setListener(MyListPopupWindowListener listener){
        m_listener = listener;
    }

    public void showPopupWindow(View view){
        if(!this.isShowing()) {
            // Opens 18 pixels right of and 18 pixels below the anchor's bottom left corner.
            this.showAsDropDown(view, 18, 18);
        } else {
            this.dismiss();
        }
    }
}
