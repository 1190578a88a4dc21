/*
 * Binds layout_quote_row and gives callers direct handles to its 29 child views. inflate builds
 * the tree and passes it to bind, which resolves every child by id in the order the fields are
 * declared: the headline views, ten field labels, nine values, three extra values, then the
 * pre/post block. The binding is constructed only if all 29 are found. The first lookup that
 * returns null ends the search with a NullPointerException naming that id. The root must be a
 * LinearLayout for the final cast.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import com.dorravio.android.talrotia.R;

/**
 * Typed handle for layout_quote_row: the quote figures row (price, change, field labels and values, the US pre/post block and the IPO remark).
 */
public final class QuoteRowBinding {
  /**
   * Returned by getRoot. It is the same view passed to bind, cast to LinearLayout, and it is the
   * view a caller adds to a container or has already attached.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvPrimaryValue;

  @NonNull
  public final ImageView ivArrow;

  @NonNull
  public final TextView tvCloseLabel;

  @NonNull
  public final TextView tvTradeStatus;

  @NonNull
  public final TextView tvRemarkIpo;

  /**
   * There are ten label fields and nine value fields, so a field's number alone does not pair each
   * label with a value of the same number.
   */
  @NonNull
  public final TextView tvFieldLabel1;

  @NonNull
  public final TextView tvFieldLabel2;

  @NonNull
  public final TextView tvFieldLabel3;

  @NonNull
  public final TextView tvFieldLabel4;

  @NonNull
  public final TextView tvFieldLabel5;

  @NonNull
  public final TextView tvFieldLabel6;

  @NonNull
  public final TextView tvFieldLabel7;

  @NonNull
  public final TextView tvFieldLabel8;

  @NonNull
  public final TextView tvFieldLabel9;

  @NonNull
  public final TextView tvFieldLabel10;

  /**
   * The values tvValue1 to tvValue9 are plain TextViews. Formatting the figures is left to whoever
   * sets their text.
   */
  @NonNull
  public final TextView tvValue1;

  @NonNull
  public final TextView tvValue2;

  @NonNull
  public final TextView tvValue3;

  @NonNull
  public final TextView tvValue4;

  @NonNull
  public final TextView tvValue5;

  @NonNull
  public final TextView tvValue6;

  @NonNull
  public final TextView tvValue7;

  @NonNull
  public final TextView tvValue8;

  @NonNull
  public final TextView tvValue9;

  /**
   * These three extra value views have no label fields of their own in this binding.
   */
  @NonNull
  public final TextView tvExtraValue1;

  @NonNull
  public final TextView tvExtraValue2;

  @NonNull
  public final TextView tvExtraValue3;

  /**
   * Held as a LinearLayout. The assignment in bind throws ClassCastException if the view with this
   * id is of another class.
   */
  @NonNull
  public final LinearLayout layoutUsPrePost;

  /**
   * Resolved from the root like every other view, so finding it does not depend on it sitting
   * inside layoutUsPrePost.
   */
  @NonNull
  public final ImageView ivUsPrePostArrow;

  /**
   * The parameters follow the field order, and the single call in bind passes the views by
   * position. Adding a view means updating both lists in step; otherwise two neighbouring TextView
   * arguments would silently swap fields.
   */
  private QuoteRowBinding(@NonNull LinearLayout rootView, @NonNull TextView tvPrimaryValue, @NonNull ImageView ivArrow, @NonNull TextView tvCloseLabel, @NonNull TextView tvTradeStatus, @NonNull TextView tvRemarkIpo, @NonNull TextView tvFieldLabel1, @NonNull TextView tvFieldLabel2, @NonNull TextView tvFieldLabel3, @NonNull TextView tvFieldLabel4, @NonNull TextView tvFieldLabel5, @NonNull TextView tvFieldLabel6, @NonNull TextView tvFieldLabel7, @NonNull TextView tvFieldLabel8, @NonNull TextView tvFieldLabel9, @NonNull TextView tvFieldLabel10, @NonNull TextView tvValue1, @NonNull TextView tvValue2, @NonNull TextView tvValue3, @NonNull TextView tvValue4, @NonNull TextView tvValue5, @NonNull TextView tvValue6, @NonNull TextView tvValue7, @NonNull TextView tvValue8, @NonNull TextView tvValue9, @NonNull TextView tvExtraValue1, @NonNull TextView tvExtraValue2, @NonNull TextView tvExtraValue3, @NonNull LinearLayout layoutUsPrePost, @NonNull ImageView ivUsPrePostArrow) {
    this.rootView = rootView;
    this.tvPrimaryValue = tvPrimaryValue;
    this.ivArrow = ivArrow;
    this.tvCloseLabel = tvCloseLabel;
    this.tvTradeStatus = tvTradeStatus;
    this.tvRemarkIpo = tvRemarkIpo;
    this.tvFieldLabel1 = tvFieldLabel1;
    this.tvFieldLabel2 = tvFieldLabel2;
    this.tvFieldLabel3 = tvFieldLabel3;
    this.tvFieldLabel4 = tvFieldLabel4;
    this.tvFieldLabel5 = tvFieldLabel5;
    this.tvFieldLabel6 = tvFieldLabel6;
    this.tvFieldLabel7 = tvFieldLabel7;
    this.tvFieldLabel8 = tvFieldLabel8;
    this.tvFieldLabel9 = tvFieldLabel9;
    this.tvFieldLabel10 = tvFieldLabel10;
    this.tvValue1 = tvValue1;
    this.tvValue2 = tvValue2;
    this.tvValue3 = tvValue3;
    this.tvValue4 = tvValue4;
    this.tvValue5 = tvValue5;
    this.tvValue6 = tvValue6;
    this.tvValue7 = tvValue7;
    this.tvValue8 = tvValue8;
    this.tvValue9 = tvValue9;
    this.tvExtraValue1 = tvExtraValue1;
    this.tvExtraValue2 = tvExtraValue2;
    this.tvExtraValue3 = tvExtraValue3;
    this.layoutUsPrePost = layoutUsPrePost;
    this.ivUsPrePostArrow = ivUsPrePostArrow;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static QuoteRowBinding inflate(@NonNull LayoutInflater inflater) {
    // The one-argument form inflates with no parent, so the root gets no layout params from a
    // container until it is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static QuoteRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root layout params that suit parent.
    // Attaching is a separate addView call, which needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_quote_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QuoteRowBinding bind(@NonNull View rootView) {
    // id is reassigned before each lookup so that after a break it still names the view that
    // failed. For example, a layout missing tv_value_9 passes 23 checks and breaks on the 24th,
    // reporting tv_value_9.
    int id;
    missingId: {
      id = R.id.tv_primary_value;
      // findChildViewById searches the views under rootView, not rootView itself, so the root
      // cannot stand in for any of these ids.
      TextView tvPrimaryValue = ViewBindings.findChildViewById(rootView, id);
      if (tvPrimaryValue == null) {
        break missingId;
      }

      id = R.id.iv_arrow;
      ImageView ivArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivArrow == null) {
        break missingId;
      }

      id = R.id.tv_close_label;
      TextView tvCloseLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvCloseLabel == null) {
        break missingId;
      }

      id = R.id.tv_trade_status;
      TextView tvTradeStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvTradeStatus == null) {
        break missingId;
      }

      id = R.id.tv_remark_ipo;
      TextView tvRemarkIpo = ViewBindings.findChildViewById(rootView, id);
      if (tvRemarkIpo == null) {
        break missingId;
      }

      // All ten label lookups come before any value lookup, so a missing label is reported even
      // when values are also missing.
      id = R.id.tv_field_label_1;
      TextView tvFieldLabel1 = ViewBindings.findChildViewById(rootView, id);
      if (tvFieldLabel1 == null) {
        break missingId;
      }

      id = R.id.tv_field_label_2;
      TextView tvFieldLabel2 = ViewBindings.findChildViewById(rootView, id);
      if (tvFieldLabel2 == null) {
        break missingId;
      }

      id = R.id.tv_field_label_3;
      TextView tvFieldLabel3 = ViewBindings.findChildViewById(rootView, id);
      if (tvFieldLabel3 == null) {
        break missingId;
      }

      id = R.id.tv_field_label_4;
      TextView tvFieldLabel4 = ViewBindings.findChildViewById(rootView, id);
      if (tvFieldLabel4 == null) {
        break missingId;
      }

      id = R.id.tv_field_label_5;
      TextView tvFieldLabel5 = ViewBindings.findChildViewById(rootView, id);
      if (tvFieldLabel5 == null) {
        break missingId;
      }

      id = R.id.tv_field_label_6;
      TextView tvFieldLabel6 = ViewBindings.findChildViewById(rootView, id);
      if (tvFieldLabel6 == null) {
        break missingId;
      }

      id = R.id.tv_field_label_7;
      TextView tvFieldLabel7 = ViewBindings.findChildViewById(rootView, id);
      if (tvFieldLabel7 == null) {
        break missingId;
      }

      id = R.id.tv_field_label_8;
      TextView tvFieldLabel8 = ViewBindings.findChildViewById(rootView, id);
      if (tvFieldLabel8 == null) {
        break missingId;
      }

      id = R.id.tv_field_label_9;
      TextView tvFieldLabel9 = ViewBindings.findChildViewById(rootView, id);
      if (tvFieldLabel9 == null) {
        break missingId;
      }

      id = R.id.tv_field_label_10;
      TextView tvFieldLabel10 = ViewBindings.findChildViewById(rootView, id);
      if (tvFieldLabel10 == null) {
        break missingId;
      }

      id = R.id.tv_value_1;
      TextView tvValue1 = ViewBindings.findChildViewById(rootView, id);
      if (tvValue1 == null) {
        break missingId;
      }

      id = R.id.tv_value_2;
      TextView tvValue2 = ViewBindings.findChildViewById(rootView, id);
      if (tvValue2 == null) {
        break missingId;
      }

      id = R.id.tv_value_3;
      TextView tvValue3 = ViewBindings.findChildViewById(rootView, id);
      if (tvValue3 == null) {
        break missingId;
      }

      id = R.id.tv_value_4;
      TextView tvValue4 = ViewBindings.findChildViewById(rootView, id);
      if (tvValue4 == null) {
        break missingId;
      }

      id = R.id.tv_value_5;
      TextView tvValue5 = ViewBindings.findChildViewById(rootView, id);
      if (tvValue5 == null) {
        break missingId;
      }

      id = R.id.tv_value_6;
      TextView tvValue6 = ViewBindings.findChildViewById(rootView, id);
      if (tvValue6 == null) {
        break missingId;
      }

      id = R.id.tv_value_7;
      TextView tvValue7 = ViewBindings.findChildViewById(rootView, id);
      if (tvValue7 == null) {
        break missingId;
      }

      id = R.id.tv_value_8;
      TextView tvValue8 = ViewBindings.findChildViewById(rootView, id);
      if (tvValue8 == null) {
        break missingId;
      }

      id = R.id.tv_value_9;
      TextView tvValue9 = ViewBindings.findChildViewById(rootView, id);
      if (tvValue9 == null) {
        break missingId;
      }

      id = R.id.tv_extra_value_1;
      TextView tvExtraValue1 = ViewBindings.findChildViewById(rootView, id);
      if (tvExtraValue1 == null) {
        break missingId;
      }

      id = R.id.tv_extra_value_2;
      TextView tvExtraValue2 = ViewBindings.findChildViewById(rootView, id);
      if (tvExtraValue2 == null) {
        break missingId;
      }

      id = R.id.tv_extra_value_3;
      TextView tvExtraValue3 = ViewBindings.findChildViewById(rootView, id);
      if (tvExtraValue3 == null) {
        break missingId;
      }

      // The pre/post container and its arrow are looked up last, so a layout lacking both reports
      // layout_us_pre_post.
      id = R.id.layout_us_pre_post;
      LinearLayout layoutUsPrePost = ViewBindings.findChildViewById(rootView, id);
      if (layoutUsPrePost == null) {
        break missingId;
      }

      id = R.id.iv_us_pre_post_arrow;
      ImageView ivUsPrePostArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivUsPrePostArrow == null) {
        break missingId;
      }

      // This call must list the 29 views in the constructor's order. Most arguments share the
      // TextView type, so a misplaced one still compiles and binds a view to the wrong field.
      return new QuoteRowBinding((LinearLayout) rootView, tvPrimaryValue, ivArrow, tvCloseLabel, tvTradeStatus, tvRemarkIpo, tvFieldLabel1, tvFieldLabel2, tvFieldLabel3, tvFieldLabel4, tvFieldLabel5, tvFieldLabel6, tvFieldLabel7, tvFieldLabel8, tvFieldLabel9, tvFieldLabel10, tvValue1, tvValue2, tvValue3, tvValue4, tvValue5, tvValue6, tvValue7, tvValue8, tvValue9, tvExtraValue1, tvExtraValue2, tvExtraValue3, layoutUsPrePost, ivUsPrePostArrow);
    }
    // getResourceName turns the failing id into its resource name for the message. It can itself
    // throw Resources.NotFoundException if rootView's resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
