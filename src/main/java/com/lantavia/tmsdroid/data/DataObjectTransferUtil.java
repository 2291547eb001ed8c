/*
 * Static utility declaring a conversion from last-position acknowledgement packets to
 * SimpleVehicleInfo lists.
 */
package com.lantavia.tmsdroid.data;

import com.lantavia.tmsdroid.protocol.GetLastPositionAckPacket;

import java.util.List;

public class DataObjectTransferUtil {

	public static List<SimpleVehicleInfo> fromPacketToSimpleInfo(List<GetLastPositionAckPacket> datas)
	{
		return null;
		
	}
}
