/*
 * Holds one general-purpose form item (type, display text, value, selected flag and an extra
 * string) that Gson maps from its serialized names; it can be passed through a Parcel and copied
 * with clone. The selected flag is a nullable Boolean, but getSelected turns null into false.
 * equals, hashCode and the Parcel writer all read the flag through that getter, so unset and false
 * behave alike everywhere except in clone.
 */
package com.talrotia.library.mq.bs.openacc.Object;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AccRegGeneralItem implements Parcelable, Cloneable {
    @Expose
    @SerializedName("ItemType")
    private String itemType;
    @Expose
    @SerializedName("Text")
    private String text;
    @Expose
    @SerializedName("Val")
    private String val;
    /**
     * Left null when the JSON omits it; callers see it through getSelected.
     */
    @Expose
    @SerializedName("Selected")
    private Boolean selected;
    @Expose
    @SerializedName("Extended1")
    private String extended1;

    public AccRegGeneralItem() {

    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj) return true;
        if(!(obj instanceof AccRegGeneralItem)) return false;

        AccRegGeneralItem def = (AccRegGeneralItem) obj;
        if (getItemType() != null ? !getItemType().equals(def.getItemType()) : def.getItemType() != null)
            return false;
        if (getText() != null ? !getText().equals(def.getText()) : def.getText() != null)
            return false;
        if (getVal() != null ? !getVal().equals(def.getVal()) : def.getVal() != null)
            return false;
        // Because getSelected maps null to false, an item with selected unset equals one with
        // selected false.
        if (getSelected() != null ? !getSelected().equals(def.getSelected()) : def.getSelected() != null)
            return false;
        return getExtended1() != null ? getExtended1().equals(def.getExtended1()) : def.getExtended1() == null;
    }

    public String getExtended1() {
        return extended1;
    }

    public String getItemType() {
        return itemType;
    }

    /**
     * Since this never returns null, the null checks around it in equals and hashCode always take
     * the non-null branch.
     */
    public Boolean getSelected() {
        if(selected == null) {
            return Boolean.FALSE;
        }
        return selected;
    }

    public String getText() {
        return text;
    }

    public String getVal() {
        return val;
    }

    @Override
    public int hashCode() {
        int result = getItemType() != null ? getItemType().hashCode() : 0;
        result = 31 * result + (getText() != null ? getText().hashCode() : 0);
        result = 31 * result + (getVal() != null ? getVal().hashCode() : 0);
        result = 31 * result + (getSelected() != null ? getSelected().hashCode() : 0);
        result = 31 * result + (getExtended1() != null ? getExtended1().hashCode() : 0);
        return result;
    }

    public void setExtended1(String extended1) {
        this.extended1 = extended1;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setVal(String val) {
        this.val = val;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.itemType);
        dest.writeString(this.text);
        dest.writeString(this.val);
        // Stored as one byte, 1 for true and 0 for false or unset; the reader turns any non-zero
        // byte into true, so a null flag comes back as false rather than null.
        dest.writeByte(this.getSelected() ? (byte) 1 : (byte) 0);
        dest.writeString(this.extended1);
    }

    /**
     * Reads must follow the write order exactly: type, text, value, selected byte, then extended1.
     */
    protected AccRegGeneralItem(Parcel in) {
        this.itemType = in.readString();
        this.text = in.readString();
        this.val = in.readString();
        this.selected = in.readByte() != 0;
        this.extended1 = in.readString();
    }

    public static final Parcelable.Creator<AccRegGeneralItem> CREATOR = new Parcelable.Creator<AccRegGeneralItem>() {
        @Override
        public AccRegGeneralItem createFromParcel(Parcel source) {
            return new AccRegGeneralItem(source);
        }

        @Override
        public AccRegGeneralItem[] newArray(int size) {
            return new AccRegGeneralItem[size];
        }
    };

    @Override
    public AccRegGeneralItem clone() {
        AccRegGeneralItem nObject = new AccRegGeneralItem();
        nObject.extended1 = extended1;
        nObject.itemType = itemType;
        // Copies the raw flag, so null stays null in the copy, unlike after a Parcel round trip.
        nObject.selected = selected;
        nObject.text = text;
        nObject.val = val;
        return nObject;
    }
}
