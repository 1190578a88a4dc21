/*
 * Runs the signature page, which shows either a drawing pad or an image of a stored signature
 * loaded from the image server, never both. updateUIData picks between them by whether the form
 * holds a signature path. The clear button drops the stored image and returns to an empty pad. The
 * pad is only validated while it is visible. The drawn signature is not written into the form
 * object; getUserSignature hands it out as a bitmap instead.
 */
package com.talrotia.library.mq.bs.openacc.FormPartFM;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.mq.bs.BSWebAPI;
import com.talrotia.library.mq.bs.openacc.Common.SignView;
import com.talrotia.library.mq.bs.openacc.Object.AccRegFormObject;
import com.squareup.picasso.Picasso;

public class Step6 extends BaseFormPart {

    private SignView signView;
    private ImageView signImageView;
    private AppCompatTextView clearSignButton;

    /**
     * System display density, used to turn the 200 dp preview size into pixels.
     */
    private float displayDensity = Resources.getSystem().getDisplayMetrics().density;

    public Step6(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.bs_accreg_step_sign;
    }

    /**
     * get signature (drawn by user) if it is not empty
     *
     * @return Signature Bitmap Image or null
     */
    public Bitmap getUserSignature(Context activity) {
        Bitmap bitmap = null;

        // Validation runs first, so an invalid pad is also marked and the alert shown; null comes
        // back when the pad is invalid or hidden behind a stored image.
        if (isViewDataValid(activity)) {
            if (signView != null && signView.getVisibility() == VISIBLE) {
                bitmap = signView.getViewByBitmap();
            }
        }

        return bitmap;
    }


    @Override
    public boolean isViewDataValid(Context activity) {

        boolean valid = true;

        // A hidden pad, meaning a stored image is shown, or a missing pad counts as valid.
        if (signView != null && signView.getVisibility() == VISIBLE) {
            valid = signView.isValid();
        }


        if (!valid) {
            reportErrorField(signView);
            Toast.makeText(activity, activity.getString(R.string.need_write_alert), Toast.LENGTH_LONG).show();
        }
        return valid;
    }

    @Override
    public void onViewInit(Context activity, View view) {
        signView = view.findViewById(R.id.sign);
        signImageView = view.findViewById(R.id.sign_img);
        clearSignButton = view.findViewById(R.id.clear);
    }

    @Override
    public void onViewReactionSet(Context activity, View view) {

        if (clearSignButton != null) {
            // Clearing hides and empties the stored image, then resets the canvas and shows the
            // pad so a new signature can be drawn.
            clearSignButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (signImageView != null) {
                        signImageView.setVisibility(GONE);
                        signImageView.setImageDrawable(null);
                    }
                    if (signView != null) {
                        signView.resetCanvas();
                        signView.setVisibility(VISIBLE);
                    }
                }
            });
        }

    }

    @Override
    public AccRegFormObject retrieveAccRegFormUI(AccRegFormObject accRegFormObject) {

        // This page writes nothing into the form object.
        return accRegFormObject;
    }

    @Override
    public void updateUIData(AccRegFormObject accRegFormObject) {
        // A stored signature path means the saved image is shown in place of the pad.
        if (!TextUtils.isEmpty(accRegFormObject.getImgSignPath())) {
            if (signView != null) {
                signView.setVisibility(GONE);
            }

            if (signImageView != null) {
                // 200 dp squared in pixels, for example 400 by 400 at density 2.0.
                int targetSize = Math.round(200 * displayDensity);

                signImageView.setVisibility(VISIBLE);
                // The full address is the image server base plus the stored relative path; resize
                // with centerInside scales the image to fit inside the square and keeps its shape.
                Picasso.get()
                        .load(BSWebAPI.getBsImgServer() + accRegFormObject.getImgSignPath())
                        .resize(targetSize, targetSize)
                        .centerInside()
                        .into(signImageView);
            }
        } else {
            // Without a stored path the pad is shown, and any earlier image is hidden and dropped.
            if (signView != null) {
                signView.setVisibility(VISIBLE);
            }

            if (signImageView != null) {
                signImageView.setVisibility(GONE);
                signImageView.setImageDrawable(null);
            }
        }
    }
}
