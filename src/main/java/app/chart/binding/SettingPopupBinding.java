/*
 * Binds the popup frame layout, whose root is a CardView holding a title, back, done and reset
 * controls, two dividers, a RecyclerView and a FrameLayout content area. inflate creates the tree
 * and hands its root to bind. bind looks up the required children in a fixed order and throws on
 * the first one that is missing. The private constructor therefore only ever receives non-null
 * views. Unlike the setting bindings, this one has no optional field.
 */
package app.chart.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.privotro.LayoutRes;
import app.privotro.ViewIdRes;
import androidx.viewbinding.ViewBindings;

public final class SettingPopupBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final AppCompatImageView btnBack;

  @NonNull
  public final AppCompatTextView btnDone;

  @NonNull
  public final AppCompatTextView btnReset;

  /**
   * Held as plain View, so bind does no cast and any view class with this ID is accepted.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final View divider2;

  @NonNull
  public final FrameLayout layoutContent;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * The same CardView as rootView; bind casts the root rather than searching for it.
   */
  @NonNull
  public final CardView container;

  @NonNull
  public final AppCompatTextView tvTitle;

  private SettingPopupBinding(@NonNull CardView rootView, @NonNull AppCompatImageView btnBack,
      @NonNull AppCompatTextView btnDone, @NonNull AppCompatTextView btnReset,
      @NonNull View divider, @NonNull View divider2, @NonNull FrameLayout layoutContent,
      @NonNull RecyclerView recyclerView, @NonNull CardView container,
      @NonNull AppCompatTextView tvTitle) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnDone = btnDone;
    this.btnReset = btnReset;
    this.divider = divider;
    this.divider2 = divider2;
    this.layoutContent = layoutContent;
    this.recyclerView = recyclerView;
    this.container = container;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach off still gives the root layout params from it. When
    // attachToParent is true, the parent must be non-null for addView.
    View root = inflater.inflate(LayoutRes.layout_chart_ti_configuration_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingPopupBinding bind(@NonNull View rootView) {
    // Each required lookup writes its ID here first, so after a break this is the ID that was not
    // found.
    int id;
    missingId: {
      id = ViewIdRes.btn_back;
      AppCompatImageView btnBack = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = ViewIdRes.btn_done;
      AppCompatTextView btnDone = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (btnDone == null) {
        break missingId;
      }

      id = ViewIdRes.btn_reset;
      AppCompatTextView btnReset = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (btnReset == null) {
        break missingId;
      }

      id = ViewIdRes.divider;
      // No cast is needed because findChildViewById already returns View; only the null check
      // applies.
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = ViewIdRes.divider2;
      View divider2 = ViewBindings.findChildViewById(rootView, id);
      if (divider2 == null) {
        break missingId;
      }

      id = ViewIdRes.layout_content;
      FrameLayout layoutContent = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutContent == null) {
        break missingId;
      }

      id = ViewIdRes.recycler_view;
      RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // A root that is not a CardView throws ClassCastException at this point, after the first
      // seven children have been found.
      CardView container = (CardView) rootView;

      id = ViewIdRes.tv_title;
      AppCompatTextView tvTitle = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new SettingPopupBinding((CardView) rootView, btnBack, btnDone, btnReset, divider,
          divider2, layoutContent, recyclerView, container, tvTitle);
    }
    // For example, if btn_back is found but btn_done is not, id equals ViewIdRes.btn_done here,
    // and getResourceName gives its name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
