/*
 * Gives typed references to the bottom layout, linear progress indicator, retry text and version
 * text of the welcome layout, rooted in a ConstraintLayout. The parentless inflate forwards null
 * and false to the three-argument inflate, which inflates detached, attaches on request and hands
 * the root to bind. bind resolves layout_bottom, progress_bar, retry and version in turn and
 * throws naming the first id it cannot find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;

import com.dorravio.android.talrotia.R;
import com.google.android.material.progressindicator.LinearProgressIndicator;

public final class WelcomeBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout layoutBottom;

  @NonNull
  public final LinearProgressIndicator progressBar;

  @NonNull
  public final AppCompatTextView retry;

  @NonNull
  public final AppCompatTextView version;

  public WelcomeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout layoutBottom, @NonNull LinearProgressIndicator progressBar,
      @NonNull AppCompatTextView retry, @NonNull AppCompatTextView version) {
    this.rootView = rootView;
    this.layoutBottom = layoutBottom;
    this.progressBar = progressBar;
    this.retry = retry;
    this.version = version;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WelcomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WelcomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach so it returns the inflated root; attaching with addView
    // afterwards requires a non-null parent.
    View root = inflater.inflate(R.layout.welcome, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WelcomeBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its id.
    int id;
    missingId: {
      id = R.id.layout_bottom;
      ConstraintLayout layoutBottom = ViewBindings.findChildViewById(rootView, id);
      if (layoutBottom == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      // progress_bar must be a LinearProgressIndicator in this layout; a view of another class
      // under the same id throws ClassCastException on assignment.
      LinearProgressIndicator progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.retry;
      AppCompatTextView retry = ViewBindings.findChildViewById(rootView, id);
      if (retry == null) {
        break missingId;
      }

      id = R.id.version;
      AppCompatTextView version = ViewBindings.findChildViewById(rootView, id);
      if (version == null) {
        break missingId;
      }

      // Reached only after all four lookups are non-null; the cast assumes a ConstraintLayout
      // root.
      return new WelcomeBinding((ConstraintLayout) rootView, layoutBottom, progressBar, retry,
          version);
    }
    // If layout_bottom and progress_bar resolve but retry does not, version is skipped and retry's
    // resource name is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
