/*
 * Shows a cancellable ad pop-up, either an image loaded with Glide or a text message, with a
 * confirm button and a tappable content area. The constructor stores the ad fields and builds the
 * view at once. Because confirmListener is read only when confirm is tapped, it can be set after
 * construction. Tapping the content opens linkUrl according to linkType, through the current
 * activity from AuxiliaryUtil, and then dismisses the dialog.
 */
package com.dorravio.android.talrotia.components;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Keep;

import com.dorravio.android.talrotia.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.bs.BSWebAPILanding;
import com.talrotia.library.mq.bs.BSWebDetailActivity;

import logging.Logger2;

public class BindLoginAdDialog extends Dialog {
    public String adType;
    public String message;
    public String imageUrl;

    public String linkType;
    public String linkUrl;

    public View adView;

    /**
     * Called before dismissal when confirm or the close button is tapped; it may stay null.
     */
    public ConfirmListener confirmListener;

    public BindLoginAdDialog(Context context, String adType, String message, String imageUrl, String linkType, String linkUrl) {
        super(context);
        this.adType = adType;
        this.message = message;
        this.imageUrl = imageUrl;
        this.linkType = linkType;
        this.linkUrl = linkUrl;
        initView(context);
    }

    public final void initView(Context context) {
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // IMAGE ads use their own layout and a transparent window background so only the picture
        // shows; any other adType uses the text layout.
        if ("IMAGE".equals(adType)) {
            adView = LayoutInflater.from(context).inflate(R.layout.bs_bind_login_img_ad_pop, null);
            if(getWindow() !=null){
                getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        } else {
            adView = LayoutInflater.from(context).inflate(R.layout.bs_bind_login_ad_pop, null);
        }
        TransTextView confirm = adView.findViewById(R.id.confirm);
        View inquiry = adView.findViewById(R.id.inquiry);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) confirmListener.doConfirm();
                dismiss();
            }
        });
        ImageView imageView = adView.findViewById(R.id.image_view);
        ImageView close_btn = adView.findViewById(R.id.close_btn);
        TextView msg = adView.findViewById(R.id.msg);

        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button reuses confirm's handler, so closing also notifies
                // confirmListener.
                if(confirm!=null) confirm.performClick();
            }
        });

        View.OnClickListener contentListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(linkUrl)){
                    if("EXTERNAL".equalsIgnoreCase(linkType)){
                        AuxiliaryUtil.getCurActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl)));
                    }else if("INTERNAL".equalsIgnoreCase(linkType)){
                        Intent intent = new Intent(AuxiliaryUtil.getCurActivity(), BSWebDetailActivity.class);
                        intent.putExtra("url",linkUrl);
                        AuxiliaryUtil.getCurActivity().startActivityForResult(intent, 8900);
                    }else if("DEEP".equalsIgnoreCase(linkType) && linkUrl.startsWith("baobao://")){
                        try{
                            UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(linkUrl);
                            if(linkUrl.contains("landing")) BSWebAPILanding.deepLinkLandingHandle(AuxiliaryUtil.getCurActivity(),sanitizer);
                        }catch (Exception e){
                            Logger2.w(e,"contentView click failed");
                        }
                    }
                }
                dismiss();
            }
        };
        inquiry.setOnClickListener(contentListener);
        if ("IMAGE".equals(adType)) {
            imageView.setVisibility(View.VISIBLE);
            close_btn.setVisibility(View.VISIBLE);
            msg.setVisibility(View.GONE);
            Glide.with(CommonUtils.context).asBitmap().load(imageUrl).into(new CustomTarget<Bitmap>() {

                @Override
                public void onLoadCleared(Drawable placeholder) {
                }

                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {

                    Matrix scaleMatrix = new Matrix();
                    scaleMatrix.postScale(AuxiliaryUtil.getDensity(),AuxiliaryUtil.getDensity());
                    // The bitmap is scaled by screen density. If either scaled side reaches 80% of
                    // the screen, the original bitmap is shown with its max sizes capped at the
                    // smaller of the scaled size and 80%; otherwise a density-scaled copy is made.
                    // Example: density 3, a 500x400 bitmap and a 1080x1920 screen give 1500 ≥ 864,
                    // so max width is 864 and max height is min(1200, 1536) = 1200.
                    if (resource.getHeight()*AuxiliaryUtil.getDensity() >= AuxiliaryUtil.getScreenHeight()*0.8 || resource.getWidth()*AuxiliaryUtil.getDensity() >= AuxiliaryUtil.getScreenWidth()*0.8) {
                        int width = Math.min((int) (resource.getWidth() * AuxiliaryUtil.getDensity()), (int) (AuxiliaryUtil.getScreenWidth() * 0.8));
                        int height = Math.min((int) (resource.getHeight() * AuxiliaryUtil.getDensity()), (int) (AuxiliaryUtil.getScreenHeight() * 0.8));
                        imageView.setMaxHeight(height);
                        imageView.setMaxWidth(width);
                        imageView.setImageBitmap(resource);
                    } else {
                        try{
                            // With density 2, a 300x400 bitmap and the same screen, the copy is
                            // 600x800, under 864x1536, so the maxima are 600 and 800. If the copy
                            // cannot be made, the original gets the same capping as in the large
                            // case.
                            Bitmap image1 = Bitmap.createBitmap(resource, 0, 0, resource.getWidth(), resource.getHeight(), scaleMatrix, true);
                            int width = Math.min(image1.getWidth(), (int) (AuxiliaryUtil.getScreenWidth() * 0.8));
                            int height = Math.min(image1.getHeight(), (int) (AuxiliaryUtil.getScreenHeight() * 0.8));
                            imageView.setMaxHeight(height);
                            imageView.setMaxWidth(width);
                            imageView.setImageBitmap(image1);
                        }catch (Exception e){
                            Logger2.w(e,"Glide load image failed");
                            int width = Math.min((int) (resource.getWidth() * AuxiliaryUtil.getDensity()), (int) (AuxiliaryUtil.getScreenWidth() * 0.8));
                            int height = Math.min((int) (resource.getHeight() * AuxiliaryUtil.getDensity()), (int) (AuxiliaryUtil.getScreenHeight() * 0.8));
                            imageView.setMaxHeight(height);
                            imageView.setMaxWidth(width);
                            imageView.setImageBitmap(resource);
                        }
                    }
                }
            });
            imageView.setOnClickListener(contentListener);
        } else if ("TEXT".equals(adType)) {
            imageView.setVisibility(View.GONE);
            close_btn.setVisibility(View.GONE);
            msg.setVisibility(View.VISIBLE);
            AuxiliaryUtil.reSizeView(msg,200,200);
            msg.setText(message);
        }
        // The no-title feature must be requested before setContentView adds content, or Android
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(adView);
    }


    @Keep
    public interface ConfirmListener {
        void doConfirm();
    }
}
