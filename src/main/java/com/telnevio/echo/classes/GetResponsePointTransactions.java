/*
 * Converts a raw array of nested point records into flat TransactionPoints objects, one per
 * element and in the same order. Each record puts an empty date and 0 points where those parts are
 * absent, and also passes its status string along.
 */
package com.telnevio.echo.classes;

import com.telnevio.echo.models.TransactionPoints;

public class GetResponsePointTransactions extends GetResponse {
    private ResponsePointTransactions[] data;

    public TransactionPoints[] getPointTransactionList() {
        if(data == null){
            // An unset array yields an empty array, never null.
            return new TransactionPoints[0];
        }

        TransactionPoints[] coinTransactions = new TransactionPoints[data.length];
        for(int index = 0; index < coinTransactions.length; index++){
            coinTransactions[index]= data[index].getTransaction();
        }

        return coinTransactions;
    }

    private class ResponsePointTransactions {
        private int id;
        private String date;
        private PointTransaction point;
        private String status;

        private String getDate(){
            if(date == null){
                return "";
            }
            return date;
        }

        private int getPoints(){
            if(point == null){
                return 0;
            }
            return point.getValue();
        }

        private String getStatus(){
            if(status == null){
                return "";
            }
            return status;
        }

        private TransactionPoints getTransaction(){
            // Example: id 9 with a date set and no point block gives TransactionPoints(9, that
            // date, 0, status).
            return new TransactionPoints(id, getDate(), getPoints(), status);
        }

        private class PointTransaction{
            int value;

            private int getValue() {
                return value;
            }
        }
    }
}
