/*
 * Base of request packets; it holds userKey, derived from the user name when the one-argument
 * constructor is used.
 */
package com.lantavia.tmsdroid.protocol;

import com.lantavia.tmsdroid.util.ProtocolUtil;

public class BasePacket {
	// md5(userName+"{"+userName+"}"), sent with every request
	private String userKey;

	/**
	 * Leaves userKey null.
	 */
	public BasePacket() {
	}

	public BasePacket(String userName) {
		this.userKey = ProtocolUtil.generateUserKey(userName);
	}
}
