package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class EnumerationTools {
	/**
	 * The String keys in ascending order, by insertion into a sorted Vector.
	 */
	public static Enumeration sortedKeys(Enumeration keys) {
		Vector sorted = new Vector();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			int i = 0;
			while (i < sorted.size() && ((String) sorted.elementAt(i)).compareTo(key) < 0) {
				i++;
			}
			sorted.insertElementAt(key, i);
		}
		return sorted.elements();
	}
}
