/*
 * Copies a record source's enumerated records into a String array sized by numRecords, returning
 * null rather than an empty array when numRecords is zero.
 */
package unnamed;

import java.util.Enumeration;

public abstract class EnumerationUtil {
    public static String[] toStringArray(RecordSource recordSource) {
        int num = recordSource.numRecords();
        if (num == 0)
            return null;
        Enumeration en = recordSource.enumerate();
        String[] result = new String[num];
        int resultIndex = 0;
        while (en.hasMoreElements()) {
            result[resultIndex] = (String) en.nextElement();
            resultIndex++;
        }
        return result;
    }
}
