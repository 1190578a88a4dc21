package requests;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.nio.charset.Charset;
import java.util.Map;

/**
 * A request whose result is the response body as text. Without form fields it is a GET; with them (method
 * {@link Request.Method#POST}) the fields go as a url-encoded form. A body without a charset header is read as
 * UTF-8.
 */
public class StringDataRequest extends StringRequest {

    private final Map<String, String> params;

    public StringDataRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        this(Method.GET, url, null, listener, errorListener);
    }

    public StringDataRequest(int method, String url, Map<String, String> params,
                             Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.params = params;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        return Response.success(bodyText(response), HttpHeaderParser.parseCacheHeaders(response));
    }

    /** The body in the charset of its Content-Type, UTF-8 when it names none. */
    static String bodyText(NetworkResponse response) {
        String charset = HttpHeaderParser.parseCharset(response.headers, "UTF-8");
        return new String(response.data, Charset.forName(charset));
    }
}
