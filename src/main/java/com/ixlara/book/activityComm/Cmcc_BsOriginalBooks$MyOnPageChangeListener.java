/*
 * Keeps the original-books fragment in step with its pager. On each selection it stores the index
 * and focuses the indicator. If the page's topic is known but has no books yet, it puts the
 * loading empty view on that list and asks for the topic's books; otherwise it hides the empty
 * view.
 */
package com.ixlara.book.activityComm;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.ixlara.book.config.DataMeta;
import com.ixlara.book.utils.Tracer;

class Cmcc_BsOriginalBooks$MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        final Cmcc_BsOriginalBooks fragment;

        Cmcc_BsOriginalBooks$MyOnPageChangeListener(Cmcc_BsOriginalBooks fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            Tracer.Log("arg0 = " + arg0);
            fragment.iCurIndex = arg0;
            fragment.iPageIndicator.SetFocusedIndex(fragment.iCurIndex);

            final DataMeta.MBookTopicSet topicSet = fragment.GetCurrentTopicSet();
            // A null topic set means the topics have not arrived yet or the page lies past the
            // last topic. Either way no request is made.
            if (topicSet != null && topicSet.iNavilist == null) {
                fragment.iEmptyView.SwitchLoadingState(1);
                final ListView listView = (ListView) fragment.iListArray.get(fragment.iCurIndex);
                listView.setEmptyView(fragment.iEmptyView);
                // try to get data
                fragment.GetBookListData(topicSet.iId);
            } else {
                fragment.iEmptyView.setVisibility(View.GONE);
            }
        }
    }
