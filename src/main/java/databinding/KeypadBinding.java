/*
 * Holds typed references to the fourteen required views of the keypad layout. These are ten digit
 * keys, a decimal key, a back key made of a FrameLayout plus a separately bound image view, and a
 * done key. inflate creates the tree from layout_chart_ti_configuration_keypad and passes it to
 * bind. bind looks up each id from button_one down to button_done and returns a binding only when
 * all fourteen exist. Unlike the two configuration popup bindings, the root is a LinearLayout.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBindings;
import com.dorravio.android.talrotia.R;

/**
 * Views of the number keypad.
 */
public final class KeypadBinding {
  /**
   * Private and returned by getRoot, so its LinearLayout type is the one the cast in bind checked.
   */
  private final LinearLayout rootView;
  public final AppCompatTextView buttonOne;
  public final AppCompatTextView buttonTwo;
  public final AppCompatTextView buttonThree;
  public final AppCompatTextView buttonFour;
  public final AppCompatTextView buttonFive;
  public final AppCompatTextView buttonSix;
  public final AppCompatTextView buttonSeven;
  public final AppCompatTextView buttonEight;
  public final AppCompatTextView buttonNine;
  public final AppCompatTextView buttonZero;
  public final AppCompatTextView buttonDecimal;
  /**
   * buttonBack and imageBack are two separate lookups. Both must exist, so a layout with only the
   * image, or only the frame, still fails in bind.
   */
  public final FrameLayout buttonBack;
  public final AppCompatImageView imageBack;
  public final AppCompatTextView buttonDone;

  /**
   * Private: only bind calls this, once all fourteen lookups succeeded, so a KeypadBinding never
   * holds a null view.
   */
  private KeypadBinding(LinearLayout rootView, AppCompatTextView buttonOne, AppCompatTextView buttonTwo, AppCompatTextView buttonThree, AppCompatTextView buttonFour, AppCompatTextView buttonFive, AppCompatTextView buttonSix, AppCompatTextView buttonSeven, AppCompatTextView buttonEight, AppCompatTextView buttonNine, AppCompatTextView buttonZero, AppCompatTextView buttonDecimal, FrameLayout buttonBack, AppCompatImageView imageBack, AppCompatTextView buttonDone) {
    this.rootView = rootView;
    this.buttonOne = buttonOne;
    this.buttonTwo = buttonTwo;
    this.buttonThree = buttonThree;
    this.buttonFour = buttonFour;
    this.buttonFive = buttonFive;
    this.buttonSix = buttonSix;
    this.buttonSeven = buttonSeven;
    this.buttonEight = buttonEight;
    this.buttonNine = buttonNine;
    this.buttonZero = buttonZero;
    this.buttonDecimal = buttonDecimal;
    this.buttonBack = buttonBack;
    this.imageBack = imageBack;
    this.buttonDone = buttonDone;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static KeypadBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that bind always gets the root view itself. The addView below does
    // the attaching, and parent must not be null when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_chart_ti_configuration_keypad, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static KeypadBinding bind(View rootView) {
    int id;
    // Labeled block: a break jumps past the return to the throw below, with id left on the id that
    // failed.
    missingId: {
      id = R.id.button_one;
      // A view with this id but a type other than AppCompatTextView fails here with
      // ClassCastException, not with the missing-view error.
      AppCompatTextView buttonOne = ViewBindings.findChildViewById(rootView, id);
      if (buttonOne == null) {
        break missingId;
      }
      id = R.id.button_two;
      AppCompatTextView buttonTwo = ViewBindings.findChildViewById(rootView, id);
      if (buttonTwo == null) {
        break missingId;
      }
      id = R.id.button_three;
      AppCompatTextView buttonThree = ViewBindings.findChildViewById(rootView, id);
      if (buttonThree == null) {
        break missingId;
      }
      id = R.id.button_four;
      AppCompatTextView buttonFour = ViewBindings.findChildViewById(rootView, id);
      if (buttonFour == null) {
        break missingId;
      }
      id = R.id.button_five;
      AppCompatTextView buttonFive = ViewBindings.findChildViewById(rootView, id);
      if (buttonFive == null) {
        break missingId;
      }
      id = R.id.button_six;
      AppCompatTextView buttonSix = ViewBindings.findChildViewById(rootView, id);
      if (buttonSix == null) {
        break missingId;
      }
      id = R.id.button_seven;
      AppCompatTextView buttonSeven = ViewBindings.findChildViewById(rootView, id);
      if (buttonSeven == null) {
        break missingId;
      }
      id = R.id.button_eight;
      AppCompatTextView buttonEight = ViewBindings.findChildViewById(rootView, id);
      if (buttonEight == null) {
        break missingId;
      }
      id = R.id.button_nine;
      AppCompatTextView buttonNine = ViewBindings.findChildViewById(rootView, id);
      if (buttonNine == null) {
        break missingId;
      }
      // The digit keys are checked one through nine and then zero. When several are missing, the
      // error names the first one in that order, e.g. button_seven before button_zero.
      id = R.id.button_zero;
      AppCompatTextView buttonZero = ViewBindings.findChildViewById(rootView, id);
      if (buttonZero == null) {
        break missingId;
      }
      id = R.id.button_decimal;
      AppCompatTextView buttonDecimal = ViewBindings.findChildViewById(rootView, id);
      if (buttonDecimal == null) {
        break missingId;
      }
      id = R.id.button_back;
      FrameLayout buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }
      id = R.id.image_back;
      // Checked after button_back, so when both are missing the error names button_back.
      AppCompatImageView imageBack = ViewBindings.findChildViewById(rootView, id);
      if (imageBack == null) {
        break missingId;
      }
      id = R.id.button_done;
      AppCompatTextView buttonDone = ViewBindings.findChildViewById(rootView, id);
      if (buttonDone == null) {
        break missingId;
      }
      // The cast requires the keypad layout's root to be a LinearLayout; any other root type
      // throws ClassCastException here.
      return new KeypadBinding((LinearLayout) rootView, buttonOne, buttonTwo, buttonThree, buttonFour, buttonFive, buttonSix, buttonSeven, buttonEight, buttonNine, buttonZero, buttonDecimal, buttonBack, imageBack, buttonDone);
    }
    // Example: if every key through button_decimal is found but button_back is missing, id still
    // holds R.id.button_back. The message ends in :id/button_back, and the image_back and
    // button_done lookups never run.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
