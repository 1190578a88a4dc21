/*
 * Binds one time-remark text view under a FrameLayout root from layout_talrotia_remark_single.
 * inflate creates the tree and passes it to bind, which throws with the resource name if
 * tv_time_remark is absent. No getRoot is declared.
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

/**
 * Views of layout_talrotia_remark_single. Only bind creates instances, so tvTimeRemark is never null.
 */
public final class LayoutTalrotiaRemarkSingleBinding {

    /** Top level root view */
    private final FrameLayout root;

    public final AppCompatTextView tvTimeRemark;

    private LayoutTalrotiaRemarkSingleBinding(
            FrameLayout rootGroup,
            AppCompatTextView tvTimeRemark
    ) {
        this.root = rootGroup;
        this.tvTimeRemark = tvTimeRemark;
    }

    @NonNull
    public static LayoutTalrotiaRemarkSingleBinding bind(
            @NonNull View rootView
    ) {

        int id;
        missingId:
        {

            // This is the sole lookup: if tv_time_remark is absent, id holds it and the message
            // names it.
            id = R.id.tv_time_remark;
            AppCompatTextView tvTimeRemark = ViewBindings.findChildViewById(rootView, id);
            if (tvTimeRemark == null) {
                break missingId;
            }

            return new LayoutTalrotiaRemarkSingleBinding((FrameLayout) rootView, tvTimeRemark);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static LayoutTalrotiaRemarkSingleBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {

        // root supplies layout params even when the view is not attached. Passing a null root with
        // attachToRoot false inflates without parent params.
        View view = inflater.inflate(R.layout.layout_talrotia_remark_single, root, false);
        if (attachToRoot) {
            root.addView(view);
        }
        return LayoutTalrotiaRemarkSingleBinding.bind(view);
    }

}
