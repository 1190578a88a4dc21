/*
 * Keeps registered ScrollListeners at one shared horizontal offset. dispatchScrollChanged stores
 * the new scrollX and forwards it to every listener except the sender; notifyOnScrollChanged
 * replays the stored value to all. The source field is only stored and returned here.
 */
package com.talrotia.library.components;

import java.util.ArrayList;
import java.util.List;

public class ScrollSynchronizer{
	
	List<ScrollListener> listeners = new ArrayList<ScrollListener>();
	private ScrollListener source;
	
	private int scrollX;
	
	public ScrollSynchronizer() {
		
	}

	void addListener(ScrollListener listener){
		// A listener added twice is kept once, so it never receives the same offset twice.
		if(!listeners.contains(listener)){
			listeners.add(listener);
		}
	}
	
	ScrollListener getSource(){
		return source;
	}
	
	void dispatchScrollChanged(ScrollListener source, int scrollX){
		this.scrollX = scrollX;
		for(ScrollListener l:listeners){
			// The view that scrolled is skipped so it is not told to move to the position it
			// already has.
			if(source != l){
				l.onScrollChangedOther(scrollX);
			}
		}
	}

	void setSource(ScrollListener source){
		this.source = source;
	}

	public int getScrollX() {
		return scrollX;
	} 
	
	public void notifyOnScrollChanged(){
		for(ScrollListener l:listeners){
			l.onScrollChangedOther(scrollX);
		}
	}
	

}
