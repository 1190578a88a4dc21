/*
 * Gson model for a client's order history response; each field maps to a snake_case JSON key, and
 * fields stay null when their key is absent.
 */
package trade.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ClientHistory
{

    @SerializedName("client_acc_code")
    @Expose
    private String clientAccCode;
    @SerializedName("client_name")
    @Expose
    private String clientName;
    @SerializedName("total_count")
    @Expose
    private Integer totalCount;
    @SerializedName("history")
    @Expose
    private List<StockOrder> history = null;
    

    public List<StockOrder> getHistory() {
        
        return history;
    }
    
    public Integer getTotalCount() {
        return totalCount;
    }
}
