package net.norvivia;

import com.android.volley.Request;
import com.android.volley.VolleyError;

/**
 * An HTTP stack abstraction.
 */
public interface HttpStack {
    /**
     * Performs an HTTP request.
     *
     * @param request the request to perform
     * @return the HTTP response
     */
    public NetworkResponse performRequest(Request<?> request) throws VolleyError;
}
