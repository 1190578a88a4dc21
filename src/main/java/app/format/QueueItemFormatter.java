/*
 * Parses "#"-separated transaction entries and appends them to a TransactionQueue. The queue is
 * kept in the QuoteStruct storage for the formatter's code, under the period key, and is created
 * and stored on first use. Six-field entries carry a transaction number and are added only when it
 * is greater than the queue's last one. Five-field entries are always added, and entries with any
 * other field count are skipped. The stored queue itself is returned, so repeated calls keep
 * adding to it.
 */
package app.format;

import android.text.TextUtils;

import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.List;

import app.quote.TransactionQueue;
import app.quote.TransQueueEntry;
import app.storage.LandaNexManager;

public class QueueItemFormatter extends BaseFormatter {
	public static QueueItemFormatter instance;

	public static QueueItemFormatter getInstance() {
		if (instance == null) {
			instance = new QueueItemFormatter();
		}
		return instance;
	}

	@Override
	public Object formatList(final List<String> source) {
		return null;
	}

	@Override
	public Object formatString(final String source) {
		String[] sourceArray = source.split("#");
		// code and period must already be set on the formatter, because they select the storage
		// slot that this message updates.
		QuoteStruct struct = LandaNexManager.getIQStorage(code);
		TransactionQueue queue = (TransactionQueue) struct.getFieldValueMap().get(period);
		if (queue == null) {
			queue = new TransactionQueue();
			struct.getFieldValueMap().put(period, queue);
		}

		// The last entry is read once before the loop. Every new entry in one message is therefore
		// compared with the same earlier entry, not with the entries added just before it.
		TransQueueEntry lastRecord = queue.getLastQueueItem();
		for (String item : sourceArray) {
			String[] subElements = item.split("\\|");
			// The field order is price|volume|type|bidAsk|time|transNo, and an empty field leaves
			// that property unset.
			if(subElements.length == 6){
				TransQueueEntry record = new TransQueueEntry();
				if (!TextUtils.isEmpty(subElements[0])) {
					record.setPrice(Double.parseDouble(subElements[0]));
				}
				if (!TextUtils.isEmpty(subElements[1])) {
					record.setVolume(Long.parseLong(subElements[1]));
				}
				if (!TextUtils.isEmpty(subElements[2])) {
					record.setTransType(subElements[2]);// transaction type
				}
				if (!TextUtils.isEmpty(subElements[3])) {
					record.setBidAskFlag(subElements[3]);// bid/ask
				}
				if (!TextUtils.isEmpty(subElements[4])) {
					record.setTime(subElements[4]);// time
				}
				if (!TextUtils.isEmpty(subElements[5])) {
					record.setTransNo(subElements[5]);// transNo
				}
				
				// This check drops entries that are not newer than the last one. For example, if
				// the last transNo is "105", an incoming "103" is dropped and "106" is added. The
				// numbers are only compared when the last entry has a non-empty transNo.
				if(lastRecord == null || TextUtils.isEmpty(lastRecord.getTransNo()) || Integer.parseInt(lastRecord.getTransNo()) < Integer.parseInt(subElements[5])){
					queue.add(record);
				}
			}else if(subElements.length == 5){
				TransQueueEntry record = new TransQueueEntry();
				if (!TextUtils.isEmpty(subElements[0])) {
					record.setPrice(Double.parseDouble(subElements[0]));
				}
				if (!TextUtils.isEmpty(subElements[1])) {
					record.setVolume(Long.parseLong(subElements[1]));
				}
				if (!TextUtils.isEmpty(subElements[2])) {
					record.setTransType(subElements[2]);// transaction type
				}
				if (!TextUtils.isEmpty(subElements[3])) {
					record.setBidAskFlag(subElements[3]);// bid/ask
				}
				if (!TextUtils.isEmpty(subElements[4])) {
					record.setTime(subElements[4]);// time
				}
				queue.add(record);
			}
		}
		
		return queue;
	}

}
