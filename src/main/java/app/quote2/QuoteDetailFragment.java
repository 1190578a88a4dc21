/*
 * A detail screen with a title bar of refresh, back and toolkit icons, all sized to
 * AuxiliaryUtil.titleIconSize and sharing one click listener. Back finishes the host activity and
 * toolkit shows a description dialog. Refresh does nothing. Quote pushes are not handled.
 */
package app.quote2;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.components.TradeMsgDialog;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.basefragments.BaseFragment;

import java.util.List;

import quote.QuoteItem;

public class QuoteDetailFragment extends BaseFragment {
    ImageView backButton;
    ImageView toolkitButton;
    TransTextView titleView;

    @Override
    public void _refresh(List<QuoteItem> itemList) {

    }

    @Override
    public void _refreshUI(Message msg) {

    }

    /**
     * Needs `view` set first, which is why onCreateView inflates before calling this. Each icon is
     * resized and then given the shared listener. `refresh` is a field declared outside this
     * class.
     */
    private void bindViews(){
        if(null != view){
            refresh = view.findViewById(R.id.refresh);
            backButton = view.findViewById(R.id.back);
            toolkitButton = view.findViewById(R.id.toolkit);

            CommonUtils.reSizeView(refresh, AuxiliaryUtil.titleIconSize, AuxiliaryUtil.titleIconSize);
            CommonUtils.reSizeView(backButton, AuxiliaryUtil.titleIconSize, AuxiliaryUtil.titleIconSize);
            CommonUtils.reSizeView(toolkitButton, AuxiliaryUtil.titleIconSize, AuxiliaryUtil.titleIconSize);

            refresh.setOnClickListener(clickListener);
            backButton.setOnClickListener(clickListener);
            toolkitButton.setOnClickListener(clickListener);

            // The title id comes from `com.qualevik.fidosdklib.R`, not from the app's own `R`.
            titleView = view.findViewById(com.qualevik.fidosdklib.R.id.title);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root the layout is inflated without parent layout params, and the fragment
        // framework attaches the returned view itself.
        view = inflater.inflate(R.layout.com_talrotia_quote_detail_main, null, false);
        bindViews();

        return view;
    }

    /**
     * One listener for all three icons that dispatches on the view id, so a new icon needs its own
     * branch here.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.refresh) {
                // the refresh button takes no action here
            } else if (v.getId() == R.id.toolkit) {
                // The dialog height is four fifths of the screen, using integer division first. A
                // height of 2000 gives 2000/5*4 = 1600, and 1999 gives 399*4 = 1596.
                TradeMsgDialog msgDialog = new TradeMsgDialog(0 , CommonUtils.screenHeight/5*4 , 0);
                msgDialog.setBothBtnText(CommonUtils.getString(R.string.com_talrotia_alert_close), null);
                msgDialog.setInfoTextSize(16);
                msgDialog.showMsg(CommonUtils.getString(R.string.com_talrotia_detail_description));
            } else if (v.getId() == R.id.back) {
                // getActivity() is null once the fragment is detached, and then the click does
                // nothing.
                Activity activity = getActivity();
                if (null != activity)
                    activity.finish();
            }
        }
    };
}
