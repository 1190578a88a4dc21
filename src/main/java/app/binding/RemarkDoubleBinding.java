/*
 * Binds a remark layout to its remark and time text views. inflate creates the views and calls
 * bind, which finds tv_remark and then tv_time under the root and throws on the first one absent;
 * the root is exposed only as the rootView field.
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
 * Typed access to R.layout.layout_talrotia_remark_double; its root must be a LinearLayout containing
 * tv_remark and tv_time.
 */
public final class RemarkDoubleBinding {

  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView tvRemark;

  @NonNull
  public final AppCompatTextView tvTime;

  public RemarkDoubleBinding(@NonNull LinearLayout rootView, @NonNull AppCompatTextView tvRemark,
      @NonNull AppCompatTextView tvTime) {
    this.rootView = rootView;
    this.tvRemark = tvRemark;
    this.tvTime = tvTime;
  }

  @NonNull
  public static RemarkDoubleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself, so the returned view is the layout root that
    // bind expects; a true attachToParent with a null parent throws at addView.
    View root = inflater.inflate(R.layout.layout_talrotia_remark_double, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RemarkDoubleBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    // Example: a root holding tv_remark but not tv_time exits with id equal to R.id.tv_time, so
    // the exception names tv_time.
    missingId: {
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

      return new RemarkDoubleBinding((LinearLayout) rootView, tvRemark, tvTime);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
