/*
 * Binds the main configuration layout, whose root is a CardView, to typed references for its done
 * and setting texts, a guideline, the main and sub RecyclerViews and the main and sub title texts.
 * inflate creates the view tree and passes its root to bind. bind finds each required child in
 * turn and builds the binding only when all seven exist; otherwise it throws, naming the first id
 * it could not find.
 */
package app.chart.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import app.privotro.LayoutRes;
import app.privotro.ViewIdRes;

public final class ChartTiMainBinding {
    @NonNull
    private final CardView root;

    @NonNull
    public final AppCompatTextView btnDone;

    @NonNull
    public final AppCompatTextView btnSetting;

    @NonNull
    public final Guideline guideline;

    @NonNull
    public final RecyclerView recyclerViewMainTi;

    @NonNull
    public final RecyclerView recyclerViewSubTi;

    @NonNull
    public final AppCompatTextView tvMain;

    @NonNull
    public final AppCompatTextView tvSub;

    private ChartTiMainBinding(@NonNull CardView root, @NonNull AppCompatTextView btnDone,
            @NonNull AppCompatTextView btnSetting, @NonNull Guideline guideline,
            @NonNull RecyclerView recyclerViewMainTi, @NonNull RecyclerView recyclerViewSubTi,
            @NonNull AppCompatTextView tvMain, @NonNull AppCompatTextView tvSub) {
        this.root = root;
        this.btnDone = btnDone;
        this.btnSetting = btnSetting;
        this.guideline = guideline;
        this.recyclerViewMainTi = recyclerViewMainTi;
        this.recyclerViewSubTi = recyclerViewSubTi;
        this.tvMain = tvMain;
        this.tvSub = tvSub;
    }

    @NonNull
    public CardView getRoot() {
        return root;
    }

    /**
     * The inflater is told not to attach, so it returns the layout root itself. The root is added
     * to parent only when attachToParent is true, and that case needs a non-null parent.
     */
    @NonNull
    public static ChartTiMainBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutRes.layout_chart_ti_configuration_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ChartTiMainBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup first stores its id, so a break leaves id naming the missing child for the
        // message below. The order of the checks decides which child is reported when several are
        // missing.
        missingId: {
            id = ViewIdRes.btn_done;
            AppCompatTextView btnDone = ViewBindings.findChildViewById(rootView, id);
            if (btnDone == null) {
                break missingId;
            }

            id = ViewIdRes.btn_setting;
            AppCompatTextView btnSetting = ViewBindings.findChildViewById(rootView, id);
            if (btnSetting == null) {
                break missingId;
            }

            id = ViewIdRes.guideline;
            Guideline guideline = ViewBindings.findChildViewById(rootView, id);
            if (guideline == null) {
                break missingId;
            }

            id = ViewIdRes.recycler_view_main_ti;
            RecyclerView recyclerViewMainTi = ViewBindings.findChildViewById(rootView, id);
            if (recyclerViewMainTi == null) {
                break missingId;
            }

            id = ViewIdRes.recycler_view_sub_ti;
            RecyclerView recyclerViewSubTi = ViewBindings.findChildViewById(rootView, id);
            if (recyclerViewSubTi == null) {
                break missingId;
            }

            id = ViewIdRes.tv_main;
            AppCompatTextView tvMain = ViewBindings.findChildViewById(rootView, id);
            if (tvMain == null) {
                break missingId;
            }

            id = ViewIdRes.tv_sub;
            AppCompatTextView tvSub = ViewBindings.findChildViewById(rootView, id);
            if (tvSub == null) {
                break missingId;
            }

            // The root is cast rather than looked up; a root that is not a CardView fails with
            // ClassCastException here, after all children were found.
            return new ChartTiMainBinding((CardView) rootView, btnDone, btnSetting, guideline,
                    recyclerViewMainTi, recyclerViewSubTi, tvMain, tvSub);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
