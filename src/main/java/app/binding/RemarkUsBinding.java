/*
 * Binds layout_talrotia_remark_us. inflate creates the tree, adds it to parent if asked, and
 * passes it to bind. bind finds tv_remark and then tv_time, and either builds the binding or
 * throws naming the first id not found. There is no getRoot, so the root is reached through the
 * public rootView field.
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
 * Binding for layout_talrotia_remark_us, a LinearLayout root holding a remark text and a time text.
 */
public final class RemarkUsBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView tvRemark;

  @NonNull
  public final AppCompatTextView tvTime;

  public RemarkUsBinding(@NonNull LinearLayout rootView, @NonNull AppCompatTextView tvRemark,
      @NonNull AppCompatTextView tvTime) {
    this.rootView = rootView;
    this.tvRemark = tvRemark;
    this.tvTime = tvTime;
  }

  @NonNull
  public static RemarkUsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_talrotia_remark_us, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RemarkUsBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.tv_remark;
      AppCompatTextView tvRemark = ViewBindings.findChildViewById(rootView, id);
      if (tvRemark == null) {
        break missingId;
      }

      // Checked second, so if both views are missing, the message names tv_remark, not tv_time.
      id = R.id.tv_time;
      AppCompatTextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout, even though both children
      // were found.
      return new RemarkUsBinding((LinearLayout) rootView, tvRemark, tvTime);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
