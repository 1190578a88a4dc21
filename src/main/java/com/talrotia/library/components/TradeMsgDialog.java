/*
 * Modal dialog with two layouts: a loading view when layoutId is LOADING, otherwise a message view
 * with a hidden title, content text, a confirm button and, unless layoutId is ONLY_CONFIRM_BTN, a
 * cancel button. Each shown dialog is added to the shared CommonUtils.dialogs list by the show
 * listener and removed by dismiss or the default confirm listener. The error-code constructor uses
 * CommonUtils.statusList to decide canShow, which gates only showMsg. Both show and dismiss skip
 * the window call when the base Activity is finishing or destroyed, and log exceptions instead of
 * throwing.
 */
package com.talrotia.library.components;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Keep;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.external.utils.AuxiliaryUtil;

import logging.Logger2;

/**
 * Alert dialog for showing message in trading
 */
@Deprecated
@Keep
public class TradeMsgDialog extends Dialog {

    private static final String TAG = "TradeMsgDialog";
    // components
    private TextView tvTitle, tvContent;
    private TextView btnConfirm, btnCancel;
    private TextView tvLoading;

    private CancelListener cancelListener;
    private ConfirmListener confirmListener;


    /**
     * Non-empty only when this instance registered its code; dismiss uses it to release it.
     */
    private String localErrorCode = "";
    private boolean canShow =true;
    /**
     * Values for layoutId: LOADING picks the loading layout and ONLY_CONFIRM_BTN hides cancel; any
     * other value, such as BOTH_BTN, shows both buttons.
     */
    public static final int ONLY_CONFIRM_BTN = 0;
    public static final int BOTH_BTN = 1;
    public static final int LOADING = 2;
    /**
     * 0 means initViews uses the default window size.
     */
    private int mWidth = 0;
    private int mHeight = 0;


    public TradeMsgDialog(int layoutId) {
        super(CommonUtils.context);
        initViews(layoutId);
    }

    public TradeMsgDialog(Context context, int layoutId) {
        super(context);
        initViews(layoutId);
    }

    public TradeMsgDialog(int layoutId, int width, int height){
        super(CommonUtils.context);
        // Set before initViews because initViews reads them for the window size.
        mWidth = width;
        mHeight = height;
        initViews(layoutId);
    }

    /**
     * errorCode must be non-null. A code already in statusList sets canShow to false, so
     * showMsg never shows this dialog. Only codes starting with "RTN", other than "RTN00000", are
     * registered; dismiss releases them.
     */
    public TradeMsgDialog(int layoutId,String errorCode ) {
        super(CommonUtils.context);
        // canShow is computed before the add below, so the instance that registers a code can
        // still show itself.
        canShow = !CommonUtils.statusList.contains(errorCode);
        if(!CommonUtils.statusList.contains(errorCode)
                &&errorCode.startsWith("RTN")&&!errorCode.equals("RTN00000")){
            CommonUtils.statusList.add(errorCode);
            localErrorCode = errorCode ;
        }
        initViews(layoutId);
    }

    /**
     * loading
     *
     * @param msg
     */
    public void Loading(String msg) {
        // Needs the LOADING layout; only that layout sets tvLoading. Dismissing first lets the
        // dialog reappear, and the show listener re-adds it to dialogs.
        tvLoading.setText(msg);
        if (isShowing())
            dismiss();
        try {
            show();
        } catch (Exception e) {
            Logger2.w(e, "Loading failed");
        }
    }

    @Override
    public void dismiss() {
        if(!TextUtils.isEmpty(localErrorCode)){
            CommonUtils.statusList.remove(localErrorCode);
        }
        // Removal happens even when the window is not showing or the Activity is finishing.
        CommonUtils.dialogs.remove(this);
        try {
            if (isShowing()) {
                // A context that is not a ContextWrapper throws here, and the exception is logged
                // below.
                ContextWrapper temp = (ContextWrapper) getContext();
                Context conBase = temp.getBaseContext();
                if (conBase instanceof Activity) {
                    Activity activity = (Activity) conBase;
                    if (activity.isFinishing()||activity.isDestroyed()) {
                        return;
                    } else {
                        super.dismiss();
                    }
                } else {
                    super.dismiss();
                }
            }
        } catch (Exception e) {
            Logger2.w(e, "dismiss failed");
        }

    }

    public void initViews(int layoutId) {

        // Removes the dialog from dialogs on confirm. setConfirmListener replaces this; dismiss
        // also removes it.
        setConfirmListener(new ConfirmListener() {
            @Override
            public void doConfirm() {
                CommonUtils.dialogs.remove(TradeMsgDialog.this);
            }
        });
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Added on show unless already present.
                if (!CommonUtils.dialogs.contains(TradeMsgDialog.this)) {
                    CommonUtils.dialogs.add(TradeMsgDialog.this);
                }
            }
        });
        View contentView;
        if(layoutId==LOADING){
            // Both layouts are inflated from CommonUtils.context with no parent, whatever context
            // the dialog was built with.
            contentView = LayoutInflater.from(CommonUtils.context).inflate(R.layout.com_talrotia_login_loading_pop, null);
            tvLoading = contentView.findViewById(R.id.loading);
        }else {
            contentView = LayoutInflater.from(CommonUtils.context).inflate(R.layout.com_talrotia_trade_msgdialog, null);
            tvTitle = contentView.findViewById(R.id.title);
            // Hidden until setTitle is called.
            tvTitle.setVisibility(View.GONE);

            tvContent = contentView.findViewById(R.id.info);
            AuxiliaryUtil.setTextSize(tvContent, 16.0f);

            // btn init
            btnConfirm = contentView.findViewById(R.id.confirm);
            btnConfirm.setText(AuxiliaryUtil.getString(R.string.confirm));
            // The listener runs before dismiss, so it sees the dialog still in dialogs.
            btnConfirm.setOnClickListener(v -> {
                if (confirmListener != null) {
                    confirmListener.doConfirm();
                }
                TradeMsgDialog.this.dismiss();
            });

            btnCancel = contentView.findViewById(R.id.cancel);
            btnCancel.setText(AuxiliaryUtil.getString(com.qualevik.fidosdklib.R.string.cancel));
            btnCancel.setOnClickListener(v -> {
                if (cancelListener != null)
                    cancelListener.doCancel();
                TradeMsgDialog.this.dismiss();
            });
            if(layoutId==ONLY_CONFIRM_BTN){
                btnCancel.setVisibility(View.GONE);
                contentView.findViewById(R.id.line).setVisibility(View.GONE);
            }else {
                btnCancel.setVisibility(View.VISIBLE);
                contentView.findViewById(R.id.line).setVisibility(View.VISIBLE);
            }
        }


        // Must precede setContentView, which Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(contentView);

        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams p = dialogWindow.getAttributes();
            // Default width is three fifths of screenWidth using integer division; 1080 gives 648.
            p.width = (mWidth == 0)?CommonUtils.screenWidth / 5 * 3:mWidth;
            p.height = (mHeight == 0)?ViewGroup.LayoutParams.WRAP_CONTENT:mHeight;
            p.dimAmount = 0.6f;
            dialogWindow.setAttributes(p);
        }
        // Back and outside touches can't close it; only the buttons or code can.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    /**
     * control the both button text
     *
     * @param txt1 confirm
     * @param txt2 cancel
     */
    public void setBothBtnText(String txt1, String txt2) {
        // The null checks cover the LOADING layout, which has no buttons.
        if (btnConfirm != null) {
            btnConfirm.setText(txt1);
        }
        if (btnCancel != null) {
            btnCancel.setText(txt2);
        }
    }

    /**
     * set CancelListener
     *
     * @param cancelListener btn listener
     */
    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    /**
     * set ConfirmListener
     *
     * @param confirmListener btn listener
     */
    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }


    public void setInfoTextSize(int infoTextSize) {
        if (tvContent != null) {
            CommonUtils.setTextSize(tvContent, infoTextSize);
        }
    }

    /**
     * dialog setMsg
     *
     * @param msg
     */
    public void setMsg(String msg) {
        if (tvContent != null) {
            tvContent.setText(msg);
        }

    }


    /**
     * set Title
     *
     * @param txt title
     */
    public void setTitle(String txt) {
        // Requires the message layout; only that layout sets tvTitle.
        tvTitle.setText(txt);
        tvTitle.setVisibility(View.VISIBLE);
    }

    @Override
    public void show() {
        try {
            // Calling it while already showing does nothing.
            if (!isShowing()) {
                Context contextWrapper = getContext();
                ContextWrapper temp = (ContextWrapper) contextWrapper;
                Context conBase = temp.getBaseContext();
                if (conBase instanceof Activity) {
                    Activity activity = (Activity) conBase;
                    if (activity.isFinishing()||activity.isDestroyed()) {
                        return;
                    } else {
                        super.show();
                    }
                } else {
                    super.show();
                }
            }
        } catch (Exception e) {
            Logger2.w(e, "show failed");
        }

    }

    /**
     * show msgdialog
     *
     * @param msg display
     */
    public void showMsg(String msg) {
        // The message is set first, and dismissing then showing brings the dialog back with the
        // new text.
        setMsg(msg);
        if (isShowing())
            dismiss();
        if(canShow) {
            try {
                show();
            } catch (Exception e) {
                Logger2.w(e, "showMsg failed");
            }
        }
    }

    @Keep
    public interface CancelListener {
        void doCancel();
    }

    @Keep
    public interface ConfirmListener {
        void doConfirm();
    }

}
