/*
 * Gives recharge options and the user's coin count from a RechargeListResponse, returning an empty
 * list or 0 when that record is absent.
 */
package com.telnevio.echo.classes;

import com.telnevio.echo.models.Recharge;

import java.util.ArrayList;

public class GetResponseRechargeList extends GetResponse {
    private RechargeListResponse data;

    public ArrayList<Recharge> getRechargeList() {
        if(data == null){
            return new ArrayList<>();
        }

        return data.getRecharges();
    }

    public int getNumCoins() {
        if(data == null){
            return 0;
        }

        return data.getNumCoins();
    }
}
