/*
 * Offers send entry points for a LoginPacket or any BasePacket.
 */
package com.lantavia.tmsdroid.protocol;

public class HttpMessageSender {

	public HttpMessageSender() {
	}

	public void sendLoginPacket(LoginPacket packet) {

	}

	 public void sendPacket(BasePacket packet) {

	 }

}
