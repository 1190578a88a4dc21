/*
 * Gives typed, final references to the four child views of the bs_tv_channel_main layout plus its
 * ConstraintLayout root. Every inflate call ends in bind, and bind can also be given a root that
 * was inflated elsewhere. bind looks up back, layout_title, progress_bar and recycler_view in that
 * order. It builds the binding only when all four are found, and otherwise throws naming the first
 * missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBindings;

import com.dorravio.android.talrotia.R;
import com.google.android.material.progressindicator.CircularProgressIndicator;

public final class BsTvChannelMainBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView back;

  @NonNull
  public final ConstraintLayout layoutTitle;

  @NonNull
  public final CircularProgressIndicator progressBar;

  @NonNull
  public final RecyclerView recyclerView;

  public BsTvChannelMainBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatImageView back,
      @NonNull ConstraintLayout layoutTitle, @NonNull CircularProgressIndicator progressBar,
      @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.back = back;
    this.layoutTitle = layoutTitle;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BsTvChannelMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false keeps the returned view as the layout's own root, which
    // bind needs; passing true here would return parent instead. A true attachToParent with a null
    // parent fails at addView.
    View root = inflater.inflate(R.layout.bs_tv_channel_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BsTvChannelMainBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its id.
    int id;
    missingId: {
      id = R.id.back;
      AppCompatImageView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.layout_title;
      ConstraintLayout layoutTitle = ViewBindings.findChildViewById(rootView, id);
      if (layoutTitle == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      CircularProgressIndicator progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout; any other root type throws
      // ClassCastException.
      return new BsTvChannelMainBinding((ConstraintLayout) rootView, back, layoutTitle, progressBar,
          recyclerView);
    }
    // id still holds the lookup that failed: if back and layout_title are found but progress_bar
    // is not, the message carries progress_bar's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
