/*
 * Holds one alert record from the server: description, type code, id, speed, receive time and vrn.
 * Only the id has a setter; every other field is reachable only through its getter.
 */
package com.lantavia.tmsdroid.protocol;

public class GetAlertInfoAckPacket {
    private String alertDescription;
    private int ialertType;
    private int iid;
    private double nspeed;
    private long talertReceiveTime;
    private String vvrnNo;
    public String getAlertDescription() {
        return this.alertDescription;
    }

    public String getVvrn() {
        return this.vvrnNo;
    }

    public int getIalertType() {
        return this.ialertType;
    }

    public long getReceiveTime() {
        return this.talertReceiveTime;
    }

    public double getSpeed() {
        return this.nspeed;
    }

    public void setId(int id) {
        this.iid = id;
    }

    public int getId() {
        return this.iid;
    }
}
