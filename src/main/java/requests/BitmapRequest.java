package requests;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;

/**
 * A request for an image (static charts, logos), decoded no larger than the given size, in the given pixel
 * format.
 */
public class BitmapRequest extends ImageRequest {

    public BitmapRequest(String url, Response.Listener<Bitmap> listener, int maxWidth, int maxHeight,
                         Bitmap.Config decodeConfig, Response.ErrorListener errorListener) {
        super(url, listener, maxWidth, maxHeight, ImageView.ScaleType.CENTER_INSIDE, decodeConfig, errorListener);
    }
}
