package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * What the game keeps between starts, one record store per key, its value in record 1: "Score",
 * the high score, and "User", the leaderboard's user name.
 */
public final class Prefs {

	/**
	 * The stored value, or "" when there is none or the store can't be read.
	 */
	public static String get(String key) {
		String value = "";
		try {
			RecordStore store = RecordStore.openRecordStore(key, true);
			byte[] data = store.getNumRecords() > 0 ? store.getRecord(1) : null;
			if (data != null) {
				value = new String(data, "UTF-8");
			}
			store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Stores the value in place of any earlier one.
	 */
	public static void put(String key, String value) {
		try {
			RecordStore store = RecordStore.openRecordStore(key, true);
			byte[] data = value.getBytes("UTF-8");
			if (store.getNumRecords() > 0) {
				store.setRecord(1, data, 0, data.length);
			} else {
				store.addRecord(data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
