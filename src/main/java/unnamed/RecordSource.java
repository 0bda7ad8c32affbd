package unnamed;

import java.util.Enumeration;

/**
 * A source of display lines, read by EnumerationUtil.toStringArray.
 */
public interface RecordSource {
	int numRecords();

	Enumeration enumerate();
}
