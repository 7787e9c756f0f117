/*
 * Generic list item that is either a section header or a data row; the constructor that is called
 * sets isRow, and the field it does not fill stays null.
 */
package com.telnevio.echo.classes;

public class SectionOrRow<T> {
    T mValue;
    String mHeader;
    boolean isRow;

    public SectionOrRow(String header) {
        this.mHeader = header;
        isRow = false;
    }

    public SectionOrRow(T value) {
        this.mValue = value;
        isRow = true;
    }

    public T getValue() {
        return mValue;
    }

    public String getHeader() {
        return mHeader;
    }

    public boolean isRow(){
        return isRow;
    }
}
