/*
 * Binds three text views under a LinearLayout root from layout_talrotia_remark_forex. inflate
 * inflates the tree, optionally adds it to the parent, then calls bind. bind checks
 * tv_forex_remark, tv_remark and tv_time in that order and throws naming the first one absent. No
 * getRoot is declared.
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
 * Views of layout_talrotia_remark_forex: the remark and time fields of the double layout plus
 * tvForexRemark. Only bind creates instances, so none is null.
 */
public final class LayoutTalrotiaRemarkForexBinding {

    /** Top level root view */
    private final LinearLayout root;

    /**
     * Looked up first, so if the layout lacks tv_forex_remark, bind throws naming it even when
     * tv_remark and tv_time are present.
     */
    public final AppCompatTextView tvForexRemark;

    public final AppCompatTextView tvRemark;

    public final AppCompatTextView tvTime;

    private LayoutTalrotiaRemarkForexBinding(
            LinearLayout rootGroup,
            AppCompatTextView tvForexRemark,
            AppCompatTextView tvRemark,
            AppCompatTextView tvTime
    ) {
        this.root = rootGroup;
        this.tvForexRemark = tvForexRemark;
        this.tvRemark = tvRemark;
        this.tvTime = tvTime;
    }

    @NonNull
    public static LayoutTalrotiaRemarkForexBinding bind(
            @NonNull View rootView
    ) {

        int id;
        missingId:
        {

            id = R.id.tv_forex_remark;
            AppCompatTextView tvForexRemark = ViewBindings.findChildViewById(rootView, id);
            if (tvForexRemark == null) {
                break missingId;
            }

            // tv_remark and tv_time use the same ids as the double-remark layout. Each binding
            // resolves them only within its own root, so the two layouts never share views.
            id = R.id.tv_remark;
            AppCompatTextView tvRemark = ViewBindings.findChildViewById(rootView, id);
            if (tvRemark == null) {
                break missingId;
            }

            id = R.id.tv_time;
            AppCompatTextView tvTime = ViewBindings.findChildViewById(rootView, id);
            if (tvTime == null) {
                break missingId;
            }

            return new LayoutTalrotiaRemarkForexBinding((LinearLayout) rootView, tvForexRemark, tvRemark, tvTime);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static LayoutTalrotiaRemarkForexBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {

        View view = inflater.inflate(R.layout.layout_talrotia_remark_forex, root, false);
        if (attachToRoot) {
            // Needs a non-null root when attachToRoot is true. The view is attached before bind,
            // so a bind failure leaves it in root.
            root.addView(view);
        }
        return LayoutTalrotiaRemarkForexBinding.bind(view);
    }

}
