/*
 * Shows a titled, single-choice list of strings with two buttons and reports the outcome through
 * CommonListDialogListener. The setters only buffer the title and button texts in fields, and
 * onCreate copies them into the views once, so they must be set before the dialog is first shown.
 * Tapping or selecting a row only moves the highlight and the stored index. Either button
 * dismisses the dialog and then calls the listener, which can read the choice through
 * getSelectedIndex.
 */
package com.lantavia.tmsdroid.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lantavia.tmsdroid.R;
import com.lantavia.tmsdroid.adapter.StringAdapter;

import java.util.ArrayList;
import java.util.List;

public class CommonListDialog extends Dialog {
	
	public interface CommonListDialogListener
	{
		public void onItemSelected(int index);
		public void onLeftButtonClicked();
		public void onRightButtonClicked();
	}
	StringAdapter adapter;
    private CommonListDialogListener mCommonListDialogListener=null;
	/**
	 * Empty by default, so a dialog built with the context-only constructor shows an empty list.
	 */
	private String[] items=new String[0];
	private TextView tv_title;
	private Button btn_left;
	private Button btn_right;
	private ListView listView=null;
	private Context mContext=null;
	/**
	 * Holds the initial index until the user taps or selects a row. getSelectedIndex returns it
	 * unchanged even when it lies past the end of the list.
	 */
	private int m_currentSelectedIndex=0;
	private ArrayAdapter<String> m_listAdapter=null;
	private String m_titleContent="";
	private String m_leftButtonContent="";
	private String m_rightButtonContent="";

	public CommonListDialog(Context context) {		
		super(context);
	    mContext=context;
	}

	/**
	 * strItems must not be null, since onCreate reads its length; the same array reference is
	 * kept.
	 */
	public CommonListDialog(Context context,String[] strItems,int currentSelectedIndex)
	{
		this(context);
		this.items=strItems;
		m_currentSelectedIndex=currentSelectedIndex;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(true);
		setContentView(R.layout.dialog_commonlist);
		getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tv_title=(TextView)findViewById(R.id.tv_title);
		tv_title.setText(m_titleContent);
		btn_left=(Button)findViewById(R.id.btn_left);
		btn_right=(Button)findViewById(R.id.btn_right);
		// An empty text keeps whatever label the layout gives the button.
		if (!m_leftButtonContent.isEmpty())
		{
			btn_left.setText(m_leftButtonContent);
		}
		if (!m_rightButtonContent.isEmpty())
		{
			btn_right.setText(m_rightButtonContent);
		}
		
		btn_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dismissal comes before the callback; the listener then reads the choice through
				// getSelectedIndex.
				dismiss();
	            if (mCommonListDialogListener != null) {
	            	mCommonListDialogListener.onLeftButtonClicked();
	            }
			}
		});
		btn_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
	            if (mCommonListDialogListener != null) {
	            	mCommonListDialogListener.onRightButtonClicked();
	            }
			}
		});

		listView=(ListView)findViewById(R.id.list_commonr);
		List<String> list=new ArrayList<String>();
		for(int i=0;i<items.length;i++)
		{
			list.add(items[i]);
		}
		Log.i("on creat", "size:"+list.size());
		adapter=new StringAdapter(mContext, list, 0);
		listView.setAdapter(adapter);
		// The highlight is applied only for an index below the item count. For example, index 5
		// with three items is stored but never passed to the adapter.
		if (m_currentSelectedIndex<items.length)
		{
			adapter.setSeclected(m_currentSelectedIndex);
		}
		
		// Fires when keyboard or trackball focus moves, keeping the stored index in step with the
		// highlighted row just as a tap does.
		listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int selectedIndex, long id) {
				adapter.setSeclected(selectedIndex);
				m_currentSelectedIndex=selectedIndex;
			}
		});
		
	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				m_currentSelectedIndex=position;
				adapter.setSeclected(position);
			}});
	}

	public void setCommonListDialogListener(CommonListDialogListener onCommonListDialogListener)
	{
		this.mCommonListDialogListener=onCommonListDialogListener;
	}
	
	public void setTitle(String title)
	{
		m_titleContent=title;
	}
	
	public void setLeftButtonText(String text)
	{
		this.m_leftButtonContent=text;
	}
	public void setRightButtonText(String text)
	{
		this.m_rightButtonContent=text;
	}
	
	public int getSelectedIndex()
	{
		return this.m_currentSelectedIndex;
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	public void show() {
		super.show();
	}
}
