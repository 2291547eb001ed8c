/*
 * Alert-info request that gives the user name to BasePacket and keeps its own replaceable copy.
 */
package com.lantavia.tmsdroid.protocol;

public class GetAlertInfoPacket extends BasePacket {
    private String userName = "";

    public GetAlertInfoPacket(String myUserName) {
        super(myUserName);
        this.userName = myUserName;
    }

    public void setUserName(String myUserName) {
        this.userName = myUserName;
    }
}
