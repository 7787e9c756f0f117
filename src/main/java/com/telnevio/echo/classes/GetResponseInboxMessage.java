/*
 * Response type holding a replaceable list of Message objects that starts out empty.
 */
package com.telnevio.echo.classes;

import com.telnevio.echo.models.Message;

import java.util.ArrayList;

public class GetResponseInboxMessage extends GetResponse {
    private ArrayList<Message> data = new ArrayList<>();

    public ArrayList<Message> getMessageList() {
        return data;
    }

    public void setMessageList(ArrayList<Message> data) {
        this.data = data;
    }
}
