/*
 * Shows a popup with one seek bar that sets the news font level. The bar starts at
 * NewsCommentary.langIndex. A user drag writes the level back, calls setLevel, persists it through
 * SettingHelper, then notifies the registered FontChangeCallback.
 */
package app.news.detail;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.setting.level_two.SettingHelper;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.NewsCommentary;

public class FontSizePopup extends PopupWindow {

    private View popupView;

    private SeekBar fontSeekBar;

    private FontChangeCallback fontCallback;

    public FontSizePopup(Context context) {
        super();
        LayoutInflater inflater = LayoutInflater.from(context);
        popupView = inflater.inflate(R.layout.com_talrotia_news_content_popup, null);

        bindSeekBar();
        // This change is not from the user, so the listener ignores it and nothing is written or
        // persisted.
        fontSeekBar.setProgress(NewsCommentary.langIndex);
        setContentView(popupView);
        // The width is two thirds of CommonUtils.screenHeight.
        setWidth(CommonUtils.screenHeight * 2 / 3);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        Drawable drawable = CommonUtils.resources.getDrawable(R.drawable.toast_frame_font_zoom_set);
        setBackgroundDrawable(drawable);
    }

    private void bindSeekBar() {
        fontSeekBar = popupView.findViewById(R.id.font_size);
        // seekListener is a field initializer, which runs before the constructor body, so it is
        // already set when this line runs.
        fontSeekBar.setOnSeekBarChangeListener(seekListener);
    }

    SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                seekBar.setProgress(progress);
                if (seekBar == fontSeekBar) {
                    NewsCommentary.langIndex = progress;
                } else {
                    NewsCommentary.sizeLevel = progress;
                }
                // The static values are updated before the callback runs, so the callback receives
                // the new langIndex and sizeLevel.
                NewsCommentary.setLevel();
                SettingHelper.changeNewsFontSize(NewsCommentary.langIndex);
                // The callback is optional. With none set, only the static level and the saved
                // setting change.
                if (fontCallback != null)
                    fontCallback.setFont(NewsCommentary.langIndex, NewsCommentary.sizeLevel);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    public interface FontChangeCallback {
        void setFont(int index, int pos);
    }

    public void setChangeFontCallBack(FontChangeCallback fontCallback) {
        this.fontCallback = fontCallback;
    }
}
