/*
 * Response type holding a replaceable list of MessageGroup objects, empty until the setter swaps
 * it.
 */
package com.telnevio.echo.classes;

import com.telnevio.echo.models.MessageGroup;

import java.util.ArrayList;

public class GetResponseInboxMessageGroup extends GetResponse {
    private ArrayList<MessageGroup> data = new ArrayList<>();

    public ArrayList<MessageGroup> getMessageGroupList() {
        return data;
    }

    public void setMessageGroupList(ArrayList<MessageGroup> data) {
        this.data = data;
    }
}
