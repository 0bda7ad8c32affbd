package unnamed;

/**
 * Belongs to one CategoryItem, which creates it.
 */
public final class EntryMeta {
	public final CategoryItem item;

	public EntryMeta(CategoryItem item) {
		this.item = item;
	}
}
