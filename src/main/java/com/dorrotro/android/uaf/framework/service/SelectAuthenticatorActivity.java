/*
 * Lists authenticator groups so the user can pick one, and reports the outcome through
 * ActivityInOutParams.setResultAsync before finishing. The groups come from
 * ActivityInOutParams.getIncomingData after onActivityCreateAsync, and each becomes a Choice row
 * shown by ArrayAdapterItem. A tap reports the row position, and a long press shows the full text
 * in a dialog. Cancel and back report -1. A missing bundle, or a pause after the window was
 * attached, reports -2. The inactivity timeout reports -3.
 */
package com.dorrotro.android.uaf.framework.service;

import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentActivity;

import com.dorrotro.android.client.asm.api.uaf.json.AuthenticatorInfo;
import com.dorrotro.android.client.utils.ActivityInOutParams;
import com.dorrotro.android.client.utils.AppSDKConfig;
import com.dorrotro.android.client.utils.ITimeoutListener;
import com.dorrotro.android.client.utils.InactivityTimer;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.client.utils.ShowWhenLocked;
import com.dorrotro.android.client.utils.ViewWrapper;

import databinding.MessageDialogBinding;
import databinding.SelectAuthenticatorBinding;
import res.Id;
import res.Layout;
import res.Style;

import java.util.ArrayList;
import java.util.List;

public class SelectAuthenticatorActivity extends FragmentActivity implements ITimeoutListener {

    /**
     * Boolean intent extra. When it is true, onCreate calls ShowWhenLocked.enable on this
     * activity.
     */
    public static final String KEY_SHOW_WHEN_LOCKED = "KEY_SHOW_WHEN_LOCKED";
    private static final String TAG = "SelectAuthenticatorActivity";
    /**
     * List of choices offered to the user.
     */
    public final ArrayList<Choice> choices = new ArrayList<>();
    public ArrayAdapterItem adapter;
    public InactivityTimer inactivityTimer;
    /**
     * Set once the window is attached. onPause ends the selection only after this, so a pause
     * during startup does not finish the activity.
     */
    public boolean attachedToWindow = false;

    /**
     * Pads the view by the system bar insets on every side and returns the insets unchanged, so
     * content laid out without limits is not drawn under the bars.
     */
    private static WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat insets) {
        view.setPadding(insets.getInsets(WindowInsetsCompat.Type.systemBars()).left, // Left insets
                insets.getInsets(WindowInsetsCompat.Type.systemBars()).top,   // Top insets
                insets.getInsets(WindowInsetsCompat.Type.systemBars()).right,  // Right insets
                insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom);

        return insets;
    }

    /**
     * The position indexes choices, and it matches the group's index in the incoming list because
     * one Choice is added per group, in order.
     */
    private void onChoiceClick(AdapterView parent, View item,
                               int position, long id) {
        ActivityInOutParams.setResultAsync(this, position);
        finish();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.i(TAG, "onAttachedToWindow");
        attachedToWindow = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.v(TAG, "onCreate");

        PackageManager packageManager = getApplicationContext().getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(getApplicationContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
        // Applies only when the app targets API 35 or later and the device also runs it. The
        // window is then laid out without limits, and the decor view is padded by the system bar
        // insets instead.
        if (applicationInfo.targetSdkVersion >= Build.VERSION_CODES.VANILLA_ICE_CREAM && Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            final Window window = getWindow();

            final WindowManager.LayoutParams params = window.getAttributes();
            params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

            window.setAttributes(params);

            ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(),
                    (view, insets) -> {
                        return applyWindowInsets(view, insets);
                    }
            );
        }

        // The timeout comes from AppSDKConfig. The timer is started in onResume and stopped in
        // onPause.
        inactivityTimer = new InactivityTimer(this, AppSDKConfig.getInstance(this).get(AppSDKConfig.Key.inactivityTimeout).getAsInt());

        boolean showWhenLocked = getIntent().getBooleanExtra(KEY_SHOW_WHEN_LOCKED, false);
        if (showWhenLocked) {
            ShowWhenLocked.enable(this);
        }

        // Get UI view
        SelectAuthenticatorBinding binding = SelectAuthenticatorBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        ViewWrapper wrapper = new ViewWrapper(binding.getRoot());
        wrapper.onShow();

        // Without extras there is no incoming data to read, so the activity reports -2 and stops
        // before calling onActivityCreateAsync.
        if (getIntent().getExtras() == null) {
            Logger.e(TAG, "Unexpected empty bundle.");
            ActivityInOutParams.setResultAsync(this, -2);
            finish();
            return;
        }

        ActivityInOutParams.onActivityCreateAsync(this);
        // Each element is one group of authenticators and becomes one row.
        @SuppressWarnings("unchecked") ArrayList<List<AuthenticatorInfo>> authenticatorsList = (ArrayList<List<AuthenticatorInfo>>) ActivityInOutParams.getIncomingData(this);

        for (List<AuthenticatorInfo> authenticators : authenticatorsList) {
            // Titles, and likewise descriptions, are joined with newlines in group order, so
            // titles "Face" and "PIN" give "Face\nPIN". The icon comes from the first
            // authenticator, so each group must be non-empty.
            StringBuilder szTitles = new StringBuilder();
            for (AuthenticatorInfo auth : authenticators) {
                if (!(szTitles.length() == 0))
                    szTitles.append("\n");
                szTitles.append(auth.title);
            }
            StringBuilder szDescription = new StringBuilder();
            for (AuthenticatorInfo auth : authenticators) {
                if (!(szDescription.length() == 0))
                    szDescription.append("\n");
                szDescription.append(auth.description);
            }

            choices.add(
                    new Choice(
                            szTitles.toString(),
                            szDescription.toString(),
                            authenticators.get(0).icon
                    )
            );
        }

        adapter = new ArrayAdapterItem(
                this, Layout.nnl_mfac_uaf_authenticator_row,
                choices);

        binding.cancelButton.setOnClickListener(this::onCancelClick);

        binding.authenticatorList.setAdapter(adapter);
        binding.authenticatorList.setOnItemClickListener((parent, view, position, id) -> {
            onChoiceClick(parent, view, position, id);
        });
        binding.authenticatorList.setOnItemLongClickListener((parent, view, position, id) -> {
            // Returning true from showDetailDialog consumes the long press, so the item click does
            // not also fire.
            return showDetailDialog(parent, view, position, id);
        });

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                Logger.v(TAG, "onBackPressed");
                ActivityInOutParams.setResultAsync(SelectAuthenticatorActivity.this, -1);
                finish();
            }
        });

    }

    @Override
    public void onPause() {
        // Leaving the screen after it was shown cancels the selection with -2 rather than waiting.
        // The timer is stopped either way, and onResume restarts it.
        Logger.i(TAG, "onPause");
        super.onPause();
        inactivityTimer.stop();
        if (attachedToWindow) {
            ActivityInOutParams.setResultAsync(this, -2);
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        inactivityTimer.start();
    }

    @Override
    public void onTimeOut() {
        ActivityInOutParams.setResultAsync(this, -3);
        finish();
    }

    public final boolean showDetailDialog(AdapterView parent, View view, int position, long id) {
        // %n inserts the platform line separator, so the dialog shows "[title]" on one line and
        // the description below it.
        String message = String.format("[%1$s]%n%2$s", choices.get(position).getTitle(), choices.get(position).getDescription());

        MessageDialogBinding dialogLayout = MessageDialogBinding.inflate(getLayoutInflater());
        ViewWrapper wrapper = new ViewWrapper(dialogLayout.getRoot());
        wrapper.onShow();

        Dialog dlgAlert = new Dialog(this, Style.NNLMessageDialogTheme);
        dlgAlert.setContentView(dialogLayout.getRoot());
        TextView textView = dlgAlert.findViewById(Id.tvMsg);
        textView.setText(message);
        // Touching outside the dialog dismisses only the dialog; the selection list stays open.
        dlgAlert.setCanceledOnTouchOutside(true);
        dlgAlert.show();

        return true;
    }

    public final void onCancelClick(View view) {
        ActivityInOutParams.setResultAsync(this, -1);
        finish();
    }

    /**
     * Display data for one row: the joined titles, the joined descriptions and the first
     * authenticator's icon.
     */
    public static class Choice {
        final String mTitle;
        final String mDescription;
        final String mIcon;

        public Choice(String title, String description, String icon) {
            mTitle = title;
            mDescription = description;
            mIcon = icon;
        }

        public String getDescription() {
            return mDescription;
        }

        public String getIcon() {
            return mIcon;
        }

        public String getTitle() {
            return mTitle;
        }
    }

}
