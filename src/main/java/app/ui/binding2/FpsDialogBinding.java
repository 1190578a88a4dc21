/*
 * Holds typed references to the views of a fingerprint dialog layout, including a nested
 * FingerprintBinding for its included section. inflate creates the layout and then calls bind.
 * bind looks up each required child by id, fails on the first missing one with a
 * NullPointerException naming it, and otherwise returns the binding.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import app.res.LayoutIds;
import app.res.ViewIds;

public final class FpsDialogBinding {
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final LinearLayout buttonPanel;

  @NonNull
  public final Button fallbackButton;

  @NonNull
  public final FingerprintBinding includedFpsDialog;

  @NonNull
  public final Button okCancelButton;

  @NonNull
  public final LinearLayout rootLayout;

  public FpsDialogBinding(@NonNull LinearLayout root, @NonNull LinearLayout buttonPanel,
      @NonNull Button fallbackButton, @NonNull FingerprintBinding includedFpsDialog,
      @NonNull Button okCancelButton, @NonNull LinearLayout rootLayout) {
    this.root = root;
    this.buttonPanel = buttonPanel;
    this.fallbackButton = fallbackButton;
    this.includedFpsDialog = includedFpsDialog;
    this.okCancelButton = okCancelButton;
    this.rootLayout = rootLayout;
  }

  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static FpsDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the inflated view itself, while parent still
    // supplies layout parameters. The view is added to parent separately only when asked. With
    // attachToParent true, parent must not be null.
    View root = inflater.inflate(LayoutIds.nnl_asm_native_fps_dialog_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FpsDialogBinding bind(@NonNull View rootView) {
    // On a missing view, id holds its resource id for the error below.
    int id;
    // A failed lookup breaks out of this block to the error code after it, so later children are
    // not looked up.
    missingId: {
      LinearLayout buttonPanel = (LinearLayout) ViewBindings.findChildViewById(rootView, ViewIds.buttonPanel);
      if (buttonPanel == null) {
        id = ViewIds.buttonPanel;
        break missingId;
      }
      Button fallbackButton = (Button) ViewBindings.findChildViewById(rootView, ViewIds.fallback_button);
      if (fallbackButton == null) {
        id = ViewIds.fallback_button;
        break missingId;
      }
      // The included section is found as a plain View and handed to FingerprintBinding.bind. That
      // call throws its own NullPointerException naming a missing inner view, and it runs before
      // ok_cancel_button is checked.
      View includedFpsDialog = ViewBindings.findChildViewById(rootView, ViewIds.included_fps_dialog);
      if (includedFpsDialog == null) {
        id = ViewIds.included_fps_dialog;
        break missingId;
      }
      FingerprintBinding binding_includedFpsDialog = FingerprintBinding.bind(includedFpsDialog);
      Button okCancelButton = (Button) ViewBindings.findChildViewById(rootView, ViewIds.ok_cancel_button);
      if (okCancelButton == null) {
        id = ViewIds.ok_cancel_button;
        break missingId;
      }
      // root and rootLayout are both the cast rootView. A root that is not a LinearLayout throws
      // ClassCastException here, after every child has been found.
      LinearLayout rootLayout = (LinearLayout) rootView;

      return new FpsDialogBinding((LinearLayout) rootView, buttonPanel, fallbackButton,
          binding_includedFpsDialog, okCancelButton, rootLayout);
    }
    // The numeric id is turned into its resource name so the message names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
