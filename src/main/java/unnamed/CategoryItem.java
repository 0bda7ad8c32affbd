/*
 * An entry with a label, score and description that adds itself to the given category's entries
 * and passes itself to a new EntryMeta.
 */
package unnamed;

public final class CategoryItem extends Container {
	public String label;
	public Double score;
	public String description;
	public EntryMeta meta = new EntryMeta(this);

	public CategoryItem(Category category) {
		category.entries.addElement(this);
	}
}
