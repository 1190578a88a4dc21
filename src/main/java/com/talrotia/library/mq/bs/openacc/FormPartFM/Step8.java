/*
 * Shows one form step where the user supplies front and back images of an identity document, under
 * a title that embeds the identity number. onViewInit looks up the views, and onViewReactionSet
 * forwards taps on either upload box to an ImageBoxClickListener set from outside. updateUIData
 * then switches each side between a hint and an image that Picasso loads from the image server
 * base plus the stored path. Validation passes only when each image view present holds a drawable,
 * and nothing is written back into the form object.
 */
package com.talrotia.library.mq.bs.openacc.FormPartFM;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.mq.bs.BSWebAPI;
import com.talrotia.library.mq.bs.openacc.Object.AccRegFormObject;
import com.squareup.picasso.Picasso;

public class Step8 extends BaseFormPart<AccRegFormObject>{

    private AppCompatImageView frontImage;
    private AppCompatImageView backImage;
    private AppCompatTextView idTitleView;
    private View backUploadBox;
    private View frontUploadBox;
    private View frontHint;
    private View backHint;

    /**
     * Read at click time, so it may be set or replaced after the click handlers are installed;
     * while it is null, taps on the boxes do nothing.
     */
    private ImageBoxClickListener imageBoxListener;

    public Step8(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onViewInit(@NonNull Context context, @Nullable View view) {
        idTitleView = view.findViewById(R.id.tv_id_title);
        frontHint = view.findViewById(R.id.hint_1);
        frontUploadBox = view.findViewById(R.id.tv_upload_id_front);
        frontImage =  view.findViewById(R.id.tv_upload_id_front_img);
        backHint = view.findViewById(R.id.hint_2);
        backUploadBox = view.findViewById(R.id.tv_upload_id_back);
        backImage =  view.findViewById(R.id.tv_upload_id_back_img);
        // Fills the title's format argument with an empty string until updateUIData supplies the
        // identity number.
        if(idTitleView != null) {
            idTitleView.setText(getContext().getString(R.string.accreg_id_title, ""));
        }
    }

    @Override
    public void onViewReactionSet(@NonNull Context context, @Nullable View view) {
        if(frontUploadBox != null) {
            frontUploadBox.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(imageBoxListener != null) {
                        imageBoxListener.onIDFrontBoxClicked();
                    }
                }
            });
        }
        if(backUploadBox != null) {
            backUploadBox.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(imageBoxListener != null) {
                        imageBoxListener.onIDBackBoxClicked();
                    }
                }
            });
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.bs_accreg_step7;
    }

    public void setOnImageBoxClickedListener(@Nullable ImageBoxClickListener listener) {
        imageBoxListener = listener;
    }

    @Override
    public void updateUIData(@NonNull AccRegFormObject data) {
        if(idTitleView != null) {
            // A null or empty identity number both fall back to the empty string, so the format
            // argument is never null.
            String idNumber = "";
            if(!TextUtils.isEmpty(data.getIdentityNumber())) {
                idNumber = data.getIdentityNumber();
            }
            idTitleView.setText(getContext().getString(R.string.accreg_id_title, idNumber));
        }
        // Both sides follow the same pattern: a non-empty path hides the hint and loads the image
        // from the server base joined directly to the path, with no separator added.
        if(!TextUtils.isEmpty(data.getImgHKIDFrontPath())) {
            if(frontHint != null) {
                frontHint.setVisibility(View.GONE);
            }
            if(frontImage != null) {
                frontImage.setVisibility(View.VISIBLE);
                Picasso.get().load(BSWebAPI.getBsImgServer() + data.getImgHKIDFrontPath()).into(frontImage);
            }
        } else {
            if(frontHint != null) {
                frontHint.setVisibility(View.VISIBLE);
            }
            if(frontImage != null) {
                frontImage.setVisibility(View.GONE);
                // Clearing the drawable matters because isViewDataValid treats a null drawable as
                // a missing image.
                frontImage.setImageDrawable(null);
            }
        }
        if(!TextUtils.isEmpty(data.getImgHKIDBackPath())) {
            if(backHint != null) {
                backHint.setVisibility(View.GONE);
            }
            if(backImage != null) {
                backImage.setVisibility(View.VISIBLE);
                Picasso.get().load(BSWebAPI.getBsImgServer() + data.getImgHKIDBackPath()).into(backImage);
            }
        } else {
            if(backHint != null) {
                backHint.setVisibility(View.VISIBLE);
            }
            if(backImage != null) {
                backImage.setVisibility(View.GONE);
                backImage.setImageDrawable(null);
            }
        }
    }

    @Override
    public boolean isViewDataValid(@NonNull Context context) {
        // Both sides are checked without stopping early, so when both images are missing each view
        // is reported; a view absent from the layout is skipped and counts as valid.
        boolean positive = true;
        if(frontImage != null && frontImage.getDrawable() == null) {
            reportErrorField(frontImage);
            positive = false;
        }
        if(backImage != null && backImage.getDrawable() == null) {
            reportErrorField(backImage);
            positive = false;
        }
        return positive;
    }

    @Nullable
    @Override
    public AccRegFormObject retrieveAccRegFormUI(@Nullable AccRegFormObject toWrite) {
        // The images are referenced by paths the form object already holds, so this step returns
        // the object unchanged, including null.
        return toWrite;
    }

    /**
     * Implemented by the host to start image selection for the matching side of the document.
     */
    public interface ImageBoxClickListener {
        void onIDBackBoxClicked();
        void onIDFrontBoxClicked();
    }

}
