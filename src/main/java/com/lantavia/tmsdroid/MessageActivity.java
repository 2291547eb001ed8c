/*
 * Shows the shared MyApplication.MessageList with a checkbox per row and lets the user mark
 * selected messages as processed on the server. The adapter keeps the selection, and the
 * select-all box stays in step with it two ways: through the AllItemChecked callback, and through
 * setAllCheckedState when the box is tapped. The reply icon collects the selected ids and posts a
 * ProcessMessagePacket behind a loading overlay. When errorCode is 0, those ids are removed from
 * the shared list and the filtered list is handed back to the adapter.
 */
package com.lantavia.tmsdroid;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lantavia.tmsdroid.adapter.MessageAdapter;
import com.lantavia.tmsdroid.protocol.GetUnreadMessageAckPacket;
import com.lantavia.tmsdroid.protocol.HttpPostAsyncTask;
import com.lantavia.tmsdroid.protocol.ProtocolConst;
import com.lantavia.tmsdroid.protocol.MessageSimpleResponse;
import com.lantavia.tmsdroid.protocol.ProcessMessagePacket;
import com.lantavia.tmsdroid.util.GsonUtil;
import com.esayit.tmsdroid.Persist.SharedPreferenceManager;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class MessageActivity extends Activity {

	private TextView 		titleName 			= null;
	private Button 	 		btnBack 			= null;
	private ImageView 		iv_reply			= null;
	private CheckBox 		cb_selectAll		= null;
	private LinearLayout 	linearLayoutLoading = null;
	private ListView 		lv_message			= null;
	private LoadingView  	loadingView 		= null;
	private MessageAdapter 	mAdapter 			= null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_message);
		findView();
		// The overlay starts hidden and is shown only while a request is in flight.
		this.stopLoadingView();
	}
	
	private void findView(){
		
		linearLayoutLoading = (LinearLayout)this.findViewById(R.id.linearLayout_loading);
		loadingView = (LoadingView)this.findViewById(R.id.loadingView);
		
		titleName = (TextView)this.findViewById(R.id.bar_title);
     	titleName.setText("消息中心");
     	
    	btnBack = (Button)this.findViewById(R.id.btn_menu);
    	btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MessageActivity.this.finish();
			}
		});
    	
    	lv_message = (ListView)this.findViewById(R.id.lv_message);
    	// The adapter is created once and bound to the list object current at that moment. Later
    	// refreshes hand it a new list through setDatas.
    	if(mAdapter == null){
    		mAdapter = new MessageAdapter(this, MyApplication.MessageList);
    		mAdapter.setMessageItemListener(new MessageAdapter.MessageItemListener() {
				
				@Override
				public void AllItemChecked(boolean isCheckAll) {
					// setChecked does not fire the click listener registered below, so this sync
					// cannot start a select-all pass.
					cb_selectAll.setChecked(isCheckAll);
				}
			});
    	}
		lv_message.setAdapter(mAdapter);
    	
		iv_reply = (ImageView)this.findViewById(R.id.iv_message_state);
		iv_reply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				replyMessage();
			}
		});
		
		cb_selectAll = (CheckBox)this.findViewById(R.id.cb_message_selectAll);
		cb_selectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
			}
		});
		// A click listener is used, not the checked-change one, so only user taps propagate. By
		// the time onClick runs, isChecked already holds the new state.
		cb_selectAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// With no messages there is nothing to select, and the box is left as tapped.
				if(MyApplication.MessageList == null || MyApplication.MessageList.size() == 0)
					return;

		        boolean currentState=cb_selectAll.isChecked();
		        
		        // getChildCount counts only row views currently laid out, so this loop ticks the
		        // first CheckBox in each visible row. Each row root must be a LinearLayout or the
		        // cast throws.
		        int i = lv_message.getChildCount();
	            for(int j=0;j<i;j++){
	            	LinearLayout ll = (LinearLayout) lv_message.getChildAt(j);
			        int m = ll.getChildCount();
			        for(int n=0;n<m;n++){
			        	View child = ll.getChildAt(n);
			        	if(child instanceof CheckBox){
			        		((CheckBox) child).setChecked(currentState);
			        		break;
			        	}
			        }
	            }	        
	        
			    // Records the chosen state in the adapter as well, not only on the visible row
			    // views.
			    mAdapter.setAllCheckedState(currentState);
			}
		});
	}
	
	/**
	 * Copies the adapter's selected id set into a list. A null or empty selection shows a toast
	 * and sends nothing.
	 */
	private void replyMessage(){
		
		List<Integer> ids = new ArrayList<Integer>();
		Set<Integer> messageIds = mAdapter.getSelectedSet();
		if(messageIds == null || messageIds.size() == 0){
			ShowToast.ShowShortToast(this,  "未选中任何消息，请选择消息");
			return ;
		}
		
		Iterator<Integer> it = messageIds.iterator();
		while(it.hasNext()){
			ids.add(it.next());
		}
		
		processMessage(ids);
	}
	
	/**
	 * ids is final so the callback can remove exactly these messages on success. A missing or
	 * malformed reply makes parsing or getErrorCode throw, and that ends in the same failure toast
	 * as a non-zero errorCode.
	 */
	private void processMessage(final List<Integer> ids){
		
		ProcessMessagePacket pro = new ProcessMessagePacket(SharedPreferenceManager.getUserName(this));
		pro.setIds(ids);
		this.startLoadingView();
		HttpPostAsyncTask task = new HttpPostAsyncTask();
		task.setOnResultListerner(new HttpPostAsyncTask.OnResultListerner(){
			@Override
			public void onResponse(String json) {
				
				// Hidden first so the overlay goes away on success, on error code and on exception
				// alike.
				MessageActivity.this.stopLoadingView();
				try {
					Gson gson = new Gson();
					MessageSimpleResponse ack = gson.fromJson(json, MessageSimpleResponse.class);
					if(ack.getErrorCode()==0) {
						
						refreshMessageList(ids);
						// The checked rows were just removed, so select-all is cleared to match.
						if(cb_selectAll.isChecked())
							cb_selectAll.setChecked(false);
						
					} else {
						ShowToast.ShowShortToast(MessageActivity.this,  "消息处理失败，请稍候重试");
						return;
					}
					
				} catch (Exception e) {
					ShowToast.ShowShortToast(MessageActivity.this,  "消息处理失败，请稍候重试");
					return;
				}
			}
		});
		String url = ProtocolConst.URL_BASE_STRING + ProtocolConst.URL_PROCESS_MESSAGE;
		task.execute(url, GsonUtil.toJsonString(pro));
	}
	
	/**
	 * Rebuilds the list, keeping only messages whose id is not in ids. Example: ids 3, 5, 8 in the
	 * list with ids [5] leaves 3 and 8. The unboxed comparison runs once per pair, n times m in
	 * total.
	 */
	private void refreshMessageList(List<Integer> ids){
		
		List<GetUnreadMessageAckPacket> list = new ArrayList<GetUnreadMessageAckPacket>();
		
		for(int i=0; i<MyApplication.MessageList.size(); i++){
			
			int currentId = MyApplication.MessageList.get(i).getId();
			boolean isRemove = false;
			for(Integer id : ids){
				if(currentId == id){
					isRemove = true;
				}
			}
			
			if(isRemove == false){
				list.add(MyApplication.MessageList.get(i));
			}
		}
		
		// Replaces the shared static list, so other readers of MyApplication.MessageList see the
		// filtered version.
		MyApplication.MessageList = list;
		mAdapter.setDatas(MyApplication.MessageList);
	}
	
	private void startLoadingView(){
		linearLayoutLoading.setVisibility(View.VISIBLE);
		loadingView.start();
	}
	
	private void stopLoadingView(){
		linearLayoutLoading.setVisibility(View.GONE);
		loadingView.stop();
	}
}
