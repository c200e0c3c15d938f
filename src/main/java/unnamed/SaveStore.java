/*
 * Keeps strings in a device record store, each record holding its id followed by its data. Records
 * are found by scanning for the first one whose text starts with the id. Every failure is
 * swallowed, so if the store fails to open, save does nothing and load returns an empty string.
 */
package unnamed;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class SaveStore {
	public SaveStore(String storeName) {
		try {
			store = RecordStore.openRecordStore(storeName, true);
		} catch (Exception e) {
		}
	}
  
	public final void close() {
		try {
			store.closeRecordStore();
			store = null;
		} catch (Exception e) {
		}
	}

	public final void save(String id, String savedData) {
		try {
			int idx = findRecord(id);
	
			// Bytes use the platform default encoding, both here and when read back.
			byte[] data = (new StringBuffer().append(id).append(savedData).toString()).getBytes();
			if (idx == -1) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(idx, data, 0, data.length);
			}
		} catch (Exception e) {
		}
	}
  
	public final String load(String id) {
		String result = "";
		try {
			int idx = 0;
			// A missing id also gives the empty string; the id prefix is cut off by its length.
			if ((idx = findRecord(id)) >= 0) {
				byte[] data = store.getRecord(idx);

				result =
					new String(data, 0, data.length).substring(id.length());
			}
		} catch (Exception e) {
		}
		return result;
	}
  
	private RecordStore store;
	private int findRecord(String id) {
		int recordId = -1;
		try {
			RecordEnumeration recordEnum = store.enumerateRecords(null, null, true);
			while (recordEnum.hasNextElement()) {
				int cursor = recordEnum.nextRecordId();
				byte[] data = store.getRecord(cursor);
				String str = new String(data, 0, data.length);
				if (str.startsWith(id)) {
					recordId = cursor;
					break;
				}
			}
			recordEnum.destroy();
		} catch (Exception e) {
		}
		return recordId;
	}
}
