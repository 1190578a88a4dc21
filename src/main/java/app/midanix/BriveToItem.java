/*
 * Holds one record that Gson parses from JSON, mapping lowercase keys such as "hkexid" and
 * "liststatus" to eight string fields that callers reach only through getters. Every getter
 * returns its field unchanged, except getNature, which replaces a missing value.
 */
package app.midanix;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BriveToItem {
    @SerializedName("namechi")
    @Expose
    private String nameChi;
    @SerializedName("nameeng")
    @Expose
    private String nameEng;
    @SerializedName("hkexid")
    @Expose
    private String hkexId;
    @SerializedName("board")
    @Expose
    private String board;
    @SerializedName("firstpostingdate")
    @Expose
    private String firstPostingDate;
    @SerializedName("latestpostingdate")
    @Expose
    private String latestPostingDate;
    @SerializedName("liststatus")
    @Expose
    private String listStatus;
    @SerializedName("nature")
    @Expose
    private String nature;

    public String getBoard() {
        return board;
    }

    public String getFirstpostingdate() {
        return firstPostingDate;
    }

    public String getHkexid() {
        return hkexId;
    }

    public String getLatestpostingdate() {
        return latestPostingDate;
    }

    public String getListstatus() {
        return listStatus;
    }

    public String getNamechi() {
        return nameChi;
    }

    public String getNameeng() {
        return nameEng;
    }

    /**
     * Null and empty values both come back as "--", so callers always get a non-empty string; any
     * other value is returned as is.
     */
    public String getNature() {
        if (TextUtils.isEmpty(nature)) {
            return "--";
        }
        return nature;
    }
}
