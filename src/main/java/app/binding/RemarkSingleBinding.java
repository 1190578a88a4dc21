/*
 * Binds layout_talrotia_remark_single, a FrameLayout root with one text view. inflate creates the
 * tree and can attach it, and bind finds the single child or throws naming its id. There is no
 * getRoot, so callers reach the root through the rootView field.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBindings;

import com.dorravio.android.talrotia.R;

/**
 * Binding for layout_talrotia_remark_single. Its root must be a FrameLayout for bind's cast to
 * succeed.
 */
public final class RemarkSingleBinding {
  @NonNull
  public final FrameLayout rootView;

  /**
   * Looked up in bind by R.id.tv_time_remark. The field name differs from the id.
   */
  @NonNull
  public final AppCompatTextView timeRemark;

  public RemarkSingleBinding(@NonNull FrameLayout rootView,
      @NonNull AppCompatTextView timeRemark) {
    this.rootView = rootView;
    this.timeRemark = timeRemark;
  }

  @NonNull
  public static RemarkSingleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_talrotia_remark_single, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RemarkSingleBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // With only one lookup, id always holds R.id.tv_time_remark whenever the block is left by
    // break.
    missingId: {
      id = R.id.tv_time_remark;
      AppCompatTextView timeRemark = ViewBindings.findChildViewById(rootView, id);
      if (timeRemark == null) {
        break missingId;
      }

      // Reached only when tv_time_remark was found. The root cast runs last.
      return new RemarkSingleBinding((FrameLayout) rootView, timeRemark);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
