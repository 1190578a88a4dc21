/*
 * Shows one or two list pages under a tab strip, chosen by an integer type that newInstance stores
 * in the arguments and onCreate reads back. onCreateView inflates the layout and calls initViews,
 * which sets the title, wires the back and refresh buttons, builds the pager and, when the
 * activity is locked to portrait, starts an orientation listener. That listener can open a
 * landscape activity carrying the same type. The listener and the back button share state through
 * StockViewHelper's static isSplitMode and isLanguageSwitched flags. onPause and onResume toggle
 * the listener and, for type 10053 only, keep the selected tab in a static field.
 */
package app.quabetec;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.bs_data.BsQuabetecStockDataUtil;
import com.talrotia.library.android.adapter.MyFragmentPageAdapter;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.OrientationCheckUtil;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.basefragments.LandActivity;
import com.talrotia.library.mq.basefragments.TabbedSubMenuFragment;

import kotlin.Unit;

/**
 * Quabetec Securities
 */
public class QuabetecStockFragment extends TabbedSubMenuFragment {
    /**
     * Read from the "type" argument in onCreate and used for the tabs, the title and tab saving;
     * initScroll adds no page for any type other than 10051, 10052 and 10053.
     */
    private int type;
    /**
     * Found in initViews and hidden together with the tab strip for types 10051 and 10052, so it
     * must be looked up before initScroll runs.
     */
    private View divider;
    // selected tab position, kept across pause and resume
    private static int savedPosition = 0;
    /**
     * Created only when the activity requested portrait and stays null otherwise, which is why
     * every lifecycle method checks it before enabling or disabling it.
     */
    private OrientationEventListener orientationListener;
    /**
     * After initViews this holds the activity's requested orientation, which the back button
     * compares with ActivityInfo constants through getOrientation.
     */
    private int orientation = Configuration.ORIENTATION_PORTRAIT;

    /**
     * The shared stock data is loaded with the current activity before the fragment exists, and
     * that step is skipped when there is none; the type goes into the arguments bundle so that it
     * is restored when the fragment is re-created.
     */
    public static QuabetecStockFragment newInstance(int type) {
        FragmentActivity activity = AuxiliaryUtil.getCurActivity();

        if(null != activity){
            BsQuabetecStockDataUtil.initData(activity);
        }

        QuabetecStockFragment fragment = new QuabetecStockFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void forceRefresh() {
        // The base refresh runs first, then the child fragment, if one is set, is refreshed as
        // well.
        super.forceRefresh();

        if (childFM != null) {
            childFM.forceRefresh();
        }
    }

    @Override
    protected void initScroll(int adapterType) {
        // Type 10053 gets titled tabs over list pages 1 and 2; types 10051 and 10052 get a single
        // page, 0 or 3, with the tab strip and divider hidden, so both views must already be
        // found, as initViews does before initSubMenu.
        if (type == 10053) {
            tabTitles = CommonUtils.resources.getStringArray(R.array.com_talrotia_ashare_risk_array);
            subFragments.add(QuabetecListFragment.newInstance(1));
            subFragments.add(QuabetecListFragment.newInstance(2));
        } else if (type == 10051) {
            tabStrip.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            subFragments.add(QuabetecListFragment.newInstance(0));
        } else if (type == 10052){
            tabStrip.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            subFragments.add(QuabetecListFragment.newInstance(3));
        }
    }

    protected void initViews() {
        //title.
        ViewGroup title_layout = view.findViewById(R.id.title_ly);
        ImageView backImg = view.findViewById(R.id.back);
        TextView title = view.findViewById(com.qualevik.fidosdklib.R.id.title);

        // Types 10053 and 10052 have their own title strings, and every other type, 10051
        // included, gets the third one.
        if (type == 10053) {
            title.setText(R.string.quabetec_title_shsz);
        } else if(type == 10052){
            title.setText(R.string.quabetec_title_us);
        } else {
            title.setText(R.string.quabetec_title_hk);
        }

        refresh = view.findViewById(R.id.refresh);
        if (getActivity() != null) {
            orientation = getActivity().getRequestedOrientation();
            // The title bar is shown only when the activity is locked to portrait.
            title_layout.setVisibility(orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? View.VISIBLE : View.GONE);
            backImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                    // The activity is finished first; isLanguageSwitched is then set only if this
                    // fragment recorded sensor landscape, and isSplitMode is cleared so that a
                    // portrait listener may trigger again.
                    StockViewHelper.isLanguageSwitched = getOrientation(QuabetecStockFragment.this) == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                    StockViewHelper.isSplitMode = false;
                }
            });

            // In portrait the static savedPosition is reset so that a new screen starts on the
            // first tab, and the listener is enabled only if the device can report orientation.
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                savedPosition = 0;
                orientationListener = new AutoRotateListener(this, getActivity());
                if (orientationListener.canDetectOrientation()) {
                    orientationListener.enable();
                }
            }
        }

        refresh.setOnClickListener(clickListener);

        //sub menu.
        divider = view.findViewById(R.id.divider);
        tabStrip = view.findViewById(R.id.id_tab);
        viewPager = view.findViewById(R.id.viewpage);
        // The adapter and the page listener are in place before initSubMenu is called with the
        // type.
        pagerAdapter = new MyFragmentPageAdapter(this, getChildFragmentManager(), subFragments);

        viewPager.addOnPageChangeListener(pageChangeListener);
        initSubMenu(type);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("type");
        }

        if (getActivity() != null) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.com_talrotia_quabetec_ashare_layout, container, false);
        initViews();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Here the listener is released for good, whereas onPause and onResume only switch it off
        // and on.
        if (orientationListener != null && orientationListener.canDetectOrientation()) {
            orientationListener.disable();
            orientationListener = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (orientationListener != null) {
            orientationListener.disable();
        }
        // savedPosition is static, so the tab stored here is shared by every instance of this
        // fragment.
        if (type == 10053) {
            savedPosition = currentPage;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (orientationListener != null) {
            orientationListener.enable();
        }
        if (type == 10053) {
            // The tab is selected only when it differs: with 1 saved and page 0 shown, the strip
            // moves to tab 1.
            if (currentPage != savedPosition) {
                tabStrip.setCurrentItem(savedPosition);
            }
        }
    }

    /**
     * Holds the fragment as an explicit field because a static nested class has no outer
     * reference.
     */
    private static class AutoRotateListener extends OrientationEventListener {
        private final QuabetecStockFragment fragment;

        AutoRotateListener(QuabetecStockFragment fragment, Context context) {
            super(context);
            this.fragment = fragment;
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // Stays -1 when the setting is missing, so only an explicit 0 stops the check below.
            int screenStatus = -1;
            try {
                screenStatus = Settings.System.getInt(fragment.getActivity().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
            } catch (Settings.SettingNotFoundException ignored) {
                ignored.printStackTrace();
            }

            if (screenStatus == 0) { //屏幕旋转开关关闭,不允许切换
                return;
            }

            // Readings for which the device cannot tell its angle are skipped.
            if (orientation == ORIENTATION_UNKNOWN) {
                return;
            }
            // Acts only while the app is in the foreground and no landscape screen has been
            // started yet; the callback receives whether the reading calls for a switch.
            if (CommonUtils.getAppStatus().isAppOnForeground() && !StockViewHelper.isSplitMode) {
                OrientationCheckUtil.checkOrientation(orientation, needChange -> {
                    if (needChange) { //切换到横屏
                        // Unless the back button flagged isLanguageSwitched, split mode is marked,
                        // the landscape activity starts, and the listener disables itself so the
                        // same turn cannot launch it twice; onResume enables it again.
                        if (!StockViewHelper.isLanguageSwitched) {
                            StockViewHelper.isSplitMode = true;
                            fragment.startLandAct();
                            disable();
                        }
                    } else { //切换回竖屏
                        // Back in portrait, both flags are cleared so the next turn to landscape
                        // can launch again.
                        StockViewHelper.isSplitMode = false;
                        if (StockViewHelper.isLanguageSwitched) {
                            StockViewHelper.isLanguageSwitched = false;
                        }
                    }
                    return Unit.INSTANCE;
                });
            }
        }
    }

    /**
     * Static accessor that the anonymous back-button listener uses to read the recorded
     * orientation.
     */
    static int getOrientation(QuabetecStockFragment fragment) {
        return fragment.orientation;
    }

    public void startLandAct() {
        // The intent is built and started from AuxiliaryUtil's current activity, not from
        // getActivity, and carries the type under "activity_type".
        Intent intent = new Intent(AuxiliaryUtil.getCurActivity(), LandActivity.class);
        intent.putExtra("activity_type", type);
        AuxiliaryUtil.getCurActivity().startActivity(intent);
    }
}
