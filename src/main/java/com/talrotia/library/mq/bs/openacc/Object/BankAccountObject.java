/*
 * Holds a payee's bank details for three currencies, each as a bank code, an account number and a
 * free-form other field, plus an ordering number, all mapped by Gson from the serialized names.
 * Instances can be compared, hashed, sent through a Parcel and copied with clone. All four of
 * these read the same eleven fields, so a new field has to be added to each of them, to the Parcel
 * constructor, and given a getter and setter. No getter substitutes a default, so null fields stay
 * null everywhere.
 */
package com.talrotia.library.mq.bs.openacc.Object;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BankAccountObject implements Parcelable, Cloneable {

    /**
     * A primitive int, so it is 0 when the JSON omits it and can never be null.
     */
    @Expose
    @SerializedName("Ordering")
    private int ordering;
    @Expose
    @SerializedName("PayeeName")
    private String payeeName;
    @Expose
    @SerializedName("HKDBankCode")
    private String HKDBankCode;
    @Expose
    @SerializedName("HKDBankAcc")
    private String HKDBankAcc;
    @Expose
    @SerializedName("HKDBankOther")
    private String HKDBankOther;
    @Expose
    @SerializedName("USDBankCode")
    private String USDBankCode;
    @Expose
    @SerializedName("USDBankAcc")
    private String USDBankAcc;
    @Expose
    @SerializedName("USDBankOther")
    private String USDBankOther;
    @Expose
    @SerializedName("CNYBankCode")
    private String CNYBankCode;
    @Expose
    @SerializedName("CNYBankAcc")
    private String CNYBankAcc;
    @Expose
    @SerializedName("CNYBankOther")
    private String CNYBankOther;

    public BankAccountObject() {

    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj) return true;
        if(!(obj instanceof BankAccountObject)) return false;
        BankAccountObject def = (BankAccountObject) obj;
        // Ordering is compared first as a plain int. The string fields then use the null-safe
        // pattern where two nulls match and null never matches a value.
        if (getOrdering() != def.getOrdering())
            return false;
        if (getPayeeName() != null ? !getPayeeName().equals(def.getPayeeName()) : def.getPayeeName() != null)
            return false;
        if (getHKDBankCode() != null ? !getHKDBankCode().equals(def.getHKDBankCode()) : def.getHKDBankCode() != null)
            return false;
        if (getHKDBankAcc() != null ? !getHKDBankAcc().equals(def.getHKDBankAcc()) : def.getHKDBankAcc() != null)
            return false;
        if (getHKDBankOther() != null ? !getHKDBankOther().equals(def.getHKDBankOther()) : def.getHKDBankOther() != null)
            return false;
        if (getUSDBankCode() != null ? !getUSDBankCode().equals(def.getUSDBankCode()) : def.getUSDBankCode() != null)
            return false;
        if (getUSDBankAcc() != null ? !getUSDBankAcc().equals(def.getUSDBankAcc()) : def.getUSDBankAcc() != null)
            return false;
        if (getUSDBankOther() != null ? !getUSDBankOther().equals(def.getUSDBankOther()) : def.getUSDBankOther() != null)
            return false;
        if (getCNYBankCode() != null ? !getCNYBankCode().equals(def.getCNYBankCode()) : def.getCNYBankCode() != null)
            return false;
        if (getCNYBankAcc() != null ? !getCNYBankAcc().equals(def.getCNYBankAcc()) : def.getCNYBankAcc() != null)
            return false;
        return getCNYBankOther() != null ? getCNYBankOther().equals(def.getCNYBankOther()) : def.getCNYBankOther() == null;
    }

    public String getCNYBankAcc() {
        return CNYBankAcc;
    }

    public String getCNYBankCode() {
        return CNYBankCode;
    }

    public String getCNYBankOther() {
        return CNYBankOther;
    }

    public String getHKDBankAcc() {
        return HKDBankAcc;
    }

    public String getHKDBankCode() {
        return HKDBankCode;
    }

    public String getHKDBankOther() {
        return HKDBankOther;
    }

    public int getOrdering() {
        return ordering;
    }

    public String getPayeeName() {
        return payeeName;
    }

    public String getUSDBankAcc() {
        return USDBankAcc;
    }

    public String getUSDBankCode() {
        return USDBankCode;
    }

    public String getUSDBankOther() {
        return USDBankOther;
    }

    @Override
    public int hashCode() {
        // Starts from the ordering and folds in each string with the multiplier 31, using 0 for
        // null. For ordering 1 with payeeName "A" (hash 65) and the rest null, the first step
        // gives 31*1+65 = 96, and the nine null fields leave 96*31^9, which wraps around in int
        // arithmetic; the overflow does no harm to hashing.
        int result = getOrdering();
        result = 31 * result + (getPayeeName() != null ? getPayeeName().hashCode() : 0);
        result = 31 * result + (getHKDBankCode() != null ? getHKDBankCode().hashCode() : 0);
        result = 31 * result + (getHKDBankAcc() != null ? getHKDBankAcc().hashCode() : 0);
        result = 31 * result + (getHKDBankOther() != null ? getHKDBankOther().hashCode() : 0);
        result = 31 * result + (getUSDBankCode() != null ? getUSDBankCode().hashCode() : 0);
        result = 31 * result + (getUSDBankAcc() != null ? getUSDBankAcc().hashCode() : 0);
        result = 31 * result + (getUSDBankOther() != null ? getUSDBankOther().hashCode() : 0);
        result = 31 * result + (getCNYBankCode() != null ? getCNYBankCode().hashCode() : 0);
        result = 31 * result + (getCNYBankAcc() != null ? getCNYBankAcc().hashCode() : 0);
        result = 31 * result + (getCNYBankOther() != null ? getCNYBankOther().hashCode() : 0);
        return result;
    }

    public void setCNYBankAcc(String CNYBankAcc) {
        this.CNYBankAcc = CNYBankAcc;
    }

    public void setCNYBankCode(String CNYBankCode) {
        this.CNYBankCode = CNYBankCode;
    }

    public void setCNYBankOther(String CNYBankOther) {
        this.CNYBankOther = CNYBankOther;
    }

    public void setHKDBankAcc(String HKDBankAcc) {
        this.HKDBankAcc = HKDBankAcc;
    }

    public void setHKDBankCode(String HKDBankCode) {
        this.HKDBankCode = HKDBankCode;
    }

    public void setHKDBankOther(String HKDBankOther) {
        this.HKDBankOther = HKDBankOther;
    }

    public void setOrdering(int ordering) {
        this.ordering = ordering;
    }

    public void setPayeeName(String payeeName) {
        this.payeeName = payeeName;
    }

    public void setUSDBankAcc(String USDBankAcc) {
        this.USDBankAcc = USDBankAcc;
    }

    public void setUSDBankCode(String USDBankCode) {
        this.USDBankCode = USDBankCode;
    }

    public void setUSDBankOther(String USDBankOther) {
        this.USDBankOther = USDBankOther;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue boxes the int and tags it with its type, which is why the constructor reads
        // it back with readValue and a cast to Integer.
        dest.writeValue(this.ordering);
        dest.writeString(this.payeeName);
        dest.writeString(this.HKDBankCode);
        dest.writeString(this.HKDBankAcc);
        dest.writeString(this.HKDBankOther);
        dest.writeString(this.USDBankCode);
        dest.writeString(this.USDBankAcc);
        dest.writeString(this.USDBankOther);
        dest.writeString(this.CNYBankCode);
        dest.writeString(this.CNYBankAcc);
        dest.writeString(this.CNYBankOther);
    }

    protected BankAccountObject(Parcel in) {
        // The cast and unboxing depend on the writer having stored a non-null Integer first. The
        // ten strings then follow in the same order as in writeToParcel.
        this.ordering = (Integer) in.readValue(Integer.class.getClassLoader());
        this.payeeName = in.readString();
        this.HKDBankCode = in.readString();
        this.HKDBankAcc = in.readString();
        this.HKDBankOther = in.readString();
        this.USDBankCode = in.readString();
        this.USDBankAcc = in.readString();
        this.USDBankOther = in.readString();
        this.CNYBankCode = in.readString();
        this.CNYBankAcc = in.readString();
        this.CNYBankOther = in.readString();
    }

    public static final Parcelable.Creator<BankAccountObject> CREATOR = new Parcelable.Creator<BankAccountObject>() {
        @Override
        public BankAccountObject createFromParcel(Parcel source) {
            return new BankAccountObject(source);
        }

        @Override
        public BankAccountObject[] newArray(int size) {
            return new BankAccountObject[size];
        }
    };

    @Override
    public BankAccountObject clone() {
        // A field-by-field copy; every field is an int or an immutable String, so changing the
        // copy through its setters never affects the original.
        BankAccountObject nObject = new BankAccountObject();
        nObject.ordering = ordering;
        nObject.payeeName = payeeName;
        nObject.HKDBankCode = HKDBankCode;
        nObject.HKDBankAcc = HKDBankAcc;
        nObject.HKDBankOther = HKDBankOther;
        nObject.USDBankCode = USDBankCode;
        nObject.USDBankAcc = USDBankAcc;
        nObject.USDBankOther = USDBankOther;
        nObject.CNYBankCode = CNYBankCode;
        nObject.CNYBankAcc = CNYBankAcc;
        nObject.CNYBankOther = CNYBankOther;
        return nObject;
    }
}
