/*
 * Shows a borderless dialog, 70% of the screen wide, with a portfolio title, a stock code and a
 * name, and three buttons: accumulate, overwrite and cancel. The caller constructs it, fills it
 * with setData and registers a PortfolioDialogListener. Each button click calls the matching
 * listener method, if a listener is set, and then dismisses the dialog.
 */
package app.portfolio.dialog;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.components.TransTextView;

import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import usmarket.UsCodeUtils;

public class AddExistDialog extends Dialog{
    public TransTextView titleView, codeView, nameView,accumulateButton, overwriteButton, cancelButton;

    public PortfolioDialogListener listener;

    public AddExistDialog(){
        // The dialog is built on CommonUtils.currentActivity, so that activity must be set before
        // construction.
        super(CommonUtils.currentActivity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.com_talrotia_addexistdialog);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = (int) (CommonUtils.screenWidth*0.7);
        getWindow().setAttributes(lp);
        // A BitmapDrawable holding no bitmap replaces the window background, and a dim amount of 0
        // leaves the screen behind the dialog undarkened.
        getWindow().setBackgroundDrawable(new BitmapDrawable(CommonUtils.resources));
        getWindow().setDimAmount(0.0f);

        titleView=(TransTextView)findViewById(R.id.whichPor);
        codeView=(TransTextView)findViewById(R.id.code);
        nameView=(TransTextView)findViewById(R.id.name);
        accumulateButton=(TransTextView)findViewById(R.id.accumulate);
        overwriteButton=(TransTextView)findViewById(R.id.overwrite);
        cancelButton=(TransTextView)findViewById(R.id.cancel);

        accumulateButton.setOnClickListener(clickListener);
        overwriteButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
    }

    public void setData(int whichPor,String code,String name){
        // Numbers below 6 show the plain portfolio label with the number, 6 shows the A-share
        // label, and higher numbers show the US label renumbered from 1; for example, 3 gives
        // "label 3" and 8 gives "US label 2".
        if (whichPor<6) {
            titleView.setText(CommonUtils.getString(R.string.com_talrotia_portfolio)+" "+(whichPor));
        }else if (whichPor==6){
            titleView.setText(CommonUtils.getString(R.string.com_talrotia_ashare_portfolio));
        }else{
            titleView.setText(CommonUtils.getString(R.string.com_talrotia_us_portfolio)+" "+(whichPor-6));
        }
        // Numbers up to and including 6 format the code through QuoteUtils, and higher numbers
        // format it through UsCodeUtils.
        codeView.setText(whichPor <= 6 ? QuoteUtils.formatCodeByRealCode(code) : UsCodeUtils.getUSIBCode(code));     
        nameView.setText(name);
    }

    public View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id=view.getId();
            if (id==R.id.accumulate){
                if (listener!=null){
                    listener.Accumulate();
                }
            }else if (id==R.id.overwrite){
                if (listener!=null){
                    listener.Overwrite();
                }
            }else if (id==R.id.cancel){
                if (listener!=null){
                    listener.Cancel();
                }
            }
            // The dialog closes on every click, whether or not a listener is set or the id
            // matched.
            dismiss();
        }
    };

    public void setOnPorDialogListener(PortfolioDialogListener listener) {
        this.listener = listener;
    }

    public interface PortfolioDialogListener {
        void Accumulate();
        void Overwrite();
        void Cancel();
    }

}
