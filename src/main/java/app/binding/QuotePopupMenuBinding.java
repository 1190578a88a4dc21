/*
 * Wraps a layout whose root is itself a RecyclerView, so bind() makes no child lookups and only
 * null-checks and casts the root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dorravio.android.talrotia.R;

public final class QuotePopupMenuBinding {
  private final RecyclerView rootView;

  private QuotePopupMenuBinding(RecyclerView rootView) {
    this.rootView = rootView;
  }

  public RecyclerView getRoot() {
    return rootView;
  }

  public static QuotePopupMenuBinding inflate(LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout_ attributes are not applied and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  public static QuotePopupMenuBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.popup_quote_popup_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static QuotePopupMenuBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a RecyclerView throws ClassCastException here.
    return new QuotePopupMenuBinding((RecyclerView) rootView);
  }
}
