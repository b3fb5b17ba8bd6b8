package com.ixlara.book.views;

/** Told when a CustomTab tab is chosen. */
public interface CustomTab$TabChangedNotify {
    /** aNewIndex is the tab now focused; aOldIndex the one before (-1 when the tabs were made). */
    void TabChanged(int aNewIndex, int aOldIndex);

    void MoreMenuClicked();
}
