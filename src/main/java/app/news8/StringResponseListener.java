/*
 * Base for Volley string response callbacks that keep either a numeric requestId or a requestTag,
 * whichever the constructor set; the other stays at its default.
 */
package app.news8;

import com.android.volley.Response;

public abstract class StringResponseListener implements Response.Listener<String> {
    public int requestId;
    public String requestTag;

    public StringResponseListener(int requestId) {
        this.requestId = requestId;
    }

    public StringResponseListener(String requestTag) {
        this.requestTag = requestTag;
    }
}
