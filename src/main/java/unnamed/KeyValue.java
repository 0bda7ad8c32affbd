/*
 * A key/value pair that appends itself to a container's elements and prints as value, then key.
 */
package unnamed;

public final class KeyValue {
	public String key;
	public String value;

	public KeyValue(Container container) {
		container.elements.addElement(this);
	}

	public final String toString() {
		if (key == null || value == null)
			return super.toString();
		return new StringBuffer().append(value).append(" : ").append(key)
				.toString();
	}
}
