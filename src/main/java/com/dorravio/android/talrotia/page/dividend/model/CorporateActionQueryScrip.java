/*
 * Gson model for a scrip corporate-action query: the client account code and name, plus two
 * separate lists of CorpActionInfo records. Each getter replaces a missing value with an empty
 * string or an empty list, so callers never receive null.
 */
package com.dorravio.android.talrotia.page.dividend.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CorporateActionQueryScrip {

    @Expose
    @SerializedName("client_acc_code")
    private String clientAccCode;

    @Expose
    @SerializedName("client_name")
    private String clientName;

    @Expose
    @SerializedName("corp_action_info1")
    private List<CorpActionInfo> corpActionInfoList1;

    @Expose
    @SerializedName("corp_action_info2")
    private List<CorpActionInfo> corpActionInfosList2;

    public String getClientAccCode() {
        return clientAccCode == null ? "" : clientAccCode;
    }

    public String getClientName() {
        return clientName == null ? "" : clientName;
    }

    /**
     * When the key was absent, each call returns a new empty ArrayList, so items added to it are
     * not kept in this object.
     */
    public List<CorpActionInfo> getCorpActionInfoList1() {
        return corpActionInfoList1 == null ? new ArrayList<>() : corpActionInfoList1;
    }

    public List<CorpActionInfo> getCorpActionInfosList2() {
        return corpActionInfosList2 == null ? new ArrayList<>() : corpActionInfosList2;
    }

}
