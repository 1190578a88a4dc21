/*
 * Binds a remark layout with a LinearLayout root and three text views (a forex remark, a remark
 * and a time) to typed final fields. inflate creates the tree and defers to bind, which resolves
 * each child in turn and throws on the first one missing. The class has no getRoot method, so the
 * root is reached only through the rootView field.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import androidx.viewbinding.ViewBindings;

import com.dorravio.android.talrotia.R;

/**
 * Typed access to R.layout.layout_talrotia_remark_forex; the root must be a LinearLayout. tv_remark
 * and tv_time share their ids with RemarkDoubleBinding but are looked up only under this layout's
 * root.
 */
public final class ForexRemarkBinding {

  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView tvForexRemark;

  @NonNull
  public final AppCompatTextView tvRemark;

  @NonNull
  public final AppCompatTextView tvTime;

  public ForexRemarkBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatTextView tvForexRemark, @NonNull AppCompatTextView tvRemark,
      @NonNull AppCompatTextView tvTime) {
    this.rootView = rootView;
    this.tvForexRemark = tvForexRemark;
    this.tvRemark = tvRemark;
    this.tvTime = tvTime;
  }

  @NonNull
  public static ForexRemarkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag makes the inflater return the inflated root itself; passing parent still
    // gives that root layout params from the parent, and the manual addView below does any
    // attaching.
    View root = inflater.inflate(R.layout.layout_talrotia_remark_forex, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ForexRemarkBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    // Example: if tv_forex_remark is present but tv_remark is not, id is left at R.id.tv_remark
    // and tv_time is never looked up.
    missingId: {
      id = R.id.tv_forex_remark;
      AppCompatTextView tvForexRemark = ViewBindings.findChildViewById(rootView, id);
      if (tvForexRemark == null) {
        break missingId;
      }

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

      return new ForexRemarkBinding((LinearLayout) rootView, tvForexRemark, tvRemark, tvTime);
    }
    // getResourceName turns the numeric id into its full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
