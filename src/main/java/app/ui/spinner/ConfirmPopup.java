/*
 * Shows a centered popup with a message and two buttons, and tells a listener which button was
 * pressed. The constructor inflates the layout, sizes it and gives both buttons one shared click
 * handler. show then places the popup in the middle of the parent's window. Any button click
 * closes it.
 */
package app.ui.spinner;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.components.TransTextView;

public class ConfirmPopup  extends PopupWindow {
	private View contentView;
	private TransTextView messageText,button1,button2;
	private ConfirmListener listener;
	public interface ConfirmListener{
		void Btn1Click();
		void Btn2Click();
	}
	
	public ConfirmPopup(Context context, String text, String conf, String ok) {
		super(context);
		contentView = LayoutInflater.from(context).inflate(R.layout.com_talrotia_btn_popup, null);
		this.setContentView(contentView);
        this.setFocusable(true);
        // The background drawable is set together with outside-touchable so that a touch outside
        // the popup can close it.
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setOutsideTouchable(true);
        // The width is 70% of the smaller of the stored screen height and the current display
        // width. For example, a 1080 by 1920 screen gives (int)(1080*0.7) = 756 pixels.
        this.setWidth((int)(Math.min(CommonUtils.screenHeight, context.getResources().getDisplayMetrics().widthPixels)*0.7));
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        messageText = contentView.findViewById(com.qualevik.fidosdklib.R.id.text);
        button1 = contentView.findViewById(R.id.btn1);
        button2 = contentView.findViewById(R.id.btn2);
        messageText.setText(text);
        button1.setText(conf);
        button2.setText(ok);
        button1.setOnClickListener(clickListener);
        button2.setOnClickListener(clickListener);
	}
	/**
	 * This is a field initializer, so it runs right after super(context). The handler is therefore
	 * already set when the constructor attaches it to both buttons. It tells the buttons apart by
	 * view id and calls the listener only if one is set.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			 if(v.getId() == R.id.btn1){
				 if(listener!=null)
					 listener.Btn1Click();
			 }else if(v.getId() == R.id.btn2){
				 if(listener!=null)
					 listener.Btn2Click();
			 }
			 dismiss();
		}
	};

	public void setOnBtnPopListener(ConfirmListener listener) {
		this.listener = listener;
	}
	public void show(View parent){
        // With a null parent nothing is shown, and no error is raised.
        if(parent == null)
            return;
		showAtLocation(parent, Gravity.CENTER|Gravity.CENTER,0,0);
	}
}
