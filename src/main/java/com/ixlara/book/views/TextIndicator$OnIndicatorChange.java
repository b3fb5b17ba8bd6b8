package com.ixlara.book.views;

/** Told when a TextIndicator label is tapped. */
public interface TextIndicator$OnIndicatorChange {
    void IndicatorChanged(int aNewIndex, int aOldIndex);
}
