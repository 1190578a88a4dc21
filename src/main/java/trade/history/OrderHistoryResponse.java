/*
 * Gson target for an order-history reply: account details, a total count and a list of order
 * items.
 */
package trade.history;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrderHistoryResponse {
    @SerializedName("client_acc_code")
    @Expose
    private String clientAccCode;
    @SerializedName("client_name")
    @Expose
    private String clientName;
    @SerializedName("total_count")
    @Expose
    private Integer totalCount;
    /**
     * Stays null when the JSON has no "history" key, so callers must null-check getHistory;
     * totalCount is likewise a boxed Integer that may be null.
     */
    @SerializedName("history")
    @Expose
    private List<OrderItem> history = null;

    public List<OrderItem> getHistory() {
        return history;
    }

    public Integer getTotalCount() {
        return totalCount;
    }
}
