/*
 * Reports whether a purchase check succeeded and the resulting coin count, both read from a nested
 * record of a User and a status string.
 */
package com.telnevio.echo.classes;

import com.telnevio.echo.models.User;

public class GetResponseTrustInAppPurchase extends GetResponse {
    private ResponseTrustInAppPurchase data;

    public int getNumCoins(){
        if(data == null){
            return 0;
        }

        return data.getNumCoins();
    }

    public boolean getStatus() {
        if(data == null){
            return false;
        }

        return data.getStatus();
    }

    private class ResponseTrustInAppPurchase{
        private User user;
        private String status;

        public boolean getStatus(){
            // Status counts as true only when it equals "OK" exactly; null, empty or any other
            // text gives false.
            if(status == null || status.length() <= 0){
                return false;
            }

            return status.equals("OK");
        }

        int getNumCoins(){
            if(user == null){
                return 0;
            }

            return user.getNum_coins();
        }
    }
}
