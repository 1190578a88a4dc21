/*
 * Binds one text view inside a FrameLayout root from item_bs_tv_list. inflate creates the tree and
 * passes it to bind, which looks up text_view and throws with its resource name if it is absent.
 * getRoot returns the FrameLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBindings;

import com.dorravio.android.talrotia.R;

public final class ItemBsTvListBinding {

    /** Top level root view */
    private final FrameLayout root;

    public final AppCompatTextView textView;

    private ItemBsTvListBinding(
            FrameLayout rootGroup,
            AppCompatTextView textView
    ) {
        this.root = rootGroup;
        this.textView = textView;
    }

    @NonNull
    public static ItemBsTvListBinding bind(
            @NonNull View rootView
    ) {

        int id;
        missingId:
        {

            // text_view is also used by the route-select popup binding. Each bind searches only
            // its own rootView, so the shared id does not clash.
            id = R.id.text_view;
            AppCompatTextView textView = ViewBindings.findChildViewById(rootView, id);
            if (textView == null) {
                break missingId;
            }

            // The FrameLayout cast runs only after text_view is found, so a wrong root type shows
            // as ClassCastException.
            return new ItemBsTvListBinding((FrameLayout) rootView, textView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ItemBsTvListBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {

        View view = inflater.inflate(R.layout.item_bs_tv_list, root, false);
        if (attachToRoot) {
            root.addView(view);
        }
        return ItemBsTvListBinding.bind(view);
    }

    @NonNull
    public FrameLayout getRoot() {
        return root;
    }

}
