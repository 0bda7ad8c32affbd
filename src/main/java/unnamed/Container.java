package unnamed;

import java.util.Vector;

/**
 * elements receives every KeyValue constructed with this container.
 */
public abstract class Container {
	public Vector elements = new Vector();
}
