/*
 * Returns a point count taken from the nested User's num_diamonds value, or 0 when the record or
 * its user is missing.
 */
package com.telnevio.echo.classes;

import com.telnevio.echo.models.User;

public class GetResponsePaypalAccount extends GetResponse {
    private ResponsePaypalAccount data;

    public int getPoints() {
        if(data == null){
            return 0;
        }

        return data.getPoints();
    }

    private class ResponsePaypalAccount {
        private User user;

        private int getPoints(){
            if(user == null){
                return 0;
            }

            return user.getNum_diamonds();
        }
    }
}
