package com.ixlara.book.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlara.book.utils.CommonResource;

/**
 * The empty view of the store lists: a line of text saying there is no data (state 0), that data
 * is loading (state 1, the initial state) or that loading failed (state 2). Visibility is left to
 * the AdapterView it serves and to its screen. A click in state 0 or 2 switches to loading and is
 * passed on with this view as the clicked view; clicks while loading are ignored.
 */
public class NetRequestEmptyView extends LinearLayout {
    private static final String[] KStateText = { "暂无数据，点击刷新", "正在加载…", "加载失败，点击重试" };

    private final TextView iText;
    private int iState;
    private View.OnClickListener iClickListener;

    public NetRequestEmptyView(Context aContext, AttributeSet aAttrs) {
        super(aContext, aAttrs);
        setGravity(Gravity.CENTER);
        iText = new TextView(aContext);
        iText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        iText.setGravity(Gravity.CENTER);
        addView(iText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        SwitchLoadingState(1);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                if (iState == 1) {
                    return;
                }
                SwitchLoadingState(1);
                if (iClickListener != null) {
                    iClickListener.onClick(NetRequestEmptyView.this);
                }
            }
        });
    }

    /** aListener receives this view when a retry is asked for. */
    public void SetClickListener(View.OnClickListener aListener) {
        iClickListener = aListener;
    }

    /** 0 no data, 1 loading, 2 failed. */
    public void SwitchLoadingState(int aState) {
        iState = aState;
        iText.setText(KStateText[aState]);
        iText.setTextColor(CommonResource.Instance().iSkinColors[aState == 2 ? 4 : 3]);
    }
}
