/*
 * Shows the shared alert list MyApplication.AlertInfoList through an AlertInfoAdapter and lets the
 * user mark alerts as processed, either one at a time with a remark or in bulk through row
 * checkboxes. Both paths build a ProcessAlertPacket with the stored user name and post it as JSON
 * to the process-alerts URL with HttpPostAsyncTask. The loading overlay stays up until the
 * response arrives. An error code of 0 removes the processed ids from the shared list and hands it
 * back to the adapter. Any other code, or a parse failure, only shows a toast.
 */
package com.lantavia.tmsdroid;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lantavia.tmsdroid.adapter.AlertInfoAdapter;
import com.lantavia.tmsdroid.protocol.GetAlertInfoAckPacket;
import com.lantavia.tmsdroid.protocol.HttpPostAsyncTask;
import com.lantavia.tmsdroid.protocol.ProtocolConst;
import com.lantavia.tmsdroid.protocol.MessageSimpleResponse;
import com.lantavia.tmsdroid.protocol.ProcessAlertPacket;
import com.lantavia.tmsdroid.util.GsonUtil;
import com.esayit.tmsdroid.Persist.SharedPreferenceManager;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class AlertInfoActivity extends Activity {

    private ListView lv_alertInfo;
    private Button btnBack;
    private TextView titleName;

    /**
     * Stays null until the first findView call creates it; the constructor sets null so the guard
     * in findView builds it exactly once.
     */
    private AlertInfoAdapter mAdapter;

    private LinearLayout linearLayoutLoading;
    private LoadingView loadingView;
    
    private ImageView iv_alert_reply;
    private CheckBox cb_selectAll;

    public AlertInfoActivity() {
        mAdapter = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_alertinfo);
        findView();
        // Runs after findView has looked up the overlay views, so the screen starts with the
        // spinner hidden.
        stopLoadingView();
    }

    private void findView() {

        linearLayoutLoading = (LinearLayout) findViewById(R.id.linearLayout_loading);
        loadingView = (LoadingView) findViewById(R.id.loadingView);

        titleName = (TextView) findViewById(R.id.bar_title);
        titleName.setText("警情中心");

        btnBack = (Button) findViewById(R.id.btn_menu);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        lv_alertInfo = (ListView) findViewById(R.id.lv_alertinfo);
        
        if (mAdapter == null) {
            // The adapter is given the shared list itself, so list edits made here must be
            // followed by setDatas for the rows to change.
            mAdapter = new AlertInfoAdapter(AlertInfoActivity.this, MyApplication.AlertInfoList);
            mAdapter.setAlertItemListener(new AlertInfoAdapter.AlertItemListener() {
 
                @Override
                public void onReplyClicked(int alertId, final String remark) {
                    // A row's reply action posts only that alert's id, together with the remark
                    // typed for it.
                    processOneAlert(alertId, remark);
                }

                @Override
                public void AllItemChecked(boolean checked) {
                    // cb_selectAll is assigned further down in findView, so this relies on the
                    // adapter calling back only after findView returns; the comparison skips
                    // redundant setChecked calls.
                    if (cb_selectAll.isChecked() != checked)
                        cb_selectAll.setChecked(checked);
                }
            });
        }
        lv_alertInfo.setAdapter(mAdapter);

        iv_alert_reply = (ImageView) findViewById(R.id.iv_alert_reply);
        iv_alert_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replyAlert();
            }
        });
        
        
        cb_selectAll = (CheckBox) findViewById(R.id.cb_alert_selectall);
        // A click listener rather than a checked-change listener, so the programmatic setChecked
        // calls elsewhere in this class never re-enter this code.
        cb_selectAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // With a null or empty list the tick the user just made is undone and a toast is
                // shown instead.
                if (MyApplication.AlertInfoList == null
                        || MyApplication.AlertInfoList.size() == 0) {
                    cb_selectAll.setChecked(false);
                    ShowToast.ShowShortToast(AlertInfoActivity.this, "暂无警情");
                    return;
                }

                boolean isChecked = cb_selectAll.isChecked();
                // getChildCount counts only the row views currently laid out, so this loop ticks
                // only on-screen checkboxes; setAllCheckedState carries the state for rows that
                // are not on screen.
                int count = lv_alertInfo.getChildCount();
                LinearLayout layout = null;

                View view;
                for (int i = 0; i < count; i++) {
                    layout = (LinearLayout) lv_alertInfo.getChildAt(i);
                    // Each row is cast to LinearLayout, and the first direct CheckBox child is
                    // taken as the row's box, ending the inner scan.
                    int c = layout.getChildCount();
                    for (int j = 0; j < c; j++) {
                        view = layout.getChildAt(j);
                        if (view instanceof CheckBox) {
                            ((CheckBox) view).setChecked(isChecked);
                            break;
                        }

                    }
                }

                mAdapter.setAllCheckedState(isChecked);
            }
        });

    }

    private void requestAlertInfo() {

    }

    private void replyAlert() {
        // Ids come from two sources: ticked checkboxes of visible rows and the adapter's selected
        // set, so one id can appear twice.
        List<Integer> ids = new ArrayList<Integer>();

        int count = lv_alertInfo.getChildCount();
        LinearLayout layout = null;

        View view;
        for (int i = 0; i < count; i++) {

            layout = (LinearLayout) lv_alertInfo.getChildAt(i);
            int c = layout.getChildCount();
            for (int j = 0; j < c; j++) {
                view = layout.getChildAt(j);
                if (view instanceof CheckBox) {
                    if (((CheckBox) view).isChecked()) {

                        // Child i of the ListView sits at adapter position
                        // getFirstVisiblePosition() + i. For example, with first visible position
                        // 5, child 2 maps to list index 7.
                        ids.add(MyApplication.AlertInfoList.get(lv_alertInfo.getFirstVisiblePosition() + i).getId());
                    }
                    break;
                }
            }
        }
        
        Set<Integer> idSet = mAdapter.getSelectedSet();
        
        // The request is sent only when the adapter's set is non-empty; ticked visible rows alone
        // never trigger it.
        if (idSet == null || idSet.size() ==0) {
            ShowToast.ShowShortToast(AlertInfoActivity.this, "未选中任何警情，请选择警情");
            return;
        }
        
        for (Integer id : idSet) {
            ids.add(id);
        }
        
        // Duplicate ids from the two sources are harmless for refreshAlertList, which only tests
        // whether an id is present.
        processAlert(ids);
    }

    /**
     * ids is final so the response callback can pass the same list to refreshAlertList.
     */
    private void processAlert(final List<Integer> ids) {

        ProcessAlertPacket processPacket = new ProcessAlertPacket(
                SharedPreferenceManager.getUserName(AlertInfoActivity.this));
        processPacket.setAlertIds(ids);

        HttpPostAsyncTask task = new HttpPostAsyncTask();

        // The overlay is shown before execute; onResponse hides it first on every branch.
        startLoadingView();
        task.setOnResultListerner(new HttpPostAsyncTask.OnResultListerner() {

            @Override
            public void onResponse(String respond) {
                stopLoadingView();

                try {
                    Gson gson = new Gson();
                    MessageSimpleResponse ackPacket = gson.fromJson(respond, MessageSimpleResponse.class);

                    // An empty response makes fromJson return null, so the dereference throws into
                    // the catch and gives the same toast as a nonzero code.
                    if (ackPacket.getErrorCode() == 0) {

                        refreshAlertList(ids);
                        // After a successful bulk reply the header tick is cleared so it no longer
                        // claims every remaining alert is selected.
                        if (cb_selectAll.isChecked())
                            cb_selectAll.setChecked(false);
                    } else {

                        ShowToast.ShowShortToast(AlertInfoActivity.this, "消息处理失败，请稍候重试");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ShowToast.ShowShortToast(AlertInfoActivity.this, "消息处理失败，请稍候重试");
                    return;
                }

            }
        });

        String url = ProtocolConst.URL_BASE_STRING + ProtocolConst.URL_PROCESS_ALERTS;
        task.execute(url,GsonUtil.toJsonString(processPacket));
    }

    private void processOneAlert(final int alertId, final String remark) {

        ProcessAlertPacket processPacket = new ProcessAlertPacket(
                SharedPreferenceManager.getUserName(AlertInfoActivity.this));
        // The single id goes in as a String through a different setAlertIds overload than the List
        // used by processAlert.
        processPacket.setAlertIds(String.valueOf(alertId));
        processPacket.setRemark(remark);

        HttpPostAsyncTask task = new HttpPostAsyncTask();

        startLoadingView();
        task.setOnResultListerner(new HttpPostAsyncTask.OnResultListerner() {

            @Override
            public void onResponse(String respond) {
                stopLoadingView();

                try {
                    Gson gson = new Gson();
                    MessageSimpleResponse ackPacket = gson.fromJson(respond, MessageSimpleResponse.class);

                    if (ackPacket.getErrorCode() == 0) {

                        refreshOneAlert(alertId);
                    } else {

                        ShowToast.ShowShortToast(AlertInfoActivity.this, "消息处理失败，请稍候重试");
                    }
                } catch (Exception e) {

                    ShowToast.ShowShortToast(AlertInfoActivity.this, "消息处理失败，请稍候重试");
                    return;
                }

            }
        });

        String url = ProtocolConst.URL_BASE_STRING + ProtocolConst.URL_PROCESS_ALERTS;
        task.execute(url, GsonUtil.toJsonString(processPacket));
    }

    private void updateAlertState(List<Integer> ids) {
        int alertid;
        int size = MyApplication.AlertInfoList.size();
        for (Integer id : ids) {
            for (int i = 0; i < size; i++) {
                alertid = MyApplication.AlertInfoList.get(i).getId();
                if (alertid == id) {
                    MyApplication.AlertInfoList.remove(i);
                    size--;
                }
            }
        }
    }

    /**
     * Builds a new list holding, in order, the alerts whose id is not in ids, then replaces the
     * shared reference. For example, alert ids [3, 5, 8] with ids [5] gives [3, 8].
     */
    private void refreshAlertList(List<Integer> ids) {
        List<GetAlertInfoAckPacket> list = new ArrayList<GetAlertInfoAckPacket>();
        int id;
        boolean isProcessed = false;

        Log.i("process alert","list size:" + MyApplication.AlertInfoList.size());
        for (int i = 0; i < MyApplication.AlertInfoList.size(); i++) {
            id = MyApplication.AlertInfoList.get(i).getId();
            isProcessed = false;
            for (Integer integer : ids) {
                // Comparing int with Integer unboxes the Integer, so ids are compared by value.
                if (id == integer) {
                    isProcessed = true;
                }
            }

            if (isProcessed != true)
                list.add(MyApplication.AlertInfoList.get(i));

        }

        MyApplication.AlertInfoList = list;
        Log.i("process alert","list size:" + list.size());
        // The adapter receives the new list object, since the old reference no longer matches
        // MyApplication.AlertInfoList.
        mAdapter.setDatas(MyApplication.AlertInfoList);
    }
    
    private void refreshOneAlert(int id) {
        for (int i = 0; i < MyApplication.AlertInfoList.size(); i++) {
            
            if (id == MyApplication.AlertInfoList.get(i).getId()) {
                // Unlike refreshAlertList, this edits the shared list in place by index instead of
                // building a new one.
                MyApplication.AlertInfoList.remove(i);
            }
        }
        
        mAdapter.setDatas(MyApplication.AlertInfoList);
    }
    
    private void startLoadingView() {
        // Makes the overlay container visible before starting the animation, so the spinner is
        // never animating while hidden.
        linearLayoutLoading.setVisibility(View.VISIBLE);
        loadingView.start();
    }

    private void stopLoadingView() {
        linearLayoutLoading.setVisibility(View.GONE);
        loadingView.stop();
    }
}
