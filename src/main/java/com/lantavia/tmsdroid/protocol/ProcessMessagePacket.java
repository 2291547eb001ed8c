/*
 * Carries a user name and a comma-joined id string for processing messages by id.
 */
package com.lantavia.tmsdroid.protocol;

import java.util.List;

public class ProcessMessagePacket extends BasePacket {
    private String ids;
    private String userName;

    public void setIds(String ids) {
        this.ids = ids;
    }

    public void setIds(List<Integer> ids) {
        StringBuilder sb = new StringBuilder();
        for (Integer id : ids) {
            sb.append(id).append(',');
        }
        // Trims the final comma, so [5, 9] yields 5,9 and an empty list yields an empty string,
        // not null.
        this.ids = sb.length() == 0 ? "" : sb.substring(0, sb.length() - 1);
    }

    public ProcessMessagePacket(String userName) {
        super(userName);
        this.userName = userName;
    }
}
