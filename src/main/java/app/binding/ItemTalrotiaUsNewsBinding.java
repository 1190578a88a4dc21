/*
 * Binds the views of one row under a ConstraintLayout root: a dotted divider, arrow and node
 * icons, name, time and detail text, a layout barrier and a placeholder. inflate builds the tree,
 * and bind resolves eight ids in a fixed order. It either throws with the first missing resource
 * name or returns an object that just holds the references. No getRoot accessor is declared, so a
 * caller that needs the root keeps the view it inflated or passed to bind.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.news.us.view.DottedLineDividerView;

/**
 * Views of item_talrotia_us_news. barrier is a ConstraintLayout helper and placeholder is a plain
 * View, yet both are required. Removing either from the layout makes bind throw. Only bind creates
 * instances, so no field is null.
 */
public final class ItemTalrotiaUsNewsBinding {

    /** Top level root view */
    private final ConstraintLayout root;

    /**
     * Barrier is a View subclass through ConstraintHelper, so findChildViewById returns it like
     * any other child.
     */
    public final Barrier barrier;

    /**
     * The layout must declare DottedLineDividerView or a subclass under divider; otherwise the
     * typed assignment in bind throws ClassCastException.
     */
    public final DottedLineDividerView divider;

    public final AppCompatImageView ivArrow;

    public final AppCompatImageView ivNode;

    public final View placeholder;

    public final AppCompatTextView tvDetails;

    public final AppCompatTextView tvName;

    public final AppCompatTextView tvTime;

    /**
     * Private. The nine arguments must line up with the call at the end of bind, and the five
     * image and text views share types, so a swap would still compile.
     */
    private ItemTalrotiaUsNewsBinding(
            ConstraintLayout rootGroup,
            Barrier barrier,
            DottedLineDividerView divider,
            AppCompatImageView ivArrow,
            AppCompatImageView ivNode,
            View placeholder,
            AppCompatTextView tvDetails,
            AppCompatTextView tvName,
            AppCompatTextView tvTime
    ) {
        this.root = rootGroup;
        this.barrier = barrier;
        this.divider = divider;
        this.ivArrow = ivArrow;
        this.ivNode = ivNode;
        this.placeholder = placeholder;
        this.tvDetails = tvDetails;
        this.tvName = tvName;
        this.tvTime = tvTime;
    }

    @NonNull
    public static ItemTalrotiaUsNewsBinding bind(
            @NonNull View rootView
    ) {

        // Holds the id being searched. For example, if barrier through placeholder are found but
        // tv_details is not, the message names tv_details.
        int id;
        missingId:
        {

            id = R.id.barrier;
            Barrier barrier = ViewBindings.findChildViewById(rootView, id);
            if (barrier == null) {
                break missingId;
            }

            id = R.id.divider;
            DottedLineDividerView divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            id = R.id.iv_arrow;
            AppCompatImageView ivArrow = ViewBindings.findChildViewById(rootView, id);
            if (ivArrow == null) {
                break missingId;
            }

            id = R.id.iv_node;
            AppCompatImageView ivNode = ViewBindings.findChildViewById(rootView, id);
            if (ivNode == null) {
                break missingId;
            }

            id = R.id.placeholder;
            View placeholder = ViewBindings.findChildViewById(rootView, id);
            if (placeholder == null) {
                break missingId;
            }

            id = R.id.tv_details;
            AppCompatTextView tvDetails = ViewBindings.findChildViewById(rootView, id);
            if (tvDetails == null) {
                break missingId;
            }

            id = R.id.tv_name;
            AppCompatTextView tvName = ViewBindings.findChildViewById(rootView, id);
            if (tvName == null) {
                break missingId;
            }

            // tv_time is shared with the remark layouts' bindings. The lookup is scoped to this
            // rootView, so only the row's own time view is bound.
            id = R.id.tv_time;
            AppCompatTextView tvTime = ViewBindings.findChildViewById(rootView, id);
            if (tvTime == null) {
                break missingId;
            }

            // This line is reached only after all eight lookups succeed; a root that is not a
            // ConstraintLayout throws ClassCastException here.
            return new ItemTalrotiaUsNewsBinding((ConstraintLayout) rootView, barrier, divider, ivArrow, ivNode, placeholder, tvDetails, tvName, tvTime);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ItemTalrotiaUsNewsBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {

        View view = inflater.inflate(R.layout.item_talrotia_us_news, root, false);
        if (attachToRoot) {
            root.addView(view);
        }
        return ItemTalrotiaUsNewsBinding.bind(view);
    }

}
