/*
 * Defence command request naming the user, the target vrn and an integer command code whose values
 * callers choose.
 */
package com.lantavia.tmsdroid.protocol;

public class SetDefenceCommandPacket extends BasePacket {
    private int command;
    private String userName;
    private String vrn;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return this.userName;
    }

    public void setCommand(int cmd) {
        this.command = cmd;
    }

    public int getCommand() {
        return this.command;
    }

    public void setVrn(String vrn) {
        this.vrn = vrn;
    }

    public String getVrn() {
        return this.vrn;
    }

    /**
     * Only userName is set here, so command stays 0 and vrn stays null until their setters run.
     */
    public SetDefenceCommandPacket(String userName) {
        super(userName);
        this.userName = userName;
    }
}
