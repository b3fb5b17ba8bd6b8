package com.ixlara.book.views;

/** Told when the user pulls a PullToRefreshListView up past its end, asking for more rows. */
public interface PullToRefreshListView$OnRefreshListener {
    /** aDirection is PullToRefreshListView.KPullUp, the only pull there is. */
    void onRefresh(int aDirection);
}
