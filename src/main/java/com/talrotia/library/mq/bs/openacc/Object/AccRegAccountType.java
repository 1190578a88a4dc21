/*
 * Holds one account type entry that Gson maps from the serialized names; it can be passed through
 * a Parcel or copied with clone. Equality and hashing go through the getters, so a null code
 * compares equal to an empty one.
 */
package com.talrotia.library.mq.bs.openacc.Object;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AccRegAccountType implements Parcelable, Cloneable {
    @Expose
    @SerializedName("AssignedAccountNum")
    private String assignedAccountNum;

    @Expose
    @SerializedName("Code")
    private String code;

    @Expose
    @SerializedName("Selected")
    private String selected;

    public AccRegAccountType() {

    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj) return true;
        if(!(obj instanceof AccRegAccountType)) return false;
        AccRegAccountType def = (AccRegAccountType) obj;
        if (getCode() != null ? !getCode().equals(def.getCode()) : def.getCode() != null) return false;
        if (getSelected() != null ? !getSelected().equals(def.getSelected()) : def.getSelected() != null) return false;
        return getAssignedAccountNum() != null ? getAssignedAccountNum().equals(def.getAssignedAccountNum()) : def.getAssignedAccountNum() == null;
    }

    public String getAssignedAccountNum() {
        return assignedAccountNum;
    }

    /**
     * Never returns null: a missing code reads as the empty string, while the field itself stays
     * null.
     */
    public String getCode() {
        if(code == null) {
            return "";
        }
        return code;
    }

    public String getSelected() {
        return selected;
    }

    @Override
    public int hashCode() {
        // With code unset and selected and account number null, every term is 0 and the hash is 0,
        // the same as for an object whose code is the empty string.
        int result = getCode() != null ? getCode().hashCode() : 0;
        result = 31 * result + (getSelected() != null ? getSelected().hashCode() : 0);
        result = 31 * result + (getAssignedAccountNum() != null ? getAssignedAccountNum().hashCode() : 0);
        return result;
    }

    public void setAssignedAccountNum(String assignedAccountNum) {
        this.assignedAccountNum = assignedAccountNum;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setSelected(String selected) {
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order code, selected, assigned account number must match the reads in the Parcel
        // constructor, because Parcel strings carry no names.
        dest.writeString(this.code);
        dest.writeString(this.selected);
        dest.writeString(this.assignedAccountNum);
    }

    protected AccRegAccountType(Parcel in) {
        this.code = in.readString();
        this.selected = in.readString();
        this.assignedAccountNum = in.readString();
    }

    public static final Parcelable.Creator<AccRegAccountType> CREATOR = new Parcelable.Creator<AccRegAccountType>() {
        @Override
        public AccRegAccountType createFromParcel(Parcel source) {
            return new AccRegAccountType(source);
        }

        @Override
        public AccRegAccountType[] newArray(int size) {
            return new AccRegAccountType[size];
        }
    };

    @Override
    public AccRegAccountType clone() {
        // Copies the raw fields rather than going through the getters, so a null code stays null
        // in the copy; all three fields are immutable Strings.
        AccRegAccountType nObject = new AccRegAccountType();
        nObject.assignedAccountNum = assignedAccountNum;
        nObject.code = code;
        nObject.selected = selected;
        return nObject;
    }
}
