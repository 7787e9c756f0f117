/*
 * Holds a User and reads its coin count, giving 0 when no user is set.
 */
package com.telnevio.echo.classes;

import com.telnevio.echo.models.User;

public class GetResponseSendGift extends GetResponse{
    private User data;

    private int getNumCoins(){
        if(data == null){
            return 0;
        }

        return data.getNum_coins();
    }
}
