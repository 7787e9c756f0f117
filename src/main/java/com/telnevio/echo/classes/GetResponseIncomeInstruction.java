/*
 * Reads a requirements text and a Faq list from a nested record, and every level returns a
 * non-null result. A missing record, Requirements block or description each yields an empty
 * string, and a missing record or faqs list yields a new empty list.
 */
package com.telnevio.echo.classes;

import com.telnevio.echo.models.Faq;

import java.util.ArrayList;

public class GetResponseIncomeInstruction extends GetResponse{
    private IncomeInstructionResponse data;

    public String getRequirements(){
        if(data == null){
            return "";
        }

        return data.getRequirements();
    }

    public ArrayList<Faq> getFaqList(){
        if(data == null){
            // A fresh list is built on each call, so changes made to it are not kept.
            return new ArrayList<>();
        }

        return data.getFaqs();
    }

    private class IncomeInstructionResponse {
        private Requirements requirements;

        private ArrayList<Faq> faqs;

        public String getRequirements() {
            if(requirements == null){
                return "";
            }

            return requirements.getDescription();
        }

        public ArrayList<Faq> getFaqs() {
            if(faqs == null){
                return new ArrayList<>();
            }

            return faqs;
        }

        private class Requirements{
            private String description;

            private String getDescription(){
                if(description == null){
                    return "";
                }

                return description;
            }
        }
    }
}
