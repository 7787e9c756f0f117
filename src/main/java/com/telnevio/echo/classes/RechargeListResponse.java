/*
 * Package-level record pairing recharge options with a User; the coin count falls back to 0, while
 * the list is returned as stored and may be null.
 */
package com.telnevio.echo.classes;

import com.telnevio.echo.models.Recharge;
import com.telnevio.echo.models.User;

import java.util.ArrayList;

class RechargeListResponse {
    ArrayList<Recharge> coins;
    User user;

    public int getNumCoins(){
        if(user == null){
            return 0;
        }

        return user.getNum_coins();
    }

    public ArrayList<Recharge> getRecharges(){
        return coins;
    }
}
