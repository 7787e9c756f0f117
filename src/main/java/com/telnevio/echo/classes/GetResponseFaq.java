/*
 * Response type holding a public list of Faq entries, initially empty.
 */
package com.telnevio.echo.classes;

import com.telnevio.echo.models.Faq;

import java.util.ArrayList;

public class GetResponseFaq extends GetResponse{
    public ArrayList<Faq> faqs = new ArrayList<>();
}
