/*
 * Reports the unread notification count and whether a competition was won, both read from a nested
 * record. isCompetitionWon guards the other two competition getters, which return -1 or an empty
 * string when there is no record or no won Challenge.
 */
package com.telnevio.echo.classes;

import com.telnevio.echo.models.Challenge;

public class GetResponseInboxUnreadCount extends GetResponse {
    private InboxUnreadCountModel data;

    public int getNotificationUnreadCount() {
        if(data == null){
            return 0;
        }

        return data.getNotification_number();
    }

    public boolean isCompetitionWon(){
        if(data == null){
            return false;
        }

        // A won competition is signalled only by a non-null Challenge.
        return data.competition_won != null;
    }

    public int getCompetitionWonId(){
        if (!isCompetitionWon()){
            return -1;
        }

        return data.competition_won.getId();
    }

    public String getCompetitionWonName(){
        if (!isCompetitionWon()){
            return "";
        }

        return data.competition_won.getName();
    }

    private class InboxUnreadCountModel {
        private int notification_number;
        private Challenge competition_won;

        int getNotification_number() {
            return notification_number;
        }
    }
}
