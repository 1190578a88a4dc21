/*
 * inflate creates the tree for com_talrotia_setting_statement and hands it to bind, which needs
 * only setting_statement_tv1 to be present and returns a holder exposing that view and the root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBindings;

import com.dorravio.android.talrotia.R;

/**
 * Binding for com_talrotia_setting_statement, a ScrollView root holding one text view.
 */
public final class SettingStatementBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final AppCompatTextView settingStatementTv1;

  private SettingStatementBinding(@NonNull ScrollView rootView,
      @NonNull AppCompatTextView settingStatementTv1) {
    this.rootView = rootView;
    this.settingStatementTv1 = settingStatementTv1;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingStatementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached by the inflater, so the returned view is the ScrollView that bind casts; when
    // attachToParent is true, addView below puts it in parent.
    View root = inflater.inflate(R.layout.com_talrotia_setting_statement, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingStatementBinding bind(@NonNull View rootView) {
    int id;
    // With a single lookup, the exception path can only ever name setting_statement_tv1.
    missingId: {
      id = R.id.setting_statement_tv1;
      AppCompatTextView settingStatementTv1 = ViewBindings.findChildViewById(rootView, id);
      if (settingStatementTv1 == null) {
        break missingId;
      }

      // A root that is not a ScrollView fails here with ClassCastException.
      return new SettingStatementBinding((ScrollView) rootView, settingStatementTv1);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
