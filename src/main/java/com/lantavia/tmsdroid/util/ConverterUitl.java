/*
 * Formats dates, date-times, compass directions and floats as display strings through shared
 * static formatters. The long overloads take milliseconds since the epoch and wrap them in a Date
 * first.
 */
package com.lantavia.tmsdroid.util;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ConverterUitl {

	private static SimpleDateFormat sdf_date = new SimpleDateFormat("yyyy-MM-dd");
	
	private static SimpleDateFormat sdf_dateTimeDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	private static DecimalFormat decimalFormat = new DecimalFormat("##0.00"); 
	
	
	
	public static String DateToString(Date date)
	{
		return sdf_date.format(date);
	}
	
	public static String DateToString(long date)
	{
		return sdf_date.format(new Date(date));
	}
	
	public static String DateTimeToString(Date date)
	{
		return sdf_dateTimeDateFormat.format(date);
	}
	
	public static String DateTimeToString(long date)
	{
		return sdf_dateTimeDateFormat.format(new Date(date));
	}
	
	public static String getDirectionString(double direction)
	{
		double direction_temp = direction%360;
		//0:正北 1:东北 2:正东 3:东南 4:正南 5:西南 6:正西 7:西北
		int type = (int)Math.ceil((direction_temp-22+360)%360/45)%8;
		String str_direction;
		switch (type) {
		case 0:
			str_direction = "正北";
			break;
		case 1:
			str_direction = "东北";
			break;
		case 2:
			str_direction = "正东";
			break;
		case 3:
			str_direction = "东南";
			break;
		case 4:
			str_direction = "正南";
			break;
		case 5:
			str_direction = "西南"; 
			break;
		case 6:
			str_direction = "正西"; 
			break;
		case 7:
			str_direction = "西北"; 
			break;
		default:
			str_direction = "";  
			break;
		}
		return str_direction;
	}
	
	public static String FloatToString(float data)
	{
		// Rounds to two decimals, so 3.14159f gives "3.14".
		return String.format("%.2f", data);
	}
}
