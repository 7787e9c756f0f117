/*
 * Reads gifts and a coin count from a nested record of a User and a Gift list; the outer getters
 * return an empty list or 0 when that record is absent.
 */
package com.telnevio.echo.classes;

import com.telnevio.echo.models.Gift;
import com.telnevio.echo.models.User;

import java.util.ArrayList;

public class GetResponseGiftList extends GetResponse {
    private GiftListResponse data;

    public ArrayList<Gift> getGiftList() {
        if(data == null){
            return new ArrayList<>();
        }

        return data.getGifts();
    }

    public int getNumCoins() {
        if(data == null){
            return 0;
        }

        return data.getNumCoins();
    }

    private class GiftListResponse {
        User user;
        ArrayList<Gift> gifts;

        public int getNumCoins(){
            if(user == null){
                return 0;
            }

            return user.getNum_coins();
        }

        public ArrayList<Gift> getGifts(){
            // An unset gifts list is returned as null rather than emptied.
            return gifts;
        }

    }
}
