/*
 * Turns a raw array of nested records into flat TransactionCoins objects, one per element and in
 * the same order. getCoinTransactionList asks each inner record to build its TransactionCoins, and
 * that record puts an empty string for a missing date and 0 for a missing coin block.
 */
package com.telnevio.echo.classes;

import com.telnevio.echo.models.TransactionCoins;

public class GetResponseCoinTransactions extends GetResponse {
    private ResponseCoinTransactions[] data;

    public TransactionCoins[] getCoinTransactionList() {
        if(data == null){
            // An unset array gives an empty result rather than null.
            return new TransactionCoins[0];
        }

        TransactionCoins[] coinTransactions = new TransactionCoins[data.length];
        for(int index = 0; index < coinTransactions.length; index++){
            coinTransactions[index]= data[index].getTransaction();
        }
        return coinTransactions;
    }

    private class ResponseCoinTransactions {
        private int id;
        private String date;
        private CoinTransaction coin;

        private String getDate(){
            if(date == null){
                return "";
            }
            return date;
        }

        private int getCoins(){
            if(coin == null){
                return 0;
            }
            return coin.getValue();
        }

        private TransactionCoins getTransaction(){
            // Example: a record with id 5, no date and no coin block yields TransactionCoins(5,
            // "", 0).
            return new TransactionCoins(id, getDate(), getCoins());
        }


        private class CoinTransaction{
            int value;

            private int getValue(){
                return value;
            }
        }
    }

}
