/*
 * Binds the layout_btn_phone_service layout, a ConstraintLayout with a phone icon and label, to a
 * typed holder. inflate loads the layout and calls bind. bind looks up ic_phone and then tv_phone,
 * and throws a NullPointerException naming the first one missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.dorravio.android.talrotia.R;

public final class PhoneServiceButtonBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView icPhone;

  @NonNull
  public final AppCompatTextView tvPhone;

  private PhoneServiceButtonBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView icPhone, @NonNull AppCompatTextView tvPhone) {
    this.rootView = rootView;
    this.icPhone = icPhone;
    this.tvPhone = tvPhone;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhoneServiceButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false so the call returns the layout's root, which bind casts to
    // ConstraintLayout. The addView below attaches it and needs parent to be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.layout_btn_phone_service, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhoneServiceButtonBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.ic_phone;
      AppCompatImageView icPhone = ViewBindings.findChildViewById(rootView, id);
      if (icPhone == null) {
        break missingId;
      }

      id = R.id.tv_phone;
      AppCompatTextView tvPhone = ViewBindings.findChildViewById(rootView, id);
      if (tvPhone == null) {
        break missingId;
      }

      return new PhoneServiceButtonBinding((ConstraintLayout) rootView, icPhone, tvPhone);
    }
    // Only the break path reaches this line. At that point id holds ic_phone or tv_phone,
    // whichever lookup first came back null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
