/*
 * Stores a chart series as parallel lists, where position i in timeList matches entry i of the
 * open, high, low, close and volume lists. addOrUpdate and remove change the lists in place under
 * the object's lock. The getters hand out the live lists, and the setters replace them wholesale.
 * The lists can differ in length, since addOrUpdate grows only the time and close lists. clone
 * gives the copy its own lists.
 */
package app.chart2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CandleSeries implements Cloneable {

	/**
	 * Starts at -1, with maxTime starting at null, and both change only through their setters.
	 */
	private long maxTransNo = -1;
	private String maxTime = null;
	private List<String> timeList = new ArrayList();
	private List<Long> volumeList = new ArrayList();
	private List<Double> openList = new ArrayList();
	private List<Double> highList = new ArrayList();
	private List<Double> lowList = new ArrayList();
	private List<Double> closeList = new ArrayList();
	
	/**
	 * Inserts a new time and close value at the index, or replaces the close value
	 * when the time at that index is already the same.
	 */
	public synchronized void addOrUpdate(int index, String time, double data) {
		// The index must lie between 0 and the current size, because a larger index makes get
		// throw. With times [09:30, 09:31], index 1 with 09:31 replaces close[1], while index 2
		// with 09:32 appends to both lists.
		if (timeList.size() == index || !timeList.get(index).equals(time)) {
			timeList.add(index, time);
			closeList.add(index, data);
		} else {
			closeList.set(index, data);
		}
	}
	public List<Double> getCloseList() {
		return closeList;
	}
	public List<Double> getHighList() {
		return highList;
	}
	public List<Double> getLowList() {
		return lowList;
	}
	public String getMaxTime() {
		return maxTime;
	}
	public long getMaxTransNo() {
		return maxTransNo;
	}
	public List<Double> getOpenList() {
		return openList;
	}
	public List<String> getTimeList() {
		return timeList;
	}
	public List<Long> getVolumeList() {
		return volumeList;
	}

	public synchronized void remove(int index) {
		try {
			// Each list is checked on its own because the others can be shorter than timeList.
			// Nothing is removed when the index is past the end of timeList, and any exception is
			// caught and ignored.
			if (timeList.size() > index) {
				timeList.remove(index);
				if (openList.size() > index) openList.remove(index);
				if (highList.size() > index) highList.remove(index);
				if (lowList.size() > index) lowList.remove(index);
				if (closeList.size() > index) closeList.remove(index);
				if (volumeList.size() > index) volumeList.remove(index);
			}
		} catch (Exception e) {
		}
	}

	public void setCloseList(List<Double> closeList) {
		if (closeList == null) {
			// A null argument becomes the shared immutable empty list instead of null, so calls
			// such as size() still work.
			this.closeList = Collections.EMPTY_LIST;
		} else {
			this.closeList = closeList;
		}
	}
	public void setHighList(List<Double> highList) {
		if (highList == null) {
			this.highList = Collections.EMPTY_LIST;
		} else {
			this.highList = highList;
		}
	}
	public void setLowList(List<Double> lowList) {
		if (lowList == null) {
			this.lowList = Collections.EMPTY_LIST;
		} else {
			this.lowList = lowList;
		}
	}

	public void setMaxTime(String maxTime) {
		this.maxTime = maxTime;
	}
	public void setMaxTransNo(long maxTransNo) {
		this.maxTransNo = maxTransNo;
	}
	public void setOpenList(List<Double> openList) {
		if (openList == null) {
			this.openList = Collections.EMPTY_LIST;
		} else {
			this.openList = openList;
		}
	}
	public void setTimeList(List<String> timeList) {
		if (timeList == null) {
			this.timeList = Collections.EMPTY_LIST;
		} else {
			this.timeList = timeList;
		}
	}

	public void setVolumeList(List<Long> volumeList) {
		if (volumeList == null) {
			this.volumeList = Collections.EMPTY_LIST;
		} else {
			this.volumeList = volumeList;
		}
	}
	/**
	 * The count follows timeList only, so the other lists may hold fewer entries.
	 */
	public synchronized int size() {
		return timeList.size();
	}

	/**
	 * Clone the Object, make sure the list is a new list to prevent modification to original directly
	 */
	@Override
	public CandleSeries clone() throws CloneNotSupportedException {
		CandleSeries cs = (CandleSeries) super.clone();
		// super.clone copies only the list references, so each list is rebuilt as a new ArrayList.
		// The elements themselves are shared.
		cs.setTimeList(new ArrayList<String>(cs.getTimeList()));
		cs.setOpenList(new ArrayList<Double>(cs.getOpenList()));
		cs.setHighList(new ArrayList<Double>(cs.getHighList()));
		cs.setLowList(new ArrayList<Double>(cs.getLowList()));
		cs.setCloseList(new ArrayList<Double>(cs.getCloseList()));
		cs.setVolumeList(new ArrayList<Long>(cs.getVolumeList()));
		return cs;
	}
}
