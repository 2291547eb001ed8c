/*
 * Answer with nothing but an error code.
 */
package com.lantavia.tmsdroid.protocol;

public class MessageSimpleResponse {
	// 0: success
	private int errorCode;

	public int getErrorCode() {
		return this.errorCode;
	}
}
