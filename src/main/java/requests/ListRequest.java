package requests;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * A request whose result is the response's lines: the quote servers answer with text lines (two refresh-time
 * lines, then a header line and one record line per code, or a line of sorted codes). GET without form fields,
 * a url-encoded form POST with them.
 */
public class ListRequest extends Request<List<String>> {

    private final Map<String, String> params;
    private final Response.Listener<List<String>> listener;

    public ListRequest(String url, Response.Listener<List<String>> listener, Response.ErrorListener errorListener) {
        this(Method.GET, url, null, listener, errorListener);
    }

    public ListRequest(int method, String url, Map<String, String> params,
                       Response.Listener<List<String>> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.params = params;
        this.listener = listener;
    }

    /**
     * The URL as the device's HTTP client sends it: a character a URI may not hold as it is (the ">" of a sort
     * filter "36>0", a space, a non-ASCII name) goes out percent-encoded (UTF-8); everything else, "%" escapes
     * included, is left as given.
     */
    @Override
    public String getUrl() {
        String url = super.getUrl();
        StringBuilder out = new StringBuilder(url.length());
        for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xff;
            if (c > 0x20 && c < 0x7f && "\"<>\\^`{|}".indexOf(c) < 0) {
                out.append((char) c);
            } else {
                out.append('%').append(Character.toUpperCase(Character.forDigit(c >> 4, 16)))
                        .append(Character.toUpperCase(Character.forDigit(c & 0xf, 16)));
            }
        }
        return out.toString();
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    @Override
    protected Response<List<String>> parseNetworkResponse(NetworkResponse response) {
        return Response.success(splitLines(StringDataRequest.bodyText(response)),
                HttpHeaderParser.parseCacheHeaders(response));
    }

    /** The lines of a body (\n or \r\n), without the empty lines at its end; an empty body has none. */
    public static List<String> splitLines(String body) {
        if (body == null || body.isEmpty()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(Arrays.asList(body.split("\r?\n")));
    }

    @Override
    protected void deliverResponse(List<String> response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
