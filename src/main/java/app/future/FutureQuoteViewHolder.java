/*
 * Puts a FutureDataStruct's formatted strings into the TransTextViews and the arrow image of a
 * quote layout. findViews must run first with the layout's root view, because setTextData uses
 * every view field without null checks. Up and down colors come from StockViewHelper, and the
 * neutral color comes from the txt01 theme attribute of the current activity.
 */
package app.future;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.SettingLibHelper;

/**
 * ViewHolder for quote data part
 */
public class FutureQuoteViewHolder {

    public TransTextView nominalView, chgView, chgPerView, premNameView, premView, highView, lowView,openView,closeView,volView,tickView,volTickView;
    TransTextView prvVolView,golView,nolView;
    public ImageView arrowView;

    /**
     * Reads the neutral text color from the current activity's theme on each call and recycles the
     * TypedArray right away.
     */
    private void setPremiumData(FutureDataStruct data){
        TypedArray array = CommonUtils.currentActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_txt01});
        int textColor = array.getColor(0, Color.BLACK);
        array.recycle();
        premNameView.setText(data.getPremName());
        premView.setText(data.getPrem());

        // An empty premium hides only the name view; premView stays visible with empty text and
        // the neutral color.
        if(!TextUtils.isEmpty(data.getPrem())){
            premNameView.setVisibility(View.VISIBLE);
            // English keeps the sign. Other languages strip a leading "-" or "+", leaving only the
            // size, because premName already shows the direction.
            if("eng".equals(SettingLibHelper.getLang())){
                premView.setText(data.getPrem());
            }else{
                if(data.getPrem().startsWith("-")){
                    premView.setText(data.getPrem().replace("-", ""));
                }
                if(data.getPrem().startsWith("+")){
                    premView.setText(data.getPrem().replace("+", ""));
                }
            }
            // Both views are colored by the parsed sign, and zero or an unparseable value falls
            // back to the theme color.
            if(StringUtil.parseDouble(data.getPrem())>0){
                premNameView.setTextColor(StockViewHelper.getColorByUpDown(true));
                premView.setTextColor(StockViewHelper.getColorByUpDown(true));
            }else if(StringUtil.parseDouble(data.getPrem())<0){
                premNameView.setTextColor(StockViewHelper.getColorByUpDown(false));
                premView.setTextColor(StockViewHelper.getColorByUpDown(false));
            }else{
                premNameView.setTextColor(textColor);
                premView.setTextColor(textColor);
            }
        }else{
            premNameView.setVisibility(View.GONE);
            premNameView.setTextColor(textColor);
            premView.setTextColor(textColor);
        }
    }

    public void findViews(View view){
        if(view != null){
            nominalView = view.findViewById(R.id.nominal);
            chgView = view.findViewById(R.id.chg);
            chgPerView = view.findViewById(R.id.chg_per);
            premNameView = view.findViewById(R.id.prem_name);
            premView = view.findViewById(R.id.prem);
            highView = view.findViewById(R.id.high);
            lowView = view.findViewById(R.id.low);
            openView = view.findViewById(R.id.open);
            closeView = view.findViewById(R.id.close);
            volView = view.findViewById(R.id.vol);
            tickView = view.findViewById(R.id.tick);
            volTickView = view.findViewById(R.id.vol_tick);
            prvVolView = view.findViewById(R.id.prv_vlo);
            golView = view.findViewById(R.id.gol);
            nolView = view.findViewById(R.id.nol);
            arrowView = view.findViewById(R.id.arrow);
            // The arrow is sized to 12 by 12 in whatever units reSizeView applies.
            CommonUtils.reSizeView(arrowView,12,12);
        }
    }


    /**
     * Null data leaves every view as it was.
     */
    public void setTextData(FutureDataStruct data){
        if(data != null){
            setPremiumData(data);
            nominalView.setText(data.getNominal());
            chgView.setText(data.getChg());
            chgPerView.setText(data.getChgPer());
            // The returned array holds a color Integer at index 0, the arrow Drawable at index 1
            // and a visibility Integer at index 2, all chosen from the chg string.
            Object[] resource = StockViewHelper.getCurrentColorArrowInt(CommonUtils.context, data.getChg());
            nominalView.setTextColor((Integer) resource[0]);
            chgPerView.setTextColor((Integer) resource[0]);
            chgView.setTextColor((Integer) resource[0]);
            arrowView.setImageDrawable((Drawable) resource[1]);
            arrowView.setVisibility((Integer) resource[2]);
            highView.setText(data.getHigh());
            lowView.setText(data.getLow());
            openView.setText(data.getOpen());
            closeView.setText(data.getClose());
            volView.setText(data.getVol());
            tickView.setText(data.getTick());
            volTickView.setText(data.getVolTick());
            prvVolView.setText(data.getPrvVol());
            golView.setText(data.getGol());
            nolView.setText(data.getNol());
        }
    }
}
