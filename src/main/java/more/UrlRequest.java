package more;

import com.talrotia.library.mq.bs.BsWebExtensionsKt;

/**
 * The page a web child (MoreChildFM) opens: its address and whether it is posted with the
 * portal token parameters.
 */
public class UrlRequest {
    private final String url;
    private final boolean needToken;

    public UrlRequest(String url, boolean needToken) {
        this.url = url;
        this.needToken = needToken;
    }

    public String getUrl() {
        return url;
    }

    public boolean isNeedToken() {
        return needToken;
    }

    /**
     * The form parameters ("token=..&lang=..") as the UTF-8 body of a POST; null when they cannot
     * be encoded.
     */
    public static byte[] encodedParams(String params) {
        return params == null ? null : BsWebExtensionsKt.encodeToByteArray(params, false);
    }
}
