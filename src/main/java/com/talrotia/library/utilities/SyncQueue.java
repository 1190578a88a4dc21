/*
 * A Vector-backed FIFO whose public methods synchronize on the queue. enqueue appends and wakes
 * all waiters. dequeue removes the head, waiting once when empty, and returns null when still
 * empty afterwards or when accepting is false. clone copies the items into a new Vector.
 */
package com.talrotia.library.utilities;

import java.util.List;
import java.util.Vector;

public class SyncQueue implements Cloneable {
	List items;
	boolean accepting;

	public SyncQueue() {
		items = new Vector();
		accepting = true;
	}

	public synchronized Object clone() {
		try {
			SyncQueue copy = (SyncQueue) super.clone();
			copy.items = new Vector(items);
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
	}

	public synchronized Object dequeue() throws InterruptedException {
		int count = items.size();

		if (!accepting) {
			return null;
		}
		if (count == 0) {
			wait();
		}

		if (items != null && items.size() > 0)
			return items.remove(0);
		return null;
	}

	public synchronized void enqueue(Object theObject) {
		if (accepting) {
			items.add(theObject);
		} else {
			if (items != null)
				items.add(null);
		}
		notifyAll();
	}
}
