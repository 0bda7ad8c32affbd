/*
 * A named section whose entries vector receives each CategoryItem constructed with it.
 */
package unnamed;

import java.util.Vector;

public final class Category extends BaseSection {
	public String name;
	public Vector entries = new Vector();
}
