/*
 * Wires the deposit screen's widgets after the fragment's view is created. It is posted from
 * onViewCreated, so it runs on the UI thread once the current work there finishes. The next-step
 * button starts deposit confirmation, and form-state updates from the content view enable or
 * disable that button. Tapping the upload box opens a photo picker, and the chosen image is pushed
 * back into the content view. Each listener re-reads the fragment's views through its static
 * accessors when the event fires, so each one guards for null.
 */
package app.tormetor;

import androidx.appcompat.widget.AppCompatButton;

import app.chart.imagepicker.PhotoPickerDialog;
import com.dorravio.android.talrotia.screen.cash_in_out.view.TormeTorDepositFragmentContentView;

class DepositViewInitializer implements Runnable {

    final TormeTorDepositFragment fragment;

    DepositViewInitializer(TormeTorDepositFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        AppCompatButton  nextStepButton  = TormeTorDepositFragment.getNextStepButton(fragment);

        if (nextStepButton != null) {
            nextStepButton.setOnClickListener(
                    (view) -> TormeTorDepositFragment.confirmDepositFromButton(fragment)
            );
        }

        TormeTorDepositFragmentContentView contentView = TormeTorDepositFragment.getContentView(fragment);
        if (contentView != null) {
            contentView.setOnViewDataUpdateListener(
                    (formState) -> {
                        // The button is fetched again rather than reusing nextStepButton, so this
                        // check reflects the field at update time.
                        if (TormeTorDepositFragment.getNextStepButton(fragment) != null)
                            TormeTorDepositFragment.getNextStepButton(fragment).setEnabled(formState);
                    }
            );

            contentView.setOnUploadImageBoxLayoutClickedListener(
                    (imageBox) -> {
                        PhotoPickerDialog dialog = new PhotoPickerDialog();
                        dialog.setImageSelectListener(
                                (imageUri) -> {
                                    if (TormeTorDepositFragment.getContentView(fragment) != null) {
                                        TormeTorDepositFragment.getContentView(fragment).updateStatementImage(imageUri);
                                    }
                                }
                        );
                        dialog.show(fragment.getChildFragmentManager());
                    }
            );
        }

    }
}
