package com.ixlara.book.read;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.ixlara.book.config.Config$ReaderSec;
import com.ixlara.book.config.ConstantValues;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The reader's page: draws one page of a TextLayout between the reading-info bars and turns pages
 * by tap regions and horizontal swipes. Layout values come from Config$ReaderSec (ApplySettings).
 * It posts to the reader's handler: 20 (long press, obj a MotionEvent), 2001 (tap on the menu
 * region) and 50003 (pull down from the top edge).
 */
public class PageTextView extends View {
    /** What the reader does for the page. */
    public interface Host {
        /** A touch starts: the reader clears its long-press state and restarts idle timing. */
        void OnTouchDown();

        boolean InLongPress();

        /** The page moved (turn or jump). */
        void OnPageChanged();

        /** A turn past the last (aNext) or the first page. */
        void OnPageBoundary(boolean aNext);
    }

    public final TextLayout iLayout = new TextLayout();
    public TextLayout.Page iPage;
    public String iBookName = "";
    /** Shown as the chapter when the text has no chapter title before the page. */
    public String iSectionName = "";

    /** Pages left by PageDown, so that PageUp returns to the same page tops. */
    private final ArrayList<TextLayout.Page> iHistory = new ArrayList<TextLayout.Page>();
    private Handler iHandler;
    private Host iHost;
    private int iPendingPos;
    private int iBattery = 100;
    private String iTimeStr = "";
    private int iBgColor = 0xfff6f1e7;
    private int iTextColor = 0xff333333;
    private final Paint iInfoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // text area and bars, in pixels
    private int iLeft, iTop, iTopBand, iBottomBand, iTopMargin, iBottomMargin;
    private float iDownX, iDownY;
    private boolean iMoved;
    private final int iSlop;

    public PageTextView(Context aContext) {
        this(aContext, null);
    }

    public PageTextView(Context aContext, AttributeSet aAttrs) {
        super(aContext, aAttrs);
        iSlop = ViewConfiguration.get(aContext).getScaledTouchSlop();
        UpdateTimeInfo();
    }

    public void SetHost(Host aHost, Handler aHandler) {
        iHost = aHost;
        iHandler = aHandler;
    }

    /** Shows aText from the line that holds text index aPos. */
    public void SetText(char[] aText, int aLength, int aPos) {
        iLayout.SetText(aText, aLength);
        iPage = null;
        iPendingPos = aPos;
        if (getWidth() > 0)
            RelayoutAndReLocate(aPos);
    }

    public void SetRemoveErrBreak(boolean aRemove) {
        iLayout.iRemoveErrBreak = aRemove;
    }

    public void SetBackgroundColor(int aColor) {
        iBgColor = aColor;
    }

    public void SetTextColor(int aColor) {
        iTextColor = aColor;
    }

    /** Reads the layout values of Config$ReaderSec and lays the text out again (keeps no page). */
    void ApplySettings() {
        float d = getResources().getDisplayMetrics().density;
        Paint p = iLayout.iPaint;
        p.setTextSize(Config$ReaderSec.iFontHeight * d);
        p.setTextScaleX(Config$ReaderSec.iFontScaleX / 100f);
        iLayout.iPrgInded = Config$ReaderSec.iPrgInded;
        iLayout.iFilterSpLine = Config$ReaderSec.iFilterSpLine;
        iInfoPaint.setTextSize(Config$ReaderSec.iReadInfoFontHeight * d);
        int band = (int) (Config$ReaderSec.iReadInfoFontHeight * d * 2);
        iTopBand = Config$ReaderSec.iTopReadInfo ? band : 0;
        iBottomBand = Config$ReaderSec.iBottomReadInfo ? band : 0;
        iTopMargin = (int) (Config$ReaderSec.iPageTopMargin * d);
        iBottomMargin = (int) (Config$ReaderSec.iPageBottomMargin * d);
        iLeft = (int) (Config$ReaderSec.iHorizontalMargin * d);
        iTop = iTopMargin + iTopBand;
        float lineSpace = Config$ReaderSec.iLineHeight * d;
        iLayout.Relayout(getWidth() - 2 * iLeft, getHeight() - iTop - iBottomBand - iBottomMargin, lineSpace,
                lineSpace * Config$ReaderSec.iParaSpaceRate / 10f, Config$ReaderSec.iCharDistance * d);
    }

    /** Lays the text out with the current settings and shows the page whose top line holds aCharPos. */
    public void RelayoutAndReLocate(int aCharPos) {
        iPendingPos = aCharPos;
        if (getWidth() <= 0)
            return;
        ApplySettings();
        iHistory.clear();
        iPage = iLayout.PageAtPos(aCharPos);
        invalidate();
    }

    /** Builds the current page again from its top line and redraws it. */
    public void DrawAndInvalidateNoAnim() {
        if (iPage != null)
            iPage = iLayout.PageAt(iPage.iTopPara, iPage.iTopLine);
        invalidate();
    }

    public TextLayout.LineInfo GetTopLineInfo() {
        if (iPage == null)
            return iLayout.LocateLine(iPendingPos);
        TextLayout.LineInfo li = new TextLayout.LineInfo();
        li.iPara = iPage.iTopPara;
        li.iLine = iPage.iTopLine;
        li.iStartPos = iLayout.LineStartPos(iPage.iTopPara, iPage.iTopLine);
        li.iEndPos = iLayout.LineStartPos(iPage.iEndPara, iPage.iEndLine);
        return li;
    }

    public int GetTopPos() {
        return iPage == null ? iPendingPos : iLayout.LineStartPos(iPage.iTopPara, iPage.iTopLine);
    }

    /** Read percent 0..100: the top line's place in the text, 100 on the last page. */
    public double GetPercent() {
        if (iLayout.Length() == 0)
            return 0;
        if (iPage != null && iPage.iAtEnd)
            return 100;
        return GetTopPos() * 100.0 / iLayout.Length();
    }

    /** Shows the page whose top line holds text index aPos. */
    public void GotoPos(int aPos) {
        iPendingPos = aPos;
        iHistory.clear();
        if (iPage != null)
            iPage = iLayout.PageAtPos(aPos);
        invalidate();
        if (iHost != null)
            iHost.OnPageChanged();
    }

    /**
     * Next page; at the last page the host is told instead. aWithAnim asks for the page animation
     * of Config$ReaderSec.iPageAnimType; pages currently switch without one. False at the end.
     */
    public boolean PageDown(boolean aWithAnim) {
        if (iPage == null)
            return false;
        if (iPage.iAtEnd) {
            iHost.OnPageBoundary(true);
            return false;
        }
        iHistory.add(iPage);
        if (iHistory.size() > 50)
            iHistory.remove(0);
        iPage = iLayout.PageAt(iPage.iEndPara, iPage.iEndLine);
        invalidate();
        iHost.OnPageChanged();
        return true;
    }

    /** Previous page, as PageDown. */
    public boolean PageUp(boolean aWithAnim) {
        if (iPage == null)
            return false;
        if (iPage.iAtStart) {
            iHost.OnPageBoundary(false);
            return false;
        }
        TextLayout.Page prev = iHistory.isEmpty() ? null : iHistory.remove(iHistory.size() - 1);
        if (prev != null && prev.iEndPara == iPage.iTopPara && prev.iEndLine == iPage.iTopLine)
            iPage = iLayout.PageAt(prev.iTopPara, prev.iTopLine);
        else {
            iHistory.clear();
            iPage = iLayout.PageBefore(iPage);
        }
        invalidate();
        iHost.OnPageChanged();
        return true;
    }

    public void UpdateBatteryInfo(int aPercent) {
        iBattery = aPercent;
        invalidate();
    }

    public void UpdateTimeInfo() {
        iTimeStr = new SimpleDateFormat("HH:mm", Locale.US).format(new Date());
        invalidate();
    }

    /** The text of one reading-info kind (ConstantValues.KReadinfo*). */
    public String GetReadInfoText(int aKind) {
        switch (aKind) {
            case ConstantValues.KReadinfoBookName:
                return iBookName;
            case ConstantValues.KReadinfoChapterName:
                int idx = iLayout.ChapterIndexAt(GetTopPos());
                return idx >= 0 ? iLayout.ChapterName(idx) : iSectionName;
            case ConstantValues.KReadinfoBattery:
                return "电量" + iBattery + "%";
            case ConstantValues.KReadInfoTime:
                return iTimeStr;
            case ConstantValues.KReadInfoPercent:
                return String.format(Locale.US, "%.2f%%", GetPercent());
            default:
                return "";
        }
    }

    /** What the slot shows (0..1 top left/right, 2..4 bottom left/middle/right). */
    public String GetSlotText(int aSlot) {
        String cfg = Config$ReaderSec.iReadInfoConfig;
        if (aSlot >= cfg.length() || (aSlot < 2 ? !Config$ReaderSec.iTopReadInfo : !Config$ReaderSec.iBottomReadInfo))
            return "";
        return GetReadInfoText(cfg.charAt(aSlot) - '0');
    }

    /** The paragraph drawn at (aX, aY), or -1. */
    public int ParagraphAt(float aX, float aY) {
        if (iPage == null)
            return -1;
        float lineH = iLayout.iFontHeight + iLayout.iLineSpace;
        for (int[] ln : iPage.iLines) {
            if (aY >= iTop + ln[2] && aY < iTop + ln[2] + lineH)
                return ln[0];
        }
        return -1;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && iLayout.Length() > 0)
            RelayoutAndReLocate(GetTopPos());
    }

    @Override
    protected void onDraw(Canvas aCanvas) {
        aCanvas.drawColor(iBgColor);
        int w = getWidth(), h = getHeight();
        iInfoPaint.setColor((iTextColor & 0x00ffffff) | 0x99000000);
        float base = -iInfoPaint.getFontMetrics().ascent;
        if (iTopBand > 0) {
            float y = iTopMargin + base;
            aCanvas.drawText(GetSlotText(0), iLeft, y, iInfoPaint);
            String s = GetSlotText(1);
            aCanvas.drawText(s, w - iLeft - iInfoPaint.measureText(s), y, iInfoPaint);
        }
        if (iBottomBand > 0) {
            float y = h - iBottomMargin - iBottomBand / 2f + base / 2;
            aCanvas.drawText(GetSlotText(2), iLeft, y, iInfoPaint);
            String s = GetSlotText(3);
            aCanvas.drawText(s, (w - iInfoPaint.measureText(s)) / 2, y, iInfoPaint);
            s = GetSlotText(4);
            aCanvas.drawText(s, w - iLeft - iInfoPaint.measureText(s), y, iInfoPaint);
        }
        if (iPage == null)
            return;
        Paint p = iLayout.iPaint;
        p.setColor(iTextColor);
        for (int[] ln : iPage.iLines) {
            TextLayout.ParaLines pl = iLayout.Para(ln[0]);
            int a = pl.iLineStart[ln[1]], b = pl.iLineStart[ln[1] + 1];
            float used = 0;
            for (int k = a; k < b; k++)
                used += pl.iWidths[k] + iLayout.iCharDistance;
            // full lines are justified; a paragraph's last line is not
            float extra = ln[1] < pl.iLineCount - 1 && b - a > 1 ? (iLayout.Width() - used) / (b - a - 1) : 0;
            float x = iLeft, y = iTop + ln[2] + iLayout.Ascent();
            for (int k = a; k < b; k++) {
                aCanvas.drawText(pl.iChars, k, 1, x, y, p);
                x += pl.iWidths[k] + iLayout.iCharDistance + extra;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent aEv) {
        float x = aEv.getX(), y = aEv.getY();
        switch (aEv.getAction()) {
            case MotionEvent.ACTION_DOWN:
                iDownX = x;
                iDownY = y;
                iMoved = false;
                iHost.OnTouchDown();
                iHandler.sendMessageDelayed(iHandler.obtainMessage(20, MotionEvent.obtain(aEv)),
                        ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(x - iDownX) > iSlop || Math.abs(y - iDownY) > iSlop) {
                    iMoved = true;
                    iHandler.removeMessages(20);
                }
                break;
            case MotionEvent.ACTION_UP:
                iHandler.removeMessages(20);
                if (iHost.InLongPress())
                    break;
                float dx = x - iDownX, dy = y - iDownY;
                if (iDownY < iTop + iSlop && dy > 3 * iSlop && dy > Math.abs(dx)) {
                    iHandler.sendEmptyMessage(50003);
                } else if (iMoved) {
                    if (Math.abs(dx) > 2 * iSlop && Math.abs(dx) > Math.abs(dy)) {
                        if (dx < 0)
                            PageDown(true);
                        else
                            PageUp(true);
                    }
                } else {
                    int r = HitRegion(x, y);
                    if (r > 0)
                        PageDown(true);
                    else if (r < 0)
                        PageUp(true);
                    else
                        iHandler.sendEmptyMessage(2001);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                iHandler.removeMessages(20);
                break;
        }
        return true;
    }

    /**
     * -1 previous page, 1 next page, 0 menu. Flip region 1 (Config$ReaderSec.iMovePageAction):
     * the left column and the top of the middle column go back, the right column and the bottom
     * of the middle column go forward, the centre opens the menu.
     */
    int HitRegion(float aX, float aY) {
        int w = getWidth(), h = getHeight();
        if (aX < w / 3f)
            return -1;
        if (aX > w * 2 / 3f)
            return 1;
        if (aY < h / 3f)
            return -1;
        return aY > h * 2 / 3f ? 1 : 0;
    }
}
