/*
 * Each run appends the owner's first totalCount entries, in index order, to its rankEntries
 * vector, without clearing what is already there.
 */
package com.selneVia;

final class ElementCopyTask implements Runnable
{
    private final LeaderBoardItem owner;

    ElementCopyTask(final LeaderBoardItem owner)
    {
        super();
        this.owner = owner;
    }

    public final void run()
    {
        for (int i = 0; i < this.owner.totalCount; ++i)
        {
            this.owner.rankEntries.addElement(this.owner.entries.elementAt(i));
        }
    }
}
