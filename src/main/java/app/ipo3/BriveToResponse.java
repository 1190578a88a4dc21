package app.ipo3;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Response of pre-listing
 */
public class BriveToResponse {

    /**
     * Stays null when the response has no "briveto" key, so getBriveToIPO can return null.
     */
    @SerializedName("briveto")
    @Expose
    private List<BriveToItem> briveTo = null;
    @SerializedName("remark")
    @Expose
    private String remark;

    public List<BriveToItem> getBriveToIPO() {
        return briveTo;
    }
}
