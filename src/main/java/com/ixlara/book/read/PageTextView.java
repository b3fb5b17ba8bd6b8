package com.ixlara.book.read;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.ixlara.book.config.Config$ReaderSec;
import com.ixlara.book.config.ConstantValues;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The reader's page: draws one page of a TextLayout between the reading-info bars and turns pages
 * by tap regions and swipes, with the page animation, read mode and flip region of Config$ReaderSec;
 * it also reads by itself (auto-read). Layout values come from Config$ReaderSec (ApplySettings).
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

        /** A tap paused (true) or resumed auto-read. */
        void OnAutoReadPaused(boolean aPaused);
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
    private final Paint iLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iEdgePaint = new Paint();
    private Bitmap iBgImage;
    /** Page edge width; the bottom bar's baseline and right end; the info text's ascent. */
    private int iEdge;
    private float iBarY, iBarRight, iInfoBase;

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

    /** A plain background colour (drops a background picture). */
    public void SetBackgroundColor(int aColor) {
        iBgColor = aColor;
        iBgImage = null;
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
        ApplyFontEffects(d);
        iLayout.iPrgInded = Config$ReaderSec.iPrgInded;
        iLayout.iFilterSpLine = Config$ReaderSec.iFilterSpLine;
        iLayout.iChapterNewPage = Config$ReaderSec.iCharpterNewBegin;
        iEdge = Config$ReaderSec.iPageEdgeOn ? (int) (6 * d) : 0;
        iInfoPaint.setTextSize(Config$ReaderSec.iReadInfoFontHeight * d);
        int band = (int) (Config$ReaderSec.iReadInfoFontHeight * d * 2);
        iTopBand = Config$ReaderSec.iTopReadInfo ? band : 0;
        iBottomBand = Config$ReaderSec.iBottomReadInfo ? band : 0;
        iTopMargin = (int) (Config$ReaderSec.iPageTopMargin * d);
        iBottomMargin = (int) (Config$ReaderSec.iPageBottomMargin * d);
        iLeft = (int) (Config$ReaderSec.iHorizontalMargin * d);
        iTop = iTopMargin + iTopBand;
        float lineSpace = Config$ReaderSec.iLineHeight * d;
        iLayout.Relayout(getWidth() - 2 * iLeft - iEdge, getHeight() - iTop - iBottomBand - iBottomMargin, lineSpace,
                lineSpace * Config$ReaderSec.iParaSpaceRate / 10f, Config$ReaderSec.iCharDistance * d);
        ResetPercentBarXy();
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

    /** Shows the page whose top line holds text index aPos; the end shows the last page that paging reaches. */
    public void GotoPos(int aPos) {
        iPendingPos = aPos;
        iHistory.clear();
        if (iPage != null && aPos >= iLayout.Length()) {
            for (iPage = iLayout.PageAt(0, 0); !iPage.iAtEnd; )
                iPage = NextPage(iPage);
        } else if (iPage != null)
            iPage = iLayout.PageAtPos(aPos);
        invalidate();
        if (iHost != null)
            iHost.OnPageChanged();
    }

    /**
     * Next page; at the last page the host is told instead. aWithAnim animates the turn (TurnKind);
     * with "keep a line" the last line comes again at the top. False at the end.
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
        TextLayout.Page from = iPage;
        iPage = NextPage(iPage);
        StartTurn(from, false, aWithAnim);
        invalidate();
        iHost.OnPageChanged();
        return true;
    }

    /** The page after aPage; with "keep a line" its last line comes again at the top. */
    private TextLayout.Page NextPage(TextLayout.Page aPage) {
        iLayout.iChapterNewPage = Config$ReaderSec.iCharpterNewBegin;
        if (Config$ReaderSec.iReserveLine && aPage.iLines.size() > 1)
            return iLayout.PageAt(aPage.iLines.get(aPage.iLines.size() - 1)[0], aPage.iLines.get(aPage.iLines.size() - 1)[1]);
        return iLayout.PageAt(aPage.iEndPara, aPage.iEndLine);
    }

    /** Previous page, as PageDown. */
    public boolean PageUp(boolean aWithAnim) {
        if (iPage == null)
            return false;
        if (iPage.iAtStart) {
            iHost.OnPageBoundary(false);
            return false;
        }
        TextLayout.Page from = iPage;
        TextLayout.Page prev = iHistory.isEmpty() ? null : iHistory.remove(iHistory.size() - 1);
        iLayout.iChapterNewPage = Config$ReaderSec.iCharpterNewBegin;
        if (prev != null && prev.iEndPara == iPage.iTopPara && prev.iEndLine == iPage.iTopLine)
            iPage = iLayout.PageAt(prev.iTopPara, prev.iTopLine);
        else if (prev != null && Config$ReaderSec.iReserveLine && prev.iLines.size() > 1
                && prev.iLines.get(prev.iLines.size() - 1)[0] == iPage.iTopPara
                && prev.iLines.get(prev.iLines.size() - 1)[1] == iPage.iTopLine)
            iPage = iLayout.PageAt(prev.iTopPara, prev.iTopLine);
        else {
            iHistory.clear();
            iPage = iLayout.PageBefore(iPage);
        }
        StartTurn(from, true, aWithAnim);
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
        int w = getWidth();
        if (iPage != null && iAutoRead && Config$ReaderSec.iAutoReadType != 2) {
            DrawAutoRead(aCanvas);
        } else if (iPage != null && iTurnFrom != null) {
            DrawTurn(aCanvas);
        } else {
            DrawBg(aCanvas);
            if (iPage != null)
                DrawLines(aCanvas, iPage, 0);
        }
        if (iEdge > 0) {
            // a few page edges at the right
            iEdgePaint.setColor((iTextColor & 0x00ffffff) | 0x40000000);
            for (int k = 0; k < 3; k++) {
                float x = w - iEdge + (k + 0.5f) * iEdge / 3f;
                aCanvas.drawLine(x, iTop, x, getHeight() - iBottomBand - iBottomMargin, iEdgePaint);
            }
        }
        iInfoPaint.setColor((iTextColor & 0x00ffffff) | 0x99000000);
        if (iTopBand > 0) {
            float y = iTopMargin + iInfoBase;
            aCanvas.drawText(GetSlotText(0), iLeft, y, iInfoPaint);
            String s = GetSlotText(1);
            aCanvas.drawText(s, iBarRight - iInfoPaint.measureText(s), y, iInfoPaint);
        }
        if (iBottomBand > 0) {
            aCanvas.drawText(GetSlotText(2), iLeft, iBarY, iInfoPaint);
            String s = GetSlotText(3);
            aCanvas.drawText(s, (w - iInfoPaint.measureText(s)) / 2, iBarY, iInfoPaint);
            s = GetSlotText(4);
            aCanvas.drawText(s, iBarRight - iInfoPaint.measureText(s), iBarY, iInfoPaint);
        }
    }

    /** The lines of aPage, aDy pixels lower, with the underline of Config$ReaderSec.iFontunderline. */
    void DrawLines(Canvas aCanvas, TextLayout.Page aPage, float aDy) {
        Paint p = iLayout.iPaint;
        p.setColor(iTextColor);
        int under = Config$ReaderSec.iFontunderline;
        iLinePaint.setColor((iTextColor & 0x00ffffff) | 0x80000000);
        iLinePaint.setPathEffect(under == 2 ? new DashPathEffect(new float[] { 6, 4 }, 0) : null);
        for (int[] ln : aPage.iLines) {
            TextLayout.ParaLines pl = iLayout.Para(ln[0]);
            int a = pl.iLineStart[ln[1]], b = pl.iLineStart[ln[1] + 1];
            float used = 0;
            for (int k = a; k < b; k++)
                used += pl.iWidths[k] + iLayout.iCharDistance;
            // full lines are justified; a paragraph's last line is not
            float extra = ln[1] < pl.iLineCount - 1 && b - a > 1 ? (iLayout.Width() - used) / (b - a - 1) : 0;
            float x = iLeft, y = iTop + ln[2] + iLayout.Ascent() + aDy;
            for (int k = a; k < b; k++) {
                aCanvas.drawText(pl.iChars, k, 1, x, y, p);
                x += pl.iWidths[k] + iLayout.iCharDistance + extra;
            }
            if (under != 0 && b > a) {
                float uy = y + p.getFontMetrics().descent / 2;
                aCanvas.drawLine(iLeft, uy, x - iLayout.iCharDistance - extra, uy, iLinePaint);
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
                int mode = Config$ReaderSec.iReadMode;
                if (iAutoRead) {
                    // a tap pauses or resumes auto-read
                    if (!iMoved) {
                        iAutoPaused = !iAutoPaused;
                        if (!iAutoPaused)
                            DoResumeAutoRead();
                        iHost.OnAutoReadPaused(iAutoPaused);
                    }
                } else if (iDownY < iTop + iSlop && dy > 3 * iSlop && dy > Math.abs(dx)) {
                    iHandler.sendEmptyMessage(50003);
                } else if (iMoved) {
                    // gesture mode turns pages by horizontal swipes, scroll mode scrolls lines
                    if (mode == ConstantValues.KReadmodeFlipPage && Math.abs(dx) > 2 * iSlop && Math.abs(dx) > Math.abs(dy)) {
                        if (dx < 0)
                            PageDown(true);
                        else
                            PageUp(true);
                    } else if (mode == ConstantValues.KReadmodeSmoothScroll && Math.abs(dy) > 2 * iSlop && Math.abs(dy) > Math.abs(dx)) {
                        ScrollLines(Math.round(-dy / (iLayout.iFontHeight + iLayout.iLineSpace)));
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
     * -1 previous page, 1 next page, 0 menu, by the flip region (Config$ReaderSec.iMovePageAction).
     * The centre ninth opens the menu. Region 1: the left column and the top of the middle column
     * go back, the right column and the bottom of the middle column go forward. 2: the left half
     * goes back; 3: the upper half goes back; 4: everything goes forward.
     */
    int HitRegion(float aX, float aY) {
        int w = getWidth(), h = getHeight();
        boolean centre = aX >= w / 3f && aX <= w * 2 / 3f && aY >= h / 3f && aY <= h * 2 / 3f;
        switch (Config$ReaderSec.iMovePageAction) {
            case 2:
                return centre ? 0 : aX < w / 2f ? -1 : 1;
            case 3:
                return centre ? 0 : aY < h / 2f ? -1 : 1;
            case 4:
                return centre ? 0 : 1;
        }
        if (aX < w / 3f)
            return -1;
        if (aX > w * 2 / 3f)
            return 1;
        if (aY < h / 3f)
            return -1;
        return aY > h * 2 / 3f ? 1 : 0;
    }

    ///////////////// font effects, page edge, background picture /////////////////

    private String iTypefacePath;

    /** Typeface, bold, italic and shadow of the text from Config$ReaderSec (aDensity: pixels per dp). */
    void ApplyFontEffects(float aDensity) {
        Paint p = iLayout.iPaint;
        String font = Config$ReaderSec.iFontName;
        if (!font.equals(iTypefacePath)) {
            iTypefacePath = font;
            p.setTypeface(font.length() > 0 && new File(font).exists() ? Typeface.createFromFile(font) : Typeface.DEFAULT);
        }
        p.setFakeBoldText(Config$ReaderSec.iFontBold);
        p.setTextSkewX(Config$ReaderSec.iFontItalic ? -0.25f : 0);
        if (Config$ReaderSec.iFontShadow)
            p.setShadowLayer(2 * aDensity, aDensity, aDensity, 0x80000000);
        else
            p.clearShadowLayer();
    }

    /** aToggle switches the page edge (Config$ReaderSec.iPageEdgeOn); a relayout shows it. */
    public void SwitchPageEdge(boolean aToggle) {
        if (aToggle)
            Config$ReaderSec.iPageEdgeOn = !Config$ReaderSec.iPageEdgeOn;
    }

    /** Places the reading-info bars for the current margins and page edge. */
    public void ResetPercentBarXy() {
        iInfoBase = -iInfoPaint.getFontMetrics().ascent;
        iBarRight = getWidth() - iLeft - iEdge;
        iBarY = getHeight() - iBottomMargin - iBottomBand / 2f + iInfoBase / 2;
    }

    /** A background picture over the colour, or null for the colour. */
    public void SetBackgroundImage(Bitmap aImage) {
        iBgImage = aImage;
    }

    void DrawBg(Canvas aCanvas) {
        if (iBgImage != null)
            aCanvas.drawBitmap(iBgImage, null, new Rect(0, 0, getWidth(), getHeight()), null);
        else
            aCanvas.drawColor(iBgColor);
    }

    ///////////////// page turns /////////////////

    /** The page being left while a turn is animated, else null. */
    public TextLayout.Page iTurnFrom;
    private boolean iTurnBack;
    private int iTurnKind;
    private float iTurn;
    private ValueAnimator iTurnAnim;
    /** A turn where the new page slides over the old one (gesture KGestureSlideH). */
    static final int KTurnSlide = ConstantValues.KPageAninEnd;

    /**
     * The drawing of a turn: in gesture mode by the gesture type (push, flip book, slide), else
     * the page animation (ConstantValues.KPageAnin*).
     */
    int TurnKind() {
        if (Config$ReaderSec.iReadMode != ConstantValues.KReadmodeFlipPage)
            return Config$ReaderSec.iPageAnimType;
        switch (Config$ReaderSec.iGestureType) {
            case ConstantValues.KGesturePushH:
                return ConstantValues.KPageAninTranslation;
            case ConstantValues.KGestureFlipBook:
                return ConstantValues.KPageAninAngle;
            default:
                return KTurnSlide;
        }
    }

    /** Animates the turn from aFrom to iPage, unless the turn kind is "off". */
    void StartTurn(TextLayout.Page aFrom, boolean aBack, boolean aWithAnim) {
        if (iTurnAnim != null)
            iTurnAnim.cancel();
        iTurnFrom = null;
        iTurnKind = TurnKind();
        if (!aWithAnim || iTurnKind == ConstantValues.KPageAninOff || getWidth() <= 0)
            return;
        iTurnFrom = aFrom;
        iTurnBack = aBack;
        iTurn = 0;
        iTurnAnim = ValueAnimator.ofFloat(0, 1).setDuration(300);
        iTurnAnim.addUpdateListener(a -> {
            iTurn = (Float) a.getAnimatedValue();
            invalidate();
        });
        iTurnAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator aAnimation) {
                iTurnFrom = null;
                invalidate();
            }
        });
        iTurnAnim.start();
    }

    /** A page with its background, aDx pixels to the right. */
    private void DrawPageAt(Canvas aCanvas, TextLayout.Page aPage, float aDx) {
        aCanvas.save();
        aCanvas.translate(aDx, 0);
        DrawBg(aCanvas);
        DrawLines(aCanvas, aPage, 0);
        aCanvas.restore();
    }

    private void DrawTurn(Canvas aCanvas) {
        int w = getWidth(), h = getHeight();
        float t = iTurn, dir = iTurnBack ? 1 : -1;
        TextLayout.Page from = iTurnFrom, to = iPage;
        switch (iTurnKind) {
            case ConstantValues.KPageAninTranslation:
                DrawPageAt(aCanvas, from, dir * w * t);
                DrawPageAt(aCanvas, to, dir * w * t - dir * w);
                return;
            case KTurnSlide:
                // forward the new page slides in over the old; back the old one slides away
                DrawPageAt(aCanvas, iTurnBack ? to : from, 0);
                DrawPageAt(aCanvas, iTurnBack ? from : to, iTurnBack ? w * t : w * (1 - t));
                return;
            case ConstantValues.KPageAninFadeIn:
                DrawPageAt(aCanvas, from, 0);
                aCanvas.saveLayerAlpha(0, 0, w, h, (int) (255 * t));
                DrawPageAt(aCanvas, to, 0);
                aCanvas.restore();
                return;
        }
        DrawPageAt(aCanvas, from, 0);
        aCanvas.save();
        if (iTurnKind == ConstantValues.KPageAninRollHori) {
            aCanvas.clipRect(iTurnBack ? 0 : w * (1 - t), 0, iTurnBack ? w * t : w, h);
        } else if (iTurnKind == ConstantValues.KPageAninRoll) {
            aCanvas.clipRect(0, 0, w, h * t);
        } else {
            // the new page shows through a growing triangle from a lower corner
            float cx = iTurnBack ? 0 : w;
            Path path = new Path();
            path.moveTo(cx, h);
            path.lineTo(cx + dir * 2 * w * t, h);
            path.lineTo(cx, h - 2 * h * t);
            path.close();
            aCanvas.clipPath(path);
        }
        DrawPageAt(aCanvas, to, 0);
        aCanvas.restore();
    }

    /** Moves the page top aLines lines down (negative: up) in the text. */
    void ScrollLines(int aLines) {
        if (iPage == null || aLines == 0)
            return;
        int p = iPage.iTopPara, l = iPage.iTopLine;
        for (; aLines > 0 && !iLayout.PageAt(p, l).iAtEnd; aLines--) {
            if (++l >= iLayout.Para(p).iLineCount) {
                p++;
                l = 0;
            }
        }
        for (; aLines < 0 && (p > 0 || l > 0); aLines++) {
            if (l > 0) {
                l--;
            } else {
                p--;
                l = iLayout.Para(p).iLineCount - 1;
            }
        }
        iHistory.clear();
        iPage = iLayout.PageAt(p, l);
        invalidate();
        iHost.OnPageChanged();
    }

    ///////////////// auto-read /////////////////

    static final int KAutoTickMs = 50;
    private boolean iAutoRead, iAutoPaused;
    /** Types 0 and 1: how far the next page has come in, in pixels; type 2: ms since the last turn. */
    private float iAutoOffset;
    private final Runnable iAutoTick = new Runnable() {
        @Override
        public void run() {
            AutoReadStep();
        }
    };

    /** Reads by itself in Config$ReaderSec.iAutoReadType: 0 scrolls, 1 covers line by line, 2 turns pages. */
    public void StartAutoRead() {
        int min = AutoReadLimit(false), max = AutoReadLimit(true);
        Config$ReaderSec.iAutoReadDelay = Math.max(min, Math.min(max, Config$ReaderSec.iAutoReadDelay));
        iAutoRead = true;
        iAutoPaused = false;
        iAutoOffset = 0;
        iHandler.removeCallbacks(iAutoTick);
        iHandler.postDelayed(iAutoTick, KAutoTickMs);
    }

    public void StopAutoRead() {
        iAutoRead = false;
        iAutoPaused = false;
        iAutoOffset = 0;
        iHandler.removeCallbacks(iAutoTick);
        invalidate();
    }

    public boolean IsAutoReading() {
        return iAutoRead;
    }

    public boolean IsAutoReadPaused() {
        return iAutoRead && iAutoPaused;
    }

    public void DoResumeAutoRead() {
        iAutoPaused = false;
        iHandler.removeCallbacks(iAutoTick);
        iHandler.postDelayed(iAutoTick, KAutoTickMs);
    }

    /** The speed level (types 0, 1) or the seconds per page (type 2). */
    public int GetAutoReadSpeed() {
        return Config$ReaderSec.iAutoReadDelay;
    }

    /** Raises (aUp) or lowers GetAutoReadSpeed by one; false at its limit. In type 2 up means a longer delay. */
    public boolean SpeedAutoRead(boolean aUp) {
        int v = Config$ReaderSec.iAutoReadDelay + (aUp ? 1 : -1);
        if (v < AutoReadLimit(false) || v > AutoReadLimit(true))
            return false;
        Config$ReaderSec.iAutoReadDelay = v;
        return true;
    }

    static int AutoReadLimit(boolean aMax) {
        if (Config$ReaderSec.iAutoReadType == 2)
            return aMax ? 30 : 3;
        return aMax ? 10 : 1;
    }

    void AutoReadStep() {
        if (!iAutoRead || iAutoPaused || iPage == null)
            return;
        boolean turn;
        if (Config$ReaderSec.iAutoReadType == 2) {
            iAutoOffset += KAutoTickMs;
            turn = iAutoOffset >= Config$ReaderSec.iAutoReadDelay * 1000;
        } else {
            iAutoOffset += Config$ReaderSec.iAutoReadDelay * getResources().getDisplayMetrics().density;
            turn = iAutoOffset >= iLayout.iHeight;
            invalidate();
        }
        if (turn) {
            iAutoOffset = 0;
            if (!PageDown(Config$ReaderSec.iAutoReadType == 2)) {
                StopAutoRead();
                return;
            }
        }
        iHandler.postDelayed(iAutoTick, KAutoTickMs);
    }

    /** Type 0: the text moves up with the next page below; type 1: the next page comes down over it. */
    private void DrawAutoRead(Canvas aCanvas) {
        int w = getWidth();
        float off = iAutoOffset;
        TextLayout.Page next = iLayout.PageAt(iPage.iEndPara, iPage.iEndLine);
        DrawBg(aCanvas);
        aCanvas.save();
        aCanvas.clipRect(0, iTop, w, iTop + iLayout.iHeight);
        if (Config$ReaderSec.iAutoReadType == 0) {
            DrawLines(aCanvas, iPage, -off);
            DrawLines(aCanvas, next, iLayout.iHeight - off);
        } else {
            aCanvas.save();
            aCanvas.clipRect(0, iTop, w, iTop + off);
            DrawLines(aCanvas, next, 0);
            aCanvas.restore();
            aCanvas.clipRect(0, iTop + off, w, iTop + iLayout.iHeight);
            DrawLines(aCanvas, iPage, 0);
            iLinePaint.setPathEffect(null);
            aCanvas.restore();
            aCanvas.drawLine(0, iTop + off, w, iTop + off, iLinePaint);
            return;
        }
        aCanvas.restore();
    }
}
