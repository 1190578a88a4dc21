/*
 * Keeps the most recent TransRecords in a Vector, oldest first, capped at 20 entries.
 */
package app.futures.data;

import java.util.Vector;

public class TransQueue {
	private Integer maxSize = 20;
	Vector<TransRecord> queue = new Vector();

	public TransQueue() {
	}

	// keeps at most 20 records, dropping the oldest
	public void add(TransRecord record) {
		if (this.queue.size() < 20) {
			this.queue.add(record);
		} else {
			this.queue.remove(0);
			this.queue.add(record);
		}

	}

	public TransRecord getLastQueueItem() {
		return this.queue.size() <= 0 ? null : this.queue.lastElement();
	}

	/**
	 * Returns the live Vector, so a caller's changes affect the queue itself.
	 */
	public Vector<TransRecord> getTransQueueStruct() {
		return this.queue;
	}
}
