/*
 * Response type holding a replaceable list of NotificationModel entries; the getter hands back the
 * held list itself, which is empty at first.
 */
package com.telnevio.echo.classes;

import com.telnevio.echo.models.NotificationModel;

import java.util.ArrayList;

public class GetResponseInboxNotification extends GetResponse {
    private ArrayList<NotificationModel> data = new ArrayList<>();

    public ArrayList<NotificationModel> getNotificationList() {
        return data;
    }

    public void setNotificationList(ArrayList<NotificationModel> data) {
        this.data = data;
    }
}
