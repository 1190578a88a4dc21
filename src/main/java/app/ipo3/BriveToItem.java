/*
 * Holds one pre-listing record that Gson fills from JSON, with each field bound to a lowercase key
 * through @SerializedName. The getters return the stored strings unchanged, except for nature,
 * which returns a placeholder when it has no text.
 */
package app.ipo3;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Pre-listing detail
 */
public class BriveToItem {

    @SerializedName("hkexid")
    @Expose
    private String hkexId;

    @SerializedName("namechi")
    @Expose
    private String nameChi;

    @SerializedName("nameeng")
    @Expose
    private String nameEng;

    @SerializedName("board")
    @Expose
    private String board;

    @SerializedName("liststatus")
    @Expose
    private String listStatus;

    @SerializedName("firstpostingdate")
    @Expose
    private String firstPostingDate;

    @SerializedName("latestpostingdate")
    @Expose
    private String latestPostingDate;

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

    public String getNature() {
        // A null or empty nature returns "--", so callers always get displayable text here, while
        // the other getters return null when their key was missing.
        if (TextUtils.isEmpty(nature)) {
            return "--";
        }
        return nature;
    }
}
