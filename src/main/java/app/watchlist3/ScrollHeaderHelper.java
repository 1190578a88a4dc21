package app.watchlist3;

import watchlist.BaseListAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.components.MyHScrollView;

import java.util.HashMap;
import java.util.Map;

import com.talrotia.library.components.ScrollSynchronizer;

/**
 * Helper for the hscrollview widgets at the item views
 */
public abstract class ScrollHeaderHelper extends BaseListAdapter{
	/**
	 * headerWidth is in unscaled units; updateItemWidth scales it by the resize factor and density
	 * before using it.
	 */
	public int headerWidth = 130, paddingRight;
	public int itemWidth;
	private Map<View, Integer> viewsWidth = new HashMap<>();
	public int scCount = 2;

	public Map<String, Object> params;
    public ScrollSynchronizer observer;
	public MyHScrollView scrollView;
	public Object[] placeholder = null;

	public ScrollHeaderHelper(Map<String, Object> params){
		super();
		this.params = params;
        observer = new ScrollSynchronizer();
	}

	public ScrollSynchronizer getObserver() {
		return observer;
	}

	/** Sizes the fixed header and the gesture image, binds the scroll observer and recalculates the item width.
	 * @param header	The header view holding the fixed header, the gesture image and the scroll header.
	 * @param args		args[0] == header width, args[1] == number of scroll columns
	 */
	public void setHeader(View header, int...args){
		if(args != null){
			if( args.length > 0){
				headerWidth = args[0];
			}
			if( args.length > 1){
				scCount = args[1];
			}
		}
		CommonUtils.reSizeView(header.findViewById(R.id.fix_header), headerWidth, 0);
		CommonUtils.reSizeView(header.findViewById(R.id.gesture), 21, 11);
		scrollView = ((MyHScrollView) header.findViewById(R.id.scroll_header));
		scrollView.setScrollViewObserver(observer);
		// Padding is applied only when positive, so setPaddingRight has to run before setHeader to
		// take effect here.
		if(paddingRight > 0)
			scrollView.setPadding(0,0,paddingRight,0);
		// Runs after setPadding because the width calculation reads the scroll view's own padding.
		updateItemWidth();
	}
	
	public void setPaddingRight(int paddingRight){
		// Converted to pixels when set; the scroll view only picks it up on the next setHeader
		// call.
		this.paddingRight =(int)(paddingRight*CommonUtils.getResize()* CommonUtils.screenScale);
	}
	
	public final void updateItemWidth(){
		// With more than 3 columns the extended width is used, so the columns can extend past the
		// visible screen and scroll.
		int widthTotal =	scCount>3? CommonUtils.extendedScreenWidth: CommonUtils.screenWidth;
		widthTotal -= (int)(headerWidth*CommonUtils.getResize()* CommonUtils.screenScale);
		// sum up the horizontal paddings of the scroll view and all its parents
		int padding = 0;
		View curr = scrollView;
		while(curr != null){
			try{
				padding += curr.getPaddingLeft() + curr.getPaddingRight();
				// The walk stops when getParent returns null; a parent that is not a View fails
				// the cast and ends the walk through the catch.
				curr = (View) curr.getParent();
			}catch(Exception e){
				e.printStackTrace();
				break;
			}
		}
		
		// Example: screen 1080, header 130 at scale 3 is 390, paddings 30, scCount 2 gives
		// (1080-390-30)/2 = 330. Integer division drops the remainder, and scCount 0 throws.
		itemWidth = (widthTotal-padding)/scCount;
		setItemWidth(scrollView);
	}
	/** Resize the views inside by the calculated value.
	 * @param scrollview the scroll view whose first child's children get the item width
	 */
	public void setItemWidth(MyHScrollView scrollview){
		ViewGroup dataitem = (ViewGroup) scrollview.getChildAt(0);
		int i;
		for(i=0; i<dataitem.getChildCount(); i++){
			View child = dataitem.getChildAt(i);
			// A non-positive width leaves each child's existing layout width unchanged.
			if( itemWidth > 0){
				child.getLayoutParams().width = itemWidth;
			}
		}
		
	}
	public void setScCount(int scCount) {
		this.scCount = scCount;
	}
}
