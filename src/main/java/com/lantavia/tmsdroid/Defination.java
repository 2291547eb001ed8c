/*
 * Groups integer constants shared across the app: Handler message "what" codes, vehicle type
 * codes, a standstill speed of zero and the list and map monitor view types.
 */
package com.lantavia.tmsdroid;

public class Defination {

  // handler中msg.what
  public static final int MSG_WHAT_SEND_POSITION_PACKET = 0;
  public static final int MSG_WHAT_SEND_ALERT_PACKET = 1;

  // 车辆类型
  public static final int VEHICLE_TYPE_CAR = 1;
  public static final int VEHICLE_TYPE_MOTO = 3;
  public static final double SPEED_STAND = 0;

  // 监控界面列表 视图 类型
  public static final int MONITOR_TPYE_LIST = 1;
  public static final int MONITOR_TPYR_MAP = 2;
}
