package com.ixlara.book.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of a ViewPager: the views in mListViews, the caller's own list. Pages removed from that
 * list vanish at the next notifyDataSetChanged.
 */
public class MyPagerAdapter extends PagerAdapter {
    public List mListViews;

    public MyPagerAdapter(List aViews) {
        mListViews = aViews;
    }

    @Override
    public int getCount() {
        return mListViews.size();
    }

    @Override
    public boolean isViewFromObject(View aView, Object aObject) {
        return aView == aObject;
    }

    @Override
    public int getItemPosition(Object aObject) {
        // Pages are looked up again on every change, since the list may have lost some.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup aContainer, int aPosition) {
        View page = (View) mListViews.get(aPosition);
        if (page.getParent() != null) {
            ((ViewGroup) page.getParent()).removeView(page);
        }
        aContainer.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup aContainer, int aPosition, Object aObject) {
        aContainer.removeView((View) aObject);
    }
}
