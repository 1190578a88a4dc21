/*
 * Untitled dialog over CommonUtils.currentActivity with three choices: accumulate, overwrite or
 * cancel. setData fills the portfolio label, code and name. A click on any of the three passes the
 * choice to the registered listener and then dismisses the dialog.
 */
package app.portfolio2;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.components.TransTextView;

import app.futures.cache.MarketDataCache;

public class PortfolioDialog extends Dialog {
	private TransTextView whichTxt,codeTxt,nameTxt,accumulateTxt,overwriteTxt,cancelTxt;
	public PortfolioDialog() {
		super(CommonUtils.currentActivity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.com_talrotia_addexistdialog);

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Width is the smaller of 70% of CommonUtils.screenHeight and the display width. For
		// example, with a screen height of 1920 and a width of 1080, this is min(1344, 1080) =
		// 1080.
		lp.width = (int) Math.min(CommonUtils.screenHeight*0.7, getContext().getResources().getDisplayMetrics().widthPixels);
		getWindow().setAttributes(lp);
		getWindow().setBackgroundDrawable(new BitmapDrawable(CommonUtils.resources));
		// A dim amount of 0 leaves the activity behind the dialog undarkened.
		getWindow().setDimAmount(0f);

		whichTxt=findViewById(R.id.whichPor);
		codeTxt=findViewById(R.id.code);
		nameTxt=findViewById(R.id.name);
		accumulateTxt=findViewById(R.id.accumulate);
		overwriteTxt=findViewById(R.id.overwrite);
		cancelTxt=findViewById(R.id.cancel);
		accumulateTxt.setOnClickListener(clickListener);
		overwriteTxt.setOnClickListener(clickListener);
		cancelTxt.setOnClickListener(clickListener);
	}

	/**
	 * With no listener set, a click only dismisses the dialog. dismiss runs after every click on
	 * the three views.
	 */
	View.OnClickListener clickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.accumulate){
				if(listener!=null){
					listener.Accumulate();
				}
			}else if(v.getId()==R.id.overwrite){
				if(listener!=null){
					listener.Overwrite();
				}
			}else if(v.getId()==R.id.cancel){
				if(listener!=null){
					listener.Cancel();
				}
			}
			dismiss();
		}
	};
	/**
	 * Types below 6 show the portfolio label with the type number. Type 6 shows the A-share label.
	 * Types above 6 show the US label numbered from 1, so type 8 shows " 2". Codes for types up to
	 * 6 go through QuoteUtils.formatCodeByRealCode, and the rest are mapped through
	 * MarketDataCache.getUSIBCode.
	 */
	public void setData(int type,String code,String name) {
		if(type<6){
			whichTxt.setText(CommonUtils.getString(R.string.com_talrotia_portfolio)+" "+type);
		}else if(type==6){
			whichTxt.setText(CommonUtils.getString(R.string.com_talrotia_ashare_portfolio));
		}else{
			whichTxt.setText(CommonUtils.getString(R.string.com_talrotia_us_portfolio)+" "+(type-6));
		}
		codeTxt.setText(type<=6?QuoteUtils.formatCodeByRealCode(code):MarketDataCache.getUSIBCode(code));
		nameTxt.setText(name);
	}
	/**
	 * Null until setOnPorDialogListener is called. The click handler checks it each time.
	 */
	private PortfolioDialogListener listener;
	
	public void setOnPorDialogListener(PortfolioDialogListener listener) {
		this.listener = listener;
	}

	public interface PortfolioDialogListener {
		public void Cancel();
		public void Accumulate();
		public void Overwrite();
	}
}
