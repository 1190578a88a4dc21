/*
 * Sizes the columns of a horizontally scrolling list header. setHeader takes the header view,
 * optionally overrides fixedWidth and scCount from its extras, resizes the fixed part and attaches
 * the shared ScrollSynchronizer. It then calls computeItemWidths, which derives itemWidth;
 * setItemWidth writes that width into each child of the scroll view's first child layout.
 * setPaddingRight must be called before setHeader for its padding to reach the header.
 */
package watchlist;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.components.MyHScrollView;
import com.talrotia.library.components.ScrollSynchronizer;

import java.util.HashMap;
import java.util.Map;

public abstract class HeaderScrollAdapter extends BaseListAdapter {
   
	protected int paddingRight;
	protected Object[] headerData = null;
	protected Map<String, Object> dataMap;
	public int itemWidth;
	public int fixedWidth = 130;
	private MyHScrollView headerScrollView;
	public ScrollSynchronizer observer;
	private int scCount = 2;
	public HeaderScrollAdapter(Map<String, Object> dataMap) {
		super();
		new HashMap<String, Object>();
		this.dataMap = dataMap;
		observer = new ScrollSynchronizer();
	}

	private void computeItemWidths() {
		// With more than three columns the width comes from screenShortSide, otherwise from
		// screenHeight.
		int scWidth = scCount>3?CommonUtils.screenShortSide:CommonUtils.screenHeight;
		int fWidth = (int) (fixedWidth * CommonUtils.getResize() * CommonUtils.screenScale);
		int px = scWidth - fWidth;
		ViewParent parent = headerScrollView;
		int extraX = 0;
		// sum the horizontal paddings of the header and all its view ancestors
		while(parent!=null){
			// An ancestor that is not a View throws on the cast; the loop then stops and keeps the
			// sum gathered so far.
			try{
				extraX+=((View)parent).getPaddingLeft()+((View)parent).getPaddingRight();
				parent = parent.getParent();
			}catch(Exception e){
				e.printStackTrace();
				break;
			}
		}
		// Integer division drops the remainder, e.g. scWidth 1080, fWidth 300, extraX 40, scCount
		// 2 gives (1080-300-40)/2 = 370.
		itemWidth = (px-extraX)/scCount;
		setItemWidth(headerScrollView);
	}

	public ScrollSynchronizer getObserver() {
		return observer;
	}
	
	public void setScCount(int count){
		scCount = count;
	}

	/**
	 * The first extra overrides fixedWidth and the second overrides scCount; further extras are
	 * ignored. Widths are recomputed only here, so setScCount alone does not resize an attached
	 * header.
	 */
	public void setHeader(View header,int... extras){
		if(extras!=null){
			if(extras.length>0)
				fixedWidth = extras[0];
			if(extras.length>1){
				scCount = extras[1];
			}
		}
		CommonUtils.reSizeView(header.findViewById(R.id.fix_header), fixedWidth, 0);
        CommonUtils.reSizeView(header.findViewById(R.id.gesture), 21, 11);
        headerScrollView = header.findViewById(R.id.scroll_header);
        headerScrollView.setScrollViewObserver(observer);
        if (paddingRight>0)
        	headerScrollView.setPadding(0, 0, paddingRight, 0);
        computeItemWidths();
	}

	protected void setItemWidth(MyHScrollView scrollView) {
		ViewGroup layout = (ViewGroup) scrollView.getChildAt(0);
		int childCount = layout.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View view = layout.getChildAt(i);
			// A non-positive itemWidth leaves each child's layout width as it was.
			if (itemWidth > 0)
				view.getLayoutParams().width = itemWidth;
		}
	}
	
	public void setPaddingRight(int right) {
		// The same scaling as the fixed width, so the padding matches the units used in
		// computeItemWidths.
		this.paddingRight = (int) (right * CommonUtils.getResize() * CommonUtils.screenScale);
	}

}
