/*
 * Binds a layout whose root is itself an AppCompatTextView, so no child lookup occurs, and root
 * and textView refer to that one view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.dorravio.android.talrotia.R;

public final class TabViewMergeTopBarBinding {
  @NonNull
  private final AppCompatTextView root;

  @NonNull
  public final AppCompatTextView textView;

  private TabViewMergeTopBarBinding(@NonNull AppCompatTextView root,
      @NonNull AppCompatTextView textView) {
    this.root = root;
    this.textView = textView;
  }

  @NonNull
  public static TabViewMergeTopBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that the text view itself, not parent, reaches bind.
    View root = inflater.inflate(R.layout.tab_view_merge_top_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TabViewMergeTopBarBinding bind(@NonNull View rootView) {
    // Without this check a null rootView would pass both casts, since casting null never throws,
    // and the binding would hold null in both fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A non-null root that is not an AppCompatTextView throws ClassCastException here.
    AppCompatTextView textView = (AppCompatTextView) rootView;

    return new TabViewMergeTopBarBinding((AppCompatTextView) rootView, textView);
  }
}
