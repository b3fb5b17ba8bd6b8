package com.ixlara.book.views;

import com.ixlara.book.activityManager.BaseFragment;

/**
 * Base of the store's navigation pages. Its constants name the kinds of navigation list that a
 * DataHolderView's iType selects; 0 (unset) is the plain kind.
 */
public abstract class MNaviFragmentAbstract extends BaseFragment {
    /** The original-works store. */
    public static final int KNavi_Origion = 1;
    /** The publishers' store and the book sets. */
    public static final int KNavi_Publish = 2;
    /** The readers' circle on the store front. */
    public static final int KNavi_Quanzi = 3;
}
