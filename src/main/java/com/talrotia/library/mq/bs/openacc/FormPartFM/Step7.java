/*
 * Runs the address page: it shows the address already held in the form object and a square preview
 * of any uploaded proof-of-address image. When there is no proof image, an upload placeholder is
 * shown. Taps on the placeholder or the preview are passed to a listener set by the host, which
 * handles choosing an image. The page always passes validation and writes nothing back into the
 * form object.
 */
package com.talrotia.library.mq.bs.openacc.FormPartFM;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.components.UploadImageBoxLayout;
import com.talrotia.library.mq.bs.BSWebAPI;
import com.talrotia.library.mq.bs.openacc.Object.AccRegFormObject;
import com.squareup.picasso.Picasso;

public class Step7 extends BaseFormPart {

    private AppCompatTextView addressText;
    private View uploadAddressView;
    private AppCompatImageView addressImageView;

    private UploadImageBoxLayout addressUploadBox;
    /**
     * Set by the host through setOnImageBoxClickedListener; read only when a tap happens, so it
     * may be set before or after the listeners are attached.
     */
    private ImageBoxClickListener imageBoxClickListener;

    private float displayDensity = Resources.getSystem().getDisplayMetrics().density;

    public Step7(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.bs_accreg_step6;
    }

    @Override
    public boolean isViewDataValid(Context activity) {
        // This page has no required input, so it always passes.
        return true;
    }

    @Override
    public void onViewInit(Context activity, View view) {

        addressText = view.findViewById(R.id.tv_address);
        uploadAddressView = view.findViewById(R.id.upload_address);
        addressImageView = view.findViewById(R.id.tv_upload_address_img);
        addressUploadBox = view.findViewById(R.id.hint);
        // The upload box gets its hint text here, once the view is bound.
        addressUploadBox.setText(R.string.accreg_address_upload_text);

    }

    @Override
    public void onViewReactionSet(Context activity, View view) {


        // One shared listener serves both the upload area and the preview, so a tap on either
        // calls onAddressBoxClicked; with no listener set, the tap does nothing.
        OnClickListener imageClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageBoxClickListener != null) {
                    imageBoxClickListener.onAddressBoxClicked();
                }
            }
        };

        if (uploadAddressView != null) {
            uploadAddressView.setOnClickListener(imageClickListener);
        }


        if (addressImageView != null) {
            addressImageView.setOnClickListener(imageClickListener);
        }

    }

    public void setOnImageBoxClickedListener(ImageBoxClickListener imageBoxClickListener) {
        this.imageBoxClickListener = imageBoxClickListener;
    }


    @Override
    public AccRegFormObject retrieveAccRegFormUI(AccRegFormObject accRegFormObject) {
        // The form object is returned unchanged.
        return accRegFormObject;
    }

    @Override
    public void updateUIData(AccRegFormObject accRegFormObject) {
        // The address text is only filled when the first line is non-empty. The four parts are
        // joined with no separator, so "Flat 1" and "Block 2" give "Flat 1Block 2". With an empty
        // first line, the text view keeps what it already showed.
        if (!TextUtils.isEmpty(accRegFormObject.getAddr1()) && addressText != null) {
            String address = accRegFormObject.getAddr1() + accRegFormObject.getAddr2()
                    + accRegFormObject.getAddr3() + accRegFormObject.getAddr4();

            addressText.setText(address);
        }

        // A stored proof path hides the upload box and shows the image, loaded from the image
        // server base plus that path.
        if (!TextUtils.isEmpty(accRegFormObject.getImgAddressProofPath())) {
            if (addressUploadBox != null) {
                addressUploadBox.setVisibility(GONE);
            }

            if (addressImageView != null) {
                // 200 dp squared in pixels, for example 600 by 600 at density 3.0; centerInside
                // keeps the image's shape inside that square.
                int targetSize = Math.round(200 * displayDensity);
                addressImageView.setVisibility(VISIBLE);
                Picasso.get()
                        .load(BSWebAPI.getBsImgServer() + accRegFormObject.getImgAddressProofPath())
                        .resize(targetSize, targetSize)
                        .centerInside()
                        .into(addressImageView);
            }
        } else {
            // Without a proof path the upload box returns, and the preview is hidden and its image
            // dropped.
            if (addressUploadBox != null) {
                addressUploadBox.setVisibility(VISIBLE);
            }

            if (addressImageView != null) {
                addressImageView.setVisibility(GONE);
                addressImageView.setImageDrawable(null);
            }
        }
    }


    /**
     * Callback the host implements to respond when the address upload area or preview is tapped.
     */
    public interface ImageBoxClickListener {
        void onAddressBoxClicked();
    }
}
