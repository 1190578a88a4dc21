/*
 * Binds an image view and a text view under a ConstraintLayout root from
 * item_connection_route_select_popup. inflate produces the view tree and passes it to bind. bind
 * resolves check_box, then text_view, and returns a binding only when both exist; otherwise it
 * throws, naming the first absent id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.dorravio.android.talrotia.R;

public final class ItemConnectionRouteSelectPopupBinding {

    /** Top level root view */
    private final ConstraintLayout root;

    /**
     * Typed as AppCompatImageView despite its name, so it carries no checked state of its own. The
     * lookup needs an image view with id check_box.
     */
    public final AppCompatImageView checkBox;

    public final AppCompatTextView textView;

    private ItemConnectionRouteSelectPopupBinding(
            ConstraintLayout rootGroup,
            AppCompatImageView checkBox,
            AppCompatTextView textView
    ) {
        this.root = rootGroup;
        this.checkBox = checkBox;
        this.textView = textView;
    }

    @NonNull
    public static ItemConnectionRouteSelectPopupBinding bind(
            @NonNull View rootView
    ) {

        int id;
        missingId:
        {

            // check_box is resolved first, so if both ids are missing the error names check_box.
            id = R.id.check_box;
            AppCompatImageView checkBox = ViewBindings.findChildViewById(rootView, id);
            if (checkBox == null) {
                break missingId;
            }

            id = R.id.text_view;
            AppCompatTextView textView = ViewBindings.findChildViewById(rootView, id);
            if (textView == null) {
                break missingId;
            }

            return new ItemConnectionRouteSelectPopupBinding((ConstraintLayout) rootView, checkBox, textView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ItemConnectionRouteSelectPopupBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {

        View view = inflater.inflate(R.layout.item_connection_route_select_popup, root, false);
        // With attachToRoot true, a null root throws here. The view is attached before bind runs,
        // so a bind failure leaves it in root.
        if (attachToRoot) {
            root.addView(view);
        }
        return ItemConnectionRouteSelectPopupBinding.bind(view);
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

}
