/*
 * Extends a drag-and-sort list so that rows can be dragged only by their drag_handle view, and
 * adds two modes that swallow touches. While locked, every gesture is intercepted, and the first
 * touch clears the lock when an unlock listener is set. While the DragListAdapter has a row in its
 * hidden delete state, touches outside that row are intercepted, and the next touch restores that
 * row's check, remove and handle views before the gesture is cancelled.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.components.dragsortlistview.DragListAdapter;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

public class DragListView extends DragSortListView { 
	public UnlockListener unlockListener;
	public boolean locked;

	public DragListView(Context context, AttributeSet attrs){
		super(context, attrs);
		initController();
	}

	public final void initController() {
		DragSortController controller = new DragSortController(this);
		controller.setDragHandleId(R.id.drag_handle);
		
		setFloatViewManager(controller);
		setOnTouchListener(controller);
		setSelector(CommonUtils.getDrawable(R.color.com_talrotia_transparent));
	}
	
	/**
	 * Sends a copy of the event, marked ACTION_CANCEL, through onTouchEvent so the list drops the
	 * gesture in progress; the copy is recycled and the original is left as it is.
	 */
	public final void cancelTouch(MotionEvent e) {
		MotionEvent event = MotionEvent.obtain(e);
		event.setAction(MotionEvent.ACTION_CANCEL);
		onTouchEvent(event);
		event.recycle();
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Any exception, such as a missing adapter or one of another type, makes the list not
		// intercept.
		try {
			DragListAdapter adapter = (DragListAdapter) getInputAdapter();
			int pos = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (locked) {
				return true;
			}
			// E.g. with deletePos 3, a touch on row 3 reaches the normal handling and a touch on
			// row 5 is intercepted.
			if (adapter.isHidden && pos != adapter.deletePos) {
				return true;
			}
			return super.onInterceptTouchEvent(ev);
		} catch (Exception e) {}
		return false;
				
	}
	
	@Override
	public boolean onTouchEvent( MotionEvent ev ) {
		DragListAdapter adapter = (DragListAdapter) getInputAdapter();
		if (locked) {
			if(unlockListener != null){
				// locked is cleared before cancelTouch, so the synthetic cancel passes on to the
				// checks below.
				locked = false;
				unlockListener.unlock();
			}
			cancelTouch(ev);
			return true;
		}
		if (adapter.isHidden) {
			// Cleared before cancelTouch, so the cancel event falls through to the base list.
			adapter.isHidden = false;
			if(adapter.deletePos != -1){
				// Turns the adapter position into a child index, e.g. deletePos 7 with first
				// visible 4 gives child 3.
				int startId = adapter.deletePos - getFirstVisiblePosition();
				ViewGroup vg = ((ViewGroup) getChildAt(startId));
				vg.findViewById(R.id.check_del).setVisibility(View.VISIBLE);
				vg.findViewById(R.id.click_remove).setVisibility(View.INVISIBLE);
				vg.findViewById(R.id.drag_handle).setVisibility(adapter.disabledrag?View.INVISIBLE:View.VISIBLE);
			}
			cancelTouch(ev);
			return true;
		}
		return super.onTouchEvent(ev);
	}

	public void setLock(boolean b) {
		this.locked = b;

	}
	
	public void setUnlockListener(UnlockListener listener) {
		this.unlockListener = listener;
	}

	@Keep
	public interface UnlockListener {
		public void unlock();
	}
}
