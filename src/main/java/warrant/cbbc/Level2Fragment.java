/*
 * Hosts one WarrantCbbcFragment, flagged with the level2 argument, under a title bar with back and
 * refresh buttons, and forwards quote data and forced refreshes to it through childFM. initViews()
 * runs from onCreateView() and decides landscape from the activity's requested orientation; in
 * landscape the title bar is hidden and the child is laid out non-vertically. A
 * Level2OrientationListener runs while the fragment is resumed and calls back into startLandAct()
 * when the device is turned to landscape. The back button and that listener share state through
 * the static StockViewHelper flags.
 */
package warrant.cbbc;

import quote.QuoteItem;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.warrant.WarrantCbbcFragment;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.basefragments.BaseFragment;
import com.talrotia.library.mq.basefragments.LandActivity;

import java.util.List;

import app.quote2.QuoteData;

public class Level2Fragment extends BaseFragment {

    private int requestedOrientation;
    private OrientationEventListener orientationListener;
    private boolean landscape = false;

    @Override
    public void _refresh(List<QuoteItem> vos) {
        // Empty lists are dropped here, so the child only sees updates that carry at least one
        // item.
        if (vos.size() != 0) {
            if (childFM != null) {
                childFM._refresh(vos);
            }
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        // intentionally empty
    }

    @Override
    public void forceRefresh() {
        super.forceRefresh();
        if (childFM != null) {
            childFM.forceRefresh();
        }
    }

    protected void initViews() {
        ViewGroup title_ly = view.findViewById(R.id.title_ly);
        ImageView back = view.findViewById(R.id.back);
        refresh = view.findViewById(R.id.refresh);

        int iconSize = AuxiliaryUtil.titleIconSize;
        CommonUtils.reSizeView(back, iconSize, iconSize);
        CommonUtils.reSizeView(refresh, iconSize, iconSize);

        if (getActivity() != null) {
            requestedOrientation = getActivity().getRequestedOrientation();
            // 6 is ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, so only an activity requested
            // as sensor landscape counts as landscape here.
            landscape = (requestedOrientation == 6);
            title_ly.setVisibility(landscape ? View.GONE : View.VISIBLE);

            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                    // Leaving from landscape sets isLanguageSwitched, so the orientation listener
                    // will not relaunch the landscape screen until it sees a portrait reading,
                    // which clears the flag. isSplitMode is reset so the listener's guard lets
                    // readings through again.
                    StockViewHelper.isLanguageSwitched = landscape;
                    StockViewHelper.isSplitMode = false;
                }
            });

            // Created only when an activity is attached, so orientationListener may stay null and
            // every lifecycle method checks it first.
            orientationListener = new Level2OrientationListener(this, getActivity());
            if (orientationListener.canDetectOrientation()) {
                orientationListener.enable();
            }
        }

        refresh.setVisibility(ConfigurationUtils.isHkQuoteTypeSs() ? View.GONE : View.VISIBLE);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });

        WarrantCbbcFragment level2Fragment = new WarrantCbbcFragment();
        childFM = level2Fragment;
        level2Fragment.setVertical(!landscape);

        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }
        // When the fragment has arguments, this writes into its own Bundle, so the level2 flag is
        // also visible to anything else reading getArguments().
        args.putBoolean("level2", true);
        level2Fragment.setArguments(args);

        CommonUtils.switchFragment(this, com.qualevik.fidosdklib.R.id.content, childFM);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.com_talrotia_warrant_cbbc_base__level2_layout, container, false);
        initViews();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener is disabled and dropped only if it can detect orientation; otherwise it was
        // never enabled.
        if (orientationListener != null && orientationListener.canDetectOrientation()) {
            orientationListener.disable();
            orientationListener = null;
        }
        if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            WarrantCbbcFragment.clearBundle(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (orientationListener != null && orientationListener.canDetectOrientation()) {
            orientationListener.disable();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (orientationListener != null && orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }
    }

    public void startLandAct() {
        Intent intent = new Intent(AuxiliaryUtil.getCurActivity(), LandActivity.class);
        // Passes 53, whereas WarrantBaseFragment passes 52 for the same LandActivity.
        intent.putExtra("activity_type", 53);
        AuxiliaryUtil.getCurActivity().startActivity(intent);
    }
}
