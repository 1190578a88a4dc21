/*
 * Binds one menu row layout, rooted in a ConstraintLayout, to its title and value text views.
 * inflate builds the row and passes the root to bind. bind requires both children and throws with
 * the missing child's resource name if either is absent.
 */
package app.chart.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import app.privotro.LayoutRes;
import app.privotro.ViewIdRes;

public final class ChartTiMenuItemBinding {
    @NonNull
    private final ConstraintLayout root;

    @NonNull
    public final AppCompatTextView tvTitle;

    @NonNull
    public final AppCompatTextView tvValue;

    private ChartTiMenuItemBinding(@NonNull ConstraintLayout root,
                                   @NonNull AppCompatTextView tvTitle, @NonNull AppCompatTextView tvValue) {
        this.root = root;
        this.tvTitle = tvTitle;
        this.tvValue = tvValue;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static ChartTiMenuItemBinding inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutRes.layout_chart_ti_configuration_main_menu_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ChartTiMenuItemBinding bind(@NonNull View rootView) {
        int id;
        // tv_title is checked before tv_value, so when both are missing the message names the
        // title.
        missingId: {
            id = ViewIdRes.tv_title;
            AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            id = ViewIdRes.tv_value;
            AppCompatTextView tvValue = ViewBindings.findChildViewById(rootView, id);
            if (tvValue == null) {
                break missingId;
            }

            // The root is cast rather than found, so it must be a ConstraintLayout or a
            // ClassCastException follows.
            return new ChartTiMenuItemBinding((ConstraintLayout) rootView, tvTitle, tvValue);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
