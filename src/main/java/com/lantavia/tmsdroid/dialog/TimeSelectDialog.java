/*
 * Lets the user choose a time range for track playback: today, yesterday, the day before
 * yesterday, or a custom start and end picked with DateTimePicker2. The selection index 0 to 3
 * follows the order of m_TextViewList, which setTextViewColor uses to highlight the active choice.
 * Each predefined choice writes m_startDate and m_endDate through getOneDayPayload. The Set button
 * validates the pair and hands it, with the index, to TimeSelectDialogListener. Cancel closes
 * without a callback, and the back key cannot close the dialog because it is not cancelable.
 */
package com.lantavia.tmsdroid.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lantavia.tmsdroid.R;
import com.lantavia.tmsdroid.ShowToast;
import com.lantavia.tmsdroid.datetimepicker.DateTimePicker2;
import com.lantavia.tmsdroid.util.ConverterUitl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TimeSelectDialog extends Dialog implements View.OnClickListener {
	public interface TimeSelectDialogListener
	{
		public void onTimeSet(Date startDate,Date endDate,int currentSlectedIndex);
	}
    /**
     * 86,400,000 ms. Because days are treated as fixed-length, a 23- or 25-hour local day ends an
     * hour off midnight in getOneDayPayload.
     */
    public static final long oneDayMillSeconds = 24 * 60 * 60 * 1000;
	private ImageView iv_endTime;
	private ImageView iv_startTime;

    /**
     * Day offsets added to the current date by getOneDayPayload, not selection indices: yesterday
     * is offset -1 but index 1.
     */
    private static int YESTERDAY = -1;
    private static int TODAY = 0;
    private static int DAY_B4_YESTERDAY = -2;
    private TimeSelectDialogListener mTimeSelectDialogListener=null;
    private Button btnCancel;
	private Button btnSet;
	private TextView tv_startTime;
	private TextView tv_endTime;
	private TextView tv_today;
	private TextView tv_yesterday;
	private TextView tv_dayb4Yesterday;
	private TextView tv_selfDefine;
	/**
	 * Placeholders shown in custom mode. The Set handler compares the text views against them to
	 * detect a missing choice, so changing one string here changes both the display and the check.
	 */
	private String defaultEndString="请选择结束时间";
	private String defaultStartString="请选择起始时间";
	private Context mContext=null;
	private int m_currentSelectedIndex=0;
	private Date m_endDate;
	private Date m_startDate;
    private ListView lv_time;
    private List<TextView> m_TextViewList=new ArrayList<TextView>();
    private List<String> timeList=new ArrayList<String>();
    
    /**
     * Start and end pair returned by getOneDayPayload for a predefined day.
     */
    private class SimpleDayPayload
    {
    	public void setStartDate(Date startDate)
    	{
    		this.startDate=startDate;
    	}
    	
    	public Date getStartDate()
    	{
    		return this.startDate;
    	}
    	
    	public void setEndDate(Date endDate)
    	{
    		this.endDate=endDate;
    	}
    	
    	public Date getEndDate()
    	{
    		return this.endDate;
    	}
    	
    	private Date endDate;
    	private Date startDate;
    	public SimpleDayPayload(){}
    	public SimpleDayPayload(Date startDate,Date endDate)
    	{
    		this.endDate=endDate;
    		this.startDate=startDate;
    	}
     }
    /**
     * Stays null when the Context constructor is used; it is what the custom-range date pickers
     * receive as their activity.
     */
    private Activity parentActivity=null;
    public TimeSelectDialog(Activity activity,int currentSelectedIndex) {		
		super(activity);
	    // Toasts use the application context, while the dialog window itself is attached to the
	    // activity.
	    mContext=activity.getApplicationContext();
	    parentActivity=activity;
	    m_currentSelectedIndex=currentSelectedIndex;
	}

    public TimeSelectDialog(Context context,int currentSelectedIndex)
	{
		super(context);
	    mContext=context;
	    m_currentSelectedIndex=currentSelectedIndex;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false);
		setContentView(R.layout.dialog_time_select);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// findView must run first, because initData writes to the text views and setTextViewColor
		// walks the list that findView fills. initData always loads today's range. An initial
		// index of 3 therefore keeps today's dates in the fields instead of placeholders, and Set
		// accepts them as they are.
		findView();
		initData();
		setTextViewColor(m_currentSelectedIndex);
		// a predefined day other than today shows and reports its own range
		if (m_currentSelectedIndex == 1 || m_currentSelectedIndex == 2) {
			onPredefinedItemClicked(m_currentSelectedIndex == 1 ? YESTERDAY : DAY_B4_YESTERDAY);
		}
	}

	private void findView() {
		tv_startTime = (TextView) findViewById(R.id.tv_dialog_start_time);
		tv_endTime = (TextView) findViewById(R.id.tv_dialog_end_time);
		iv_endTime=(ImageView)findViewById(R.id.iv_endTime);
		iv_startTime=(ImageView)findViewById(R.id.iv_startTime);
		
		btnCancel=(Button)findViewById(R.id.btn_dialog_cancel);
		btnSet=(Button)findViewById(R.id.btn_dialog_set);
		btnCancel.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				dismiss();
			}});
		
		btnSet.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {

				// Custom mode requires both fields to have been picked; picking only the start
				// leaves the end placeholder and blocks Set.
				if (m_currentSelectedIndex==3)
				{
					if(tv_endTime.getText().equals(defaultEndString) || tv_startTime.getText().equals(defaultStartString))
					{
						Toast.makeText(mContext, "请选择起始时间和终止时间", Toast.LENGTH_SHORT).show();
						return;
					}
				

				}
				//判断结束时间不早于起始时间，且轨迹回放的时间段不能超过3天
				if (m_endDate.getTime()>=m_startDate.getTime()
						&& m_endDate.getTime()-m_startDate.getTime()<=oneDayMillSeconds*3)
				{
					// Reached only when the end is not before the start and the gap is at most 72
					// hours inclusive. For example, 09:00 to 09:00 three days later passes, and
					// one millisecond more fails. Predefined days always pass, since today spans
					// midnight to now and the others exactly one day. The error toast also appears
					// for an end before the start. The listener runs before dismiss.
					if (mTimeSelectDialogListener!=null)
					{
						mTimeSelectDialogListener.onTimeSet(m_startDate, m_endDate,m_currentSelectedIndex);
					}
					dismiss();
				}
				else
				{
					ShowToast.ShowShortToast(mContext, "轨迹回放时间段必须在3天以内，请重新选择");
				}
			}
		});
		// Picking is ignored unless the custom choice is active, whatever the icon's visibility.
		iv_startTime.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				Log.i("findview", "tv_startTime clicked");
				if (m_currentSelectedIndex==3)
				{
					createDateTimeDialogForStartDate();
				}
			}	
		});
		
		iv_endTime.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				if (m_currentSelectedIndex==3)
				{
					createDateTimeDialogForEndDate();
				}
			}});
		lv_time=(ListView)findViewById(R.id.lv_time);
		lv_time.setBackgroundColor(Color.BLACK);
		lv_time.setAdapter(new ArrayAdapter<String>(getContext(),android.R.layout.simple_expandable_list_item_1,timeList));
		lv_time.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				switch(position)
				{
				default:
					break;
				}
			}});
		tv_today=(TextView)findViewById(R.id.tv_today);
		tv_yesterday=(TextView)findViewById(R.id.tv_yesterday);
		tv_dayb4Yesterday=(TextView)findViewById(R.id.tv_daybeforeyesterday);
		tv_today.setOnClickListener(this);
		tv_yesterday.setOnClickListener(this);
		tv_dayb4Yesterday.setOnClickListener(this);
		tv_selfDefine=(TextView)findViewById(R.id.tv_selfdefine);
		tv_selfDefine.setOnClickListener(this);
		// Insertion order defines the index mapping: 0 today, 1 yesterday, 2 day before yesterday,
		// 3 custom. onClick, onCreate and the Set handler all share this mapping.
		m_TextViewList.add(tv_today);
		m_TextViewList.add(tv_yesterday);
		m_TextViewList.add(tv_dayb4Yesterday);
		m_TextViewList.add(tv_selfDefine);
	}
	
	/**
	 * Default range is today from local midnight to now.
	 */
	private void initData() {
		m_endDate=new Date();
		m_startDate=getToday0Clock();
		tv_startTime.setText(ConverterUitl.DateTimeToString(m_startDate));
		tv_endTime.setText(ConverterUitl.DateTimeToString(m_endDate));
		timeList.add("今天");
		timeList.add("昨天");
		timeList.add("前天");
		timeList.add("一周前");
	}
	
    private void setDateTimeTextView(Date starDdate,Date endDate)
    {
    	tv_startTime.setText(ConverterUitl.DateTimeToString(starDdate));
	    tv_endTime.setText(ConverterUitl.DateTimeToString(endDate));
    }

    //获取当天0点的本地时间
	private Date getToday0Clock()
    {
    	Calendar today=Calendar.getInstance();
    	today.set(Calendar.HOUR_OF_DAY, 0);
    	today.set(Calendar.MINUTE, 0);
    	today.set(Calendar.SECOND, 0);
    	today.set(Calendar.MILLISECOND, 0);
    	return today.getTime();
    }
	
	
    /**
     * The picker opens on the current start value. onSet replaces both the text and m_startDate,
     * while cancel leaves them as they were. No order check against the end happens until Set.
     */
    private void createDateTimeDialogForStartDate()
    {
        DateTimePicker2 timePicker = new DateTimePicker2(parentActivity, new DateTimePicker2.ICustomDateTimeListener() {
            @Override
            public void onSet(Calendar calendarSelected,Date dateSelected,int year,String monthFullName,
                              String monthShortName,int monthNumber,int date,String weekDayFullName,
                              String weekDayShortName,int hour24,int hour12,int min,int sec,String AM_PM)
            {
                tv_startTime.setText(ConverterUitl.DateTimeToString(dateSelected));
            	m_startDate=dateSelected;
            }
            @Override
            public void onCancel() {
                Log.d("datetimepickerdialog", "canceled");
            }
        });
        timePicker.set24HourFormat(true);
        timePicker.setDate(m_startDate);
        timePicker.showDialog();
    }
    private void createDateTimeDialogForEndDate()
    {
        DateTimePicker2 timePicker = new DateTimePicker2(parentActivity, new DateTimePicker2.ICustomDateTimeListener() {
            @Override
            public void onSet(Calendar calendarSelected,Date dateSelected,int year,String monthFullName, 
                              String monthShortName,int monthNumber,int date,String weekDayFullName, 
                              String weekDayShortName,int hour24,int hour12,int min,int sec,String AM_PM)
            {
                tv_endTime.setText(ConverterUitl.DateTimeToString(dateSelected));
            	m_endDate=dateSelected;
            }
            @Override
            public void onCancel() {
                Log.d("datetimepickerdialog", "canceled");
            }
        });
        timePicker.set24HourFormat(true);
        timePicker.setDate(m_endDate);
        timePicker.showDialog();
    }
	public void setTimeSelectDialogListener(TimeSelectDialogListener onTimeSelectDialogListener)
	{
		this.mTimeSelectDialogListener=onTimeSelectDialogListener;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	public void show() {
		super.show();
	}


	@Override
	public void onClick(View v) {
		// Each branch stores the index, recolors the choices, then updates the range; predefined
		// choices overwrite both dates immediately.
		if (v==tv_today)
		{
        	m_currentSelectedIndex=0;
        	setTextViewColor(m_currentSelectedIndex);
			onPredefinedItemClicked(TODAY);
		}
		else if (v==tv_dayb4Yesterday)
		{
        	m_currentSelectedIndex=2;
        	setTextViewColor(m_currentSelectedIndex);
			onPredefinedItemClicked(DAY_B4_YESTERDAY);
		}
		else if (v==tv_yesterday)
		{
        	m_currentSelectedIndex=1;
        	setTextViewColor(m_currentSelectedIndex);
			onPredefinedItemClicked(YESTERDAY);
		}
		else if (v==tv_selfDefine)
		{
        	// Custom mode resets only the texts to placeholders; m_startDate and m_endDate keep
        	// the previous range until the pickers replace them.
        	m_currentSelectedIndex=3;
        	setTextViewColor(m_currentSelectedIndex);
        	tv_startTime.setText(defaultStartString);
        	tv_endTime.setText(defaultEndString);
        	iv_endTime.setVisibility(View.VISIBLE);
        	iv_startTime.setVisibility(View.VISIBLE);
		}
	}
	
	//用颜色表示一个按钮被选中还是没有被选中
    private void setTextViewColor(int currentSelectedIndex) {
		for (int i = 0; i < this.m_TextViewList.size(); i++) {
			if (i == currentSelectedIndex) {
				m_TextViewList.get(i).setTextColor(Color.WHITE);
				m_TextViewList.get(i).setBackgroundResource(R.drawable.textview_bg_selected);
			} else {
				m_TextViewList.get(i).setTextColor(Color.rgb(0x1C, 0x86, 0xEE));
				m_TextViewList.get(i).setBackgroundResource(R.drawable.textview_bg_deselected);
			}
		}
	}

    /**
     * INVISIBLE hides the edit icons while keeping their layout space, so switching modes does not
     * shift the row.
     */
    private void onPredefinedItemClicked(int dayOffset) {
    	iv_endTime.setVisibility(View.INVISIBLE);
    	iv_startTime.setVisibility(View.INVISIBLE);
        SimpleDayPayload payload = getOneDayPayload(dayOffset);
        m_startDate=payload.getStartDate();
        m_endDate=payload.getEndDate();
        setDateTimeTextView(m_startDate, m_endDate);
    }
    //没用到
    private void onTimeSelectionClicked(Date startSelectedDate,Date EndSelectedDate)
    {
		if (mTimeSelectDialogListener!=null)
		{
			mTimeSelectDialogListener.onTimeSet(startSelectedDate, EndSelectedDate,this.m_currentSelectedIndex);
		}
    }
    /**
     * Today runs from local midnight to the present moment. Other offsets move the calendar, clear
     * the time of day and add one fixed day. For example, on the 10th, offset -2 gives the 8th
     * 00:00 to the 9th 00:00.
     */
    private SimpleDayPayload getOneDayPayload(int dayOffset) {
        SimpleDayPayload payload = null;
        if (dayOffset == TODAY)//从当天的0点钟到目前为止的时间
        {
            payload = new SimpleDayPayload(getToday0Clock(), new Date());
        } else 
        {

            // add rolls over month and year boundaries, so offset -1 on January 1 yields December
            // 31 of the previous year.
            Calendar cal = Calendar.getInstance();
            // 按天数偏移
            cal.add(Calendar.DAY_OF_YEAR, dayOffset);
            //设置时间为0时
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            Date start = cal.getTime();
            Date end = new Date(start.getTime() + oneDayMillSeconds);
            payload = new SimpleDayPayload(start, end);
        }
        return payload;
    }
}
