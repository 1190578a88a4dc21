/*
 * Binds a remark line and a time line under a LinearLayout root from
 * layout_talrotia_remark_double. inflate creates the tree and passes it to bind, which checks
 * tv_remark, then tv_time, and throws naming the first one absent. No getRoot is declared, so the
 * root is reachable only through the view the caller inflated or supplied.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBindings;

import com.dorravio.android.talrotia.R;

/**
 * Views of layout_talrotia_remark_double. Only bind creates instances, so tvRemark and tvTime are
 * never null.
 */
public final class LayoutTalrotiaRemarkDoubleBinding {

    /** Top level root view */
    private final LinearLayout root;

    public final AppCompatTextView tvRemark;

    public final AppCompatTextView tvTime;

    private LayoutTalrotiaRemarkDoubleBinding(
            LinearLayout rootGroup,
            AppCompatTextView tvRemark,
            AppCompatTextView tvTime
    ) {
        this.root = rootGroup;
        this.tvRemark = tvRemark;
        this.tvTime = tvTime;
    }

    @NonNull
    public static LayoutTalrotiaRemarkDoubleBinding bind(
            @NonNull View rootView
    ) {

        int id;
        missingId:
        {

            id = R.id.tv_remark;
            AppCompatTextView tvRemark = ViewBindings.findChildViewById(rootView, id);
            if (tvRemark == null) {
                break missingId;
            }

            // If tv_remark is found but tv_time is not, id still holds tv_time when the block
            // breaks, and the message names it.
            id = R.id.tv_time;
            AppCompatTextView tvTime = ViewBindings.findChildViewById(rootView, id);
            if (tvTime == null) {
                break missingId;
            }

            // The LinearLayout cast runs after both lookups, so a wrong root type surfaces as
            // ClassCastException, not as a missing view.
            return new LayoutTalrotiaRemarkDoubleBinding((LinearLayout) rootView, tvRemark, tvTime);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static LayoutTalrotiaRemarkDoubleBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {

        View view = inflater.inflate(R.layout.layout_talrotia_remark_double, root, false);
        if (attachToRoot) {
            root.addView(view);
        }
        return LayoutTalrotiaRemarkDoubleBinding.bind(view);
    }

}
