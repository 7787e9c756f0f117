/*
 * Gives withdrawals and the user's diamond count from a nested record whose list field is named
 * points. Each getter returns a non-null value: an empty list or 0 when the record, its user or
 * its list is absent.
 */
package com.telnevio.echo.classes;

import com.telnevio.echo.models.User;
import com.telnevio.echo.models.Withdrawal;

import java.util.ArrayList;

public class GetResponseWithdrawalList extends GetResponse {
    private WithdrawalListResponse data;

    public ArrayList<Withdrawal> getWithdrawalList() {
        if(data == null){
            return new ArrayList<>();
        }

        return data.getWithdrawals();
    }

    public int getNumDiamonds() {
        if(data == null){
            return 0;
        }

        return data.getNumDiamonds();
    }

    private class WithdrawalListResponse {
        User user;
        ArrayList<Withdrawal> points;

        int getNumDiamonds(){
            if(user == null){
                return 0;
            }

            return user.getNum_diamonds();
        }

        ArrayList<Withdrawal> getWithdrawals(){
            if(points == null){
                return new ArrayList<>();
            }

            return points;
        }
    }
}
