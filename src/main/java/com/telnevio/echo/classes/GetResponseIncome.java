/*
 * Gives diamond counts and an explanation title and description, read from a nested record of a
 * User and an Info block. Each level checks its own child for null: the outer class checks data,
 * IncomeResponse checks user or info, and Info checks its strings. Missing numbers become 0, a
 * missing description becomes empty, and a missing title falls back to the string resource
 * income_explanation_title, which is why the title getters need a Context.
 */
package com.telnevio.echo.classes;

import android.content.Context;

import com.telnevio.echo.R;
import com.telnevio.echo.models.User;

public class GetResponseIncome extends GetResponse{
    private IncomeResponse data;

    public int getTotDiamonds() {
        if(data == null){
            return 0;
        }

        return data.getTotDiamonds();
    }

    public int getNumDiamonds() {
        if(data == null){
            return 0;
        }

        return data.getNumDiamonds();
    }

    /**
     * Example: with data present but info absent, the title is the resource string; with info.name
     * set, that name is returned as is.
     */
    public String getTitle(Context context) {
        if(data == null){
            return context.getString(R.string.income_explanation_title);
        }

        return data.getName(context);
    }

    public String getDescription() {
        if(data == null){
            return "";
        }

        return data.getDescription();
    }


    private class IncomeResponse{
        private User user;

        private Info info;

        private int getTotDiamonds(){
            if(user == null){
                return 0;
            }
            // The total comes from the user's tot_point value, not from num_diamonds.
            return user.getTot_point();
        }

        private int getNumDiamonds(){
            if(user == null){
                return 0;
            }
            return user.getNum_diamonds();
        }

        private String getName(Context context) {
            if(info == null){
                return context.getString(R.string.income_explanation_title);
            }

            return info.getName(context);
        }

        private String getDescription() {
            if(info == null){
                return "";
            }

            return info.getDescription();
        }


        private class Info{
            private int id;

            private String name;

            private String description;

            /**
             * None of the title or description getters use this id.
             */
            public int getId(){
                return id;
            }

            public String getName(Context context){
                if(name == null){
                    return context.getString(R.string.income_explanation_title);
                }

                return name;
            }

            public String getDescription(){
                if(description == null){
                    return "";
                }

                return description;
            }
        }
    }
}
