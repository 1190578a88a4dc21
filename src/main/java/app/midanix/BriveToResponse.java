package app.midanix;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BriveToResponse {
    @SerializedName("remark")
    @Expose
    private String remark;
    @SerializedName("briveto")
    @Expose
    private List<BriveToItem> briveToItems = null;

    /**
     * Returns the list Gson parsed from the "briveto" key; it is null when the response has no
     * such key.
     */
    public List<BriveToItem> getBriveToIPO() {
        return briveToItems;
    }

}
