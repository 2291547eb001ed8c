/*
 * Builds a user key by passing "name{name}" to MD5Util.MD5, and wraps epoch-millisecond longs as
 * Date.
 */
package com.lantavia.tmsdroid.util;

import java.util.Date;

public class ProtocolUtil {
	
	public static final String generateUserKey(String userName)
	{
		return MD5Util.MD5(userName + "{" + userName + "}");
	}
	
	public static final Date parseLongToDate(long _time)
	{
		return new Date(_time);
	}

}
