/*
 * Unread-message request that hands the user name to BasePacket and keeps a separate copy
 * setUserName can change.
 */
package com.lantavia.tmsdroid.protocol;

public class GetUnreadMessagePacket extends BasePacket {
    private String userName = "";

    public GetUnreadMessagePacket(String myUserName) {
        super(myUserName);
        this.userName = myUserName;
    }

    public void setUserName(String myUserName) {
        this.userName = myUserName;
    }
}
