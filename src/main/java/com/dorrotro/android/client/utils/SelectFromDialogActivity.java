/*
 * Shows a titled list of strings from the intent extras and reports one int through
 * ActivityInOutParams.setResultAsync before finishing. The value is the zero-based index of the
 * tapped row, -1 for back or for leaving after the window was attached, or -2 when the intent has
 * no extras. A true KEY_SHOW_WHEN_LOCKED extra also calls ShowWhenLocked.enable.
 */
package com.dorrotro.android.client.utils;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.FragmentActivity;

import app.ui.binding.SelectFromDialogBinding;

import java.util.ArrayList;
import java.util.List;

public class SelectFromDialogActivity extends FragmentActivity {
    private boolean attachedToWindow = false;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.i("SelectFromDialogActivity", "onAttachedToWindow");
        // Set once the window exists. onPause checks this flag, so a pause before that point
        // leaves the dialog open.
        attachedToWindow = true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.i("SelectFromDialogActivity", "onConfigurationChanged called");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.v("SelectFromDialogActivity", "onCreate");

        if (getIntent().getBooleanExtra("KEY_SHOW_WHEN_LOCKED", false)) {
            ShowWhenLocked.enable(this);
        }

        // Window features must be requested before setContentView, so this call has to come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        SelectFromDialogBinding dialogBinding = SelectFromDialogBinding.inflate(getLayoutInflater());
        setContentView(dialogBinding.getRoot());

        new ViewWrapper(dialogBinding.getRoot()).onShow();

        // Called before the extras check, so even the -2 path goes through it.
        ActivityInOutParams.onActivityCreateAsync(this);
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            ActivityInOutParams.setResultAsync(this, -2);
            finish();
            return;
        }

        final ArrayList<String> items = extras.getStringArrayList("DIALOGLIST");
        Logger.v("SelectFromDialogActivity", "items: " + items);
        // A missing list, or one with fewer than two entries, is rejected with an exception rather
        // than a result.
        if (items == null || items.size() < 2) {
            throw new IllegalStateException("DIALOGLIST is not set");
        }

        final String title = extras.getString("DIALOGTITLEID");
        Logger.v("SelectFromDialogActivity", "title: " + title);
        // A missing or empty title is rejected the same way.
        if (title == null || title.isEmpty()) {
            throw new IllegalStateException("DIALOGTITLEID is not set");
        }

        dialogBinding.dialogHeaderText.setText(title);

        final Activity act = this;

        final ListAdapter adapter = new ListAdapter(this, com.dorravio.android.talrotia.R.layout.nnl_select_from_dialog_list_item, items);
        dialogBinding.dialogListView.setAdapter(adapter);
        // position is the zero-based row index and maps straight to its entry in items, so tapping
        // the second row reports 1.
        dialogBinding.dialogListView.setOnItemClickListener((parent, view, position, id) -> {
            ActivityInOutParams.setResultAsync(act, position);
            finish();
        });

        OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                Logger.i("SelectFromDialogActivity", "onBackPressed called");
                ActivityInOutParams.setResultAsync(act, -1);
                finish();
            }
        };
        // Tied to this activity's lifecycle, so the callback is removed when the activity is
        // destroyed.
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
    }

    @Override
    protected void onPause() {
        Logger.i("SelectFromDialogActivity", "onPause called");
        super.onPause();
        if (attachedToWindow) {
            // Leaving the dialog once it has been shown counts as cancellation
            ActivityInOutParams.setResultAsync(this, -1);
            finish();
        }
    }

    /**
     * Renders each string into either a recycled row or a newly inflated row of the given layout.
     */
    private static class ListAdapter extends ArrayAdapter<String> {
        private final Activity context;
        private final int layoutResId;
        private final List items;

        public ListAdapter(Activity context, int layoutResId, List<String> items) {
            super(context, layoutResId, items);
            this.context = context;
            this.layoutResId = layoutResId;
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows handed back for reuse are already inflated and wrapped, so ViewWrapper runs
            // only on new ones.
            if(convertView==null) {
                LayoutInflater inflater=context.getLayoutInflater();
                convertView= inflater.inflate(layoutResId, parent, false);

                new ViewWrapper(convertView).onShow();
            }
            // The root of the row layout must itself be a TextView, or this cast fails.
            TextView textView = (TextView) convertView;
            textView.setText((String)items.get(position));
            return convertView;
        }
    }
}
