/*
 * Collects QuoteStruct records in insertion order in a growable list and carries three independent
 * boolean flags about the batch, all false until set. Records are read back by index or as the
 * live list itself. Changes made through getQueue are therefore seen by size and getStruct.
 */
package com.talrotia.library.storage.struct;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

import quote.QuoteItem;

@Keep
public class QuoteQueue implements QuoteItem {
    private List<QuoteStruct> quoteList;
    private boolean isSnapShot = false, isFromHS = false, isFromSto = false;

    public QuoteQueue() {
        quoteList = new ArrayList<QuoteStruct>();
    }

    public void addStruct(QuoteStruct sto) {
        this.quoteList.add(sto);
    }

    public List<QuoteStruct> getQueue() {
        return quoteList;
    }

    /**
     * Throws IndexOutOfBoundsException when index is negative or not below size().
     */
    public QuoteStruct getStruct(int index) {
        return quoteList.get(index);
    }

    public boolean isFromHS() {
        return isFromHS;
    }

    public boolean isFromSto() {
        return isFromSto;
    }

    public boolean isSnapShot() {
        return isSnapShot;
    }

    public void setFromHS(boolean isFromHS) {
        this.isFromHS = isFromHS;
    }

    public void setFromSto(boolean isFromSto) {
        this.isFromSto = isFromSto;
    }

    public void setSnapShot(boolean isSnapShot) {
        this.isSnapShot = isSnapShot;
    }

    public int size() {
        return quoteList.size();
    }

}
