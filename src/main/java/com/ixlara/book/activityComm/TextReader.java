/*
 * Loads a plain-text book, or an online book (.ibe) chapter by chapter through
 * OnlineContentsManager, and shows it page by page in iPageTextView, which calls back through the
 * PageTextView.Host methods. The reading position is stored as JSON under KReadPosKey plus
 * iUniqueId: OpenBook reads it, and SaveCurrentReadinfo writes it and reports the percent to
 * Bookshelf. onCreate must load Config$ReaderSec before it builds the views, and it creates the
 * handlers before OpenBook because online loading reports to iHandler. onResume starts the battery
 * receiver and the minute timer (message 10 on iTimerHandler), and onPause stops both and saves.
 * The two menu grids keep their layout in Config$ReaderSec.iDragMenu, and setting panels open one
 * at a time inside iPanelHost.
 */
package com.ixlara.book.activityComm;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlara.book.R;
import com.ixlara.book.activityManager.BaseActivity;
import com.ixlara.book.adapter.DragAdapter;
import com.ixlara.book.bookstore.CmccBookstore$MCmccTempParam;
import com.ixlara.book.bookstore.YdxBookstore$MYdxTempParam;
import com.ixlara.book.config.Config;
import com.ixlara.book.config.Config$ReaderSec;
import com.ixlara.book.config.Config$ThemeStyleItem;
import com.ixlara.book.config.ConstantValues;
import com.ixlara.book.config.DataMeta;
import com.ixlara.book.config.OnlineParams;
import com.ixlara.book.dialog.DialogMaker;
import com.ixlara.book.dialog.EasyDialog;
import com.ixlara.book.meta.ClassMeta$MBookshelfSaveData;
import com.ixlara.book.read.OnlineContentsManager;
import com.ixlara.book.read.PageTextView;
import com.ixlara.book.read.ReadParam$BookMark;
import com.ixlara.book.read.ReadParam$BookSearchResult;
import com.ixlara.book.read.TextLayout;
import com.ixlara.book.utils.DeviceInfo;
import com.ixlara.book.utils.PluginUtilImpl;
import com.ixlara.book.views.MyEditText;
import com.ixlara.book.views.MyGridView;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The reading screen. Opens the book file named by the "filename" extra (optional "bookname",
 * "uniqueid"), shows it one page at a time in iPageTextView and keeps the reading position per
 * book. Open it with LaunchBook. The toolbar (tap the centre) leads to the features through
 * HandleMenuClick.
 */
public class TextReader extends BaseActivity implements PageTextView.Host, View.OnClickListener {
    /** Launch retries of TextReaderLaunchHandler; LaunchBook resets it. */
    static int sDelayCount;
    /** First visible row of the bookmark list, kept for the same book. */
    static int sBookMarkListPosition;
    /**
     * Path of the last book opened by any reader instance. OpenBook compares it with the new path
     * and resets sBookMarkListPosition only when a different book is opened.
     */
    private static String sLastBookFile;

    // menu item ids (HandleMenuClick)
    static final int KMenu_Bookmarks = 1;
    /**
     * These ids are the numbers stored in Config$ReaderSec.iDragMenu and in view tags, and id n
     * takes its label from entry n-1 of reader_menu_names.
     */
    static final int KMenu_AddBookmark = 2;
    static final int KMenu_GotoPercent = 3;
    static final int KMenu_Brightness = 4;
    static final int KMenu_Exit = 5;

    /**
     * The full key adds the decimal iUniqueId. For example, id 123 gives "readpos_123", holding
     * JSON with "pos" (section), "offset" (character), "percent" and "removeerrbreak".
     */
    static final String KReadPosKey = "readpos_";

    public PageTextView iPageTextView;
    /**
     * A TextReaderMessageHandler shared with the page view and OnlineContentsManager; it carries
     * the delayed save (message 11), message 6 and online results, and onDestroy clears it.
     */
    Handler iHandler;
    /**
     * Carries only message 10, which re-posts itself every minute while the activity is resumed.
     */
    Handler iTimerHandler;
    /** "Remove wrong line breaks" now, and as it was when the book was opened. */
    boolean iCurRemoveErrBreak;
    boolean iLastRemoveErrBreak;
    /**
     * Cleared by OnTouchDown on every touch, and reported to the page view through InLongPress.
     */
    boolean mInLongPress;
    /**
     * For a local file it comes from the layout's ChapterCount; for an online book it comes from
     * the manager's chapter count when a chapter is shown.
     */
    int iBookCharpterCount;
    /** The go-to-percent dialog while it is open. */
    Dialog iNaviDialog;
    int iCurCharpterIndex = -1;
    /**
     * Kept so that OnPageBoundary does not stack a second dialog while one is still showing.
     */
    Dialog iReadNextDlg;
    /** ConstantValues.FILE_FORMAT_* of the open book. */
    int iReadType;

    String iFileName;
    String iBookName;
    /**
     * Key for the saved position and bookmarks. It is either the "uniqueid" extra or GetUniqueId
     * of the path.
     */
    long iUniqueId;
    /** Store book id and ConstantValues.KOnline_* of the book, from the shelf ("bookid", "onlinetype"). */
    String iBookId;
    int iOnlineType;
    /** The section shown: 0 for a local file (the chapter for online books). */
    int iCurSection;
    /**
     * The length of the book file when it was opened; GetCurReadPercent copies it into each
     * bookmark.
     */
    long iFileSize;
    /**
     * Shown and hidden together by SwitchToolbarVisible; whether the toolbar is visible decides if
     * the system bars are hidden.
     */
    private View iToolbar, iMenubar;
    /**
     * Posted to iHandler after setParams, with true when the system bars should be hidden.
     */
    private TextReader$HideSystemUIRunnable iHideSystemUI;
    private BroadcastReceiver iBatteryReceiver;
    /**
     * Reset by restartIdleTime on each key, touch and resume; HandleTimeUpdate measures idle time
     * from it.
     */
    private long iLastActionTime;
    /**
     * The idle prompt. If it is still showing at a later idle check, the reader saves and closes.
     */
    private Dialog iIdleDialog;
    /**
     * Set by ShowNaviDialog; UpdateReadPercentBar uses these views only while iNaviDialog is set.
     */
    private TextView iPercentTv;
    private SeekBar iPercentBar;

    /** Opens a book (extras as the intent's) once any older reader has gone. */
    public static void LaunchBook(Bundle aExtras) {
        // Each launch starts with a fresh retry count for TextReaderLaunchHandler.
        sDelayCount = 0;
        TextReaderLaunchHandler h = new TextReaderLaunchHandler();
        // Message what 0 carries the extras as its obj.
        h.sendMessage(h.obtainMessage(0, aExtras));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The settings must be loaded first, because colours, brightness, the menu layout and
        // orientation below all read Config$ReaderSec.
        Config$ReaderSec.Load();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_text_reader);
        // the page lies under the status bar; the toolbar makes room for it
        getWindow().getDecorView().setSystemUiVisibility(ConstantValues.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | ConstantValues.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // The handlers exist before SetHost and OpenBook, since both pass iHandler on.
        iHandler = new TextReaderMessageHandler(this);
        iTimerHandler = new TextReader$TimerHandler(this);
        iHideSystemUI = new TextReader$HideSystemUIRunnable(this);
        iBatteryReceiver = new TextReader$BatteryReceiver(this);

        iPageTextView = (PageTextView) findViewById(R.id.reader_page);
        iPageTextView.SetHost(this, iHandler);
        iToolbar = findViewById(R.id.reader_toolbar);
        iMenubar = findViewById(R.id.reader_menubar);
        findViewById(R.id.reader_back_btn).setOnClickListener(this);
        findViewById(R.id.reader_addshelf_btn).setOnClickListener(new TextReader$AddShelfClickListener(this));
        // Builds the menu grids and panels and applies the saved orientation and keep-screen-on
        // setting before the book is loaded.
        InitMenuAndPanels();

        ApplyColors();
        // With automatic brightness off, the 0..100 setting for the current mode becomes the
        // window brightness. For example, 60 gives 0.6f.
        if (!Config$ReaderSec.iAutoBrightness) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.screenBrightness = (Config$ReaderSec.iNightmode ? Config$ReaderSec.iNightBrightness : Config$ReaderSec.iBrightness) / 100f;
            getWindow().setAttributes(lp);
        }
        // A book that cannot be opened closes the activity right away; iFileName stays null, so
        // onPause does not save.
        if (!OpenBook(getIntent().getExtras()))
            finish();
        iHandler.sendEmptyMessage(6);
    }

    /** Loads the book file and shows it at its saved position. False (iFileName stays null) if it cannot be read. */
    boolean OpenBook(Bundle aExtras) {
        // A missing "filename" extra makes the lower-casing below throw, and the catch turns that
        // into the failure toast.
        String file = aExtras.getString("filename");
        char[] text;
        try {
            // The check is case-insensitive, so ".IBE" also counts as online. An online book
            // yields an empty array and its chapter text arrives later through GotoBookmark.
            text = file.toLowerCase(Locale.US).endsWith(".ibe") ? OpenOnlineBook(file) : TextLayout.LoadTxt(file);
        } catch (Exception e) {
            Toast.makeText(that, "打开文件失败!", Toast.LENGTH_SHORT).show();
            return false;
        }
        // Set only after the text loaded, so the other fields describe a readable book.
        iFileName = file;
        iFileSize = new File(file).length();
        // An explicit "uniqueid" from the caller wins over the hash of the path.
        iUniqueId = aExtras.containsKey("uniqueid") ? aExtras.getLong("uniqueid") : GetUniqueId(file);
        String name = new File(file).getName();
        iBookName = aExtras.getString("bookname");
        if (iBookName == null)
            iBookName = name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
        iBookId = aExtras.getString("bookid", "");
        iOnlineType = aExtras.getInt("onlinetype", ConstantValues.KOnline_NONE);
        // Only IBE or TXT is set here, from the same ".ibe" test as the load above.
        iReadType = name.toLowerCase(Locale.US).endsWith(".ibe") ? ConstantValues.FILE_FORMAT_IBE : ConstantValues.FILE_FORMAT_TXT;
        if (!iFileName.equals(sLastBookFile))
            sBookMarkListPosition = 0;
        sLastBookFile = iFileName;

        // Defaults for a book never saved: section 0, offset 0 and the global wrong-break setting.
        // Missing keys fall back to these through optInt and optBoolean.
        int pos = 0;
        iCurRemoveErrBreak = Config$ReaderSec.iRemoveErrBreak;
        try {
            // An unsaved book reads "{}", which leaves the defaults in place. Malformed JSON
            // throws before any field is set and is only logged.
            JSONObject j = new JSONObject(Config.GetString(KReadPosKey + iUniqueId, "{}"));
            iCurSection = j.optInt("pos", 0);
            pos = j.optInt("offset", 0);
            iCurRemoveErrBreak = j.optBoolean("removeerrbreak", iCurRemoveErrBreak);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A snapshot taken at open; ShowExitDialog compares it with iCurRemoveErrBreak to offer
        // restoring the layout.
        iLastRemoveErrBreak = iCurRemoveErrBreak;
        ((TextView) findViewById(R.id.reader_title_tv)).setText(iBookName);
        iPageTextView.iBookName = iBookName;
        iPageTextView.SetRemoveErrBreak(iCurRemoveErrBreak);
        // The saved character offset becomes the first page. For an online book this lays out the
        // empty array until the chapter is loaded.
        iPageTextView.SetText(text, text.length, pos);
        iBookCharpterCount = iPageTextView.iLayout.ChapterCount();
        if (iReadType == ConstantValues.FILE_FORMAT_IBE)
            GotoBookmark(iCurSection, pos);
        return true;
    }

    /** The id a local book's bookmarks and position are kept under, from its path. */
    static long GetUniqueId(String aFileName) {
        // Masks the signed hash to an unsigned 32-bit value, so the id is never negative. For
        // example, a hashCode of -1 gives 4294967295.
        return aFileName.hashCode() & 0xffffffffL;
    }

    /**
     * Picks the day or night colours from the mode, then sets any image background without a
     * redraw, because callers redraw themselves.
     */
    void ApplyColors() {
        boolean night = Config$ReaderSec.iNightmode;
        iPageTextView.SetBackgroundColor(night ? Config$ReaderSec.iNightBgColor : Config$ReaderSec.iBgColor);
        iPageTextView.SetTextColor(night ? Config$ReaderSec.iNightTextColor : Config$ReaderSec.iTextColor);
        SetReadImageBg(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The battery broadcast is registered only while resumed, and onPause unregisters it, so
        // the two calls stay paired.
        registerReceiver(iBatteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // Sending message 10 at once runs the first time update now, and TextReader$TimerHandler
        // then repeats it each minute until onPause removes it.
        iTimerHandler.sendEmptyMessage(10);
        restartIdleTime();
        // the reading-info settings may have changed the bars
        iPageTextView.RelayoutAndReLocate(iPageTextView.GetTopPos());
        // The system bars are hidden only while the toolbar is hidden.
        iHideSystemUI.setParams(iToolbar.getVisibility() != View.VISIBLE);
        iHandler.post(iHideSystemUI);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The pending delayed save (11) is dropped and the position is saved directly instead, so
        // nothing is lost when the activity stops.
        unregisterReceiver(iBatteryReceiver);
        iTimerHandler.removeMessages(10);
        iHandler.removeMessages(11);
        if (iFileName != null)
            SaveCurrentReadinfo(null, false);
        // Persists every reader setting changed during this session, such as the menu layout,
        // brightness and night mode.
        Config$ReaderSec.Save();
    }

    @Override
    protected void onDestroy() {
        // Drops pending messages and runnables, such as iHideSystemUI and the delayed save, so
        // none run after the activity is gone.
        iHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key, even one passed on to the system, counts as user activity for the idle prompt.
        restartIdleTime();
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back first closes an open panel, then hides the toolbar, and only then asks
                // whether to leave the reader.
                if (DestroyPanels())
                    return true;
                if (iToolbar.getVisibility() == View.VISIBLE)
                    SwitchToolbarVisible();
                else
                    ShowExitDialog();
                return true;
            case KeyEvent.KEYCODE_MENU:
                SwitchToolbarVisible();
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // Volume down and the down and right keys turn forward; onKeyUp also swallows the
                // volume release.
                iPageTextView.PageDown(true);
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_LEFT:
                iPageTextView.PageUp(true);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // volume keys turn pages, so their release must not reach the system either
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
            return true;
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // Menu views keep their menu id as tag text; for example, tag "3" opens the go-to dialog.
        // Views without a tag are ignored here.
        if (v.getTag() != null) {
            SwitchToolbarVisible();
            HandleMenuClick(Integer.parseInt(v.getTag().toString()));
        }
    }

    ///////////////// page view host /////////////////

    @Override
    public void OnTouchDown() {
        mInLongPress = false;
        restartIdleTime();
    }

    @Override
    public boolean InLongPress() {
        return mInLongPress;
    }

    /** Saves the position a second after the last move (message 11). */
    @Override
    public void OnPageChanged() {
        iHandler.removeMessages(11);
        iHandler.sendEmptyMessageDelayed(11, 1000);
    }

    /** The end or start of the text: says so in iReadNextDlg. */
    @Override
    public void OnPageBoundary(boolean aNext) {
        // Skips when the boundary dialog is already showing, or when an online book has moved on
        // to a cached neighbouring chapter.
        if (iReadNextDlg != null && iReadNextDlg.isShowing() || OnlinePageBoundary(aNext))
            return;
        View v = LayoutInflater.from(this).inflate(R.layout.reader_next_dlg, null);
        ((TextView) v.findViewById(R.id.read_next_tv)).setText(aNext ? "已经是最后一页了" : "已经是第一页了");
        boolean online = iReadType == ConstantValues.FILE_FORMAT_IBE || iReadType == ConstantValues.FILE_FORMAT_IBE_C;
        // The button listener gets whether the book is in an online format and the direction of
        // the boundary.
        v.findViewById(R.id.read_next_btn).setOnClickListener(new ReadNextDialogClickListener(this, online, aNext));
        iReadNextDlg = DialogMaker.createContentDialog(this, 0, 0, getString(R.string.hint), v, null, null, null, false);
        iReadNextDlg.show();
    }

    /** Copies the pressed paragraph. */
    public void onLongPress(MotionEvent aEvent) {
        // A negative result means no paragraph lies under the touch point, so nothing is copied.
        int para = iPageTextView.ParagraphAt(aEvent.getX(), aEvent.getY());
        if (para < 0)
            return;
        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", iPageTextView.iLayout.ParagraphText(para)));
        Toast.makeText(that, "已复制本段文字", Toast.LENGTH_SHORT).show();
    }

    ///////////////// toolbar and menu /////////////////

    /** Shows or hides the toolbar and menu bar; the system bars follow them. */
    void SwitchToolbarVisible() {
        boolean show = iToolbar.getVisibility() != View.VISIBLE;
        // The top padding equals the status bar height, because the window is laid out under the
        // status bar.
        iToolbar.setPadding(0, DeviceInfo.Instance().iSys_status_height, 0, 0);
        iToolbar.setVisibility(show ? View.VISIBLE : View.GONE);
        iMenubar.setVisibility(show ? View.VISIBLE : View.GONE);
        // Hiding the bars while editing leaves edit mode, which also saves the current
        // arrangement.
        if (!show && iDragMenuBeginEdit)
            SwitchMenuEdit();
        iHideSystemUI.setParams(!show);
        iHandler.post(iHideSystemUI);
    }

    void HandleMenuClick(int aId) {
        switch (aId) {
            case KMenu_Bookmarks:
                Intent intent = new Intent(this, BookContentsActivity.class);
                intent.putExtra("filename", iFileName);
                intent.putExtra("uniqueid", iUniqueId);
                startActivity(intent);
                break;
            case KMenu_AddBookmark:
                // The bookmark includes the page text and chapter name, and the toast reports
                // whether Config accepted it.
                boolean ok = Config.AddBookmark(iUniqueId, GetCurReadPercent(true));
                Toast.makeText(that, ok ? "已添加书签" : "添加书签失败", Toast.LENGTH_SHORT).show();
                break;
            case KMenu_GotoPercent:
                ShowNaviDialog();
                break;
            case KMenu_Brightness:
                ShowBrightnessDialog();
                break;
            case KMenu_Exit:
                ShowExitDialog();
                break;
            case KMenu_Layout:
                ShowLayoutPane();
                break;
            case KMenu_Theme:
                // Any open panel is destroyed first, so only one panel is ever hosted at a time.
                // Unknown ids fall through and do nothing.
                DestroyPanels();
                iThemePanel = new TextReader$ThemeSettingPanel(this);
                ShowPanel(iThemePanel.iRoot);
                break;
            case KMenu_Preference:
                DestroyPanels();
                iPrefPanel = new TextReader$PreferenceSettingPanel(this);
                ShowPanel(iPrefPanel.iRoot);
                break;
            case KMenu_AutoRead:
                StartAutoRead();
                break;
            case KMenu_Night:
                SwitchNightMode();
                break;
            case KMenu_Search:
                ShowSearchDialog();
                break;
        }
    }

    ///////////////// position /////////////////

    /** The position of the page top as a bookmark; aWithText adds its text and chapter name. */
    ReadParam$BookMark GetCurReadPercent(boolean aWithText) {
        // Section, top character offset and percent come from the page view; only aWithText pays
        // for reading the paragraph text.
        int pos = iPageTextView.GetTopPos();
        ReadParam$BookMark bm = new ReadParam$BookMark(null, iCurSection, pos, iPageTextView.GetPercent());
        bm.iRemoveErrBreak = iCurRemoveErrBreak;
        bm.iFileSize = iFileSize;
        if (aWithText) {
            TextLayout.LineInfo li = iPageTextView.GetTopLineInfo();
            bm.iName = iPageTextView.iLayout.ParagraphText(li.iPara).trim();
            // The name is the trimmed first paragraph on the page, cut to 40 characters.
            if (bm.iName.length() > 40)
                bm.iName = bm.iName.substring(0, 40);
            bm.iCharpterName = iPageTextView.GetReadInfoText(ConstantValues.KReadinfoChapterName);
        }
        return bm;
    }

    /** Jumps to char aOffset of section aPos (the chapter of an online book). */
    void GotoBookmark(int aPos, int aOffset) {
        // For an online book the chapter must be loaded first. When it still has to be fetched,
        // the section and position stay unchanged until the fetch result arrives.
        if (iReadType == ConstantValues.FILE_FORMAT_IBE && !ShowOnlineCharpter(aPos, aOffset))
            return;
        iCurSection = aPos;
        iPageTextView.GotoPos(aOffset);
        // NEGATIVE_INFINITY asks for the page view's current percent, and false leaves the go-to
        // dialog's bar where the user put it.
        UpdateReadPercentBar(Double.NEGATIVE_INFINITY, false);
    }

    /** Jumps to a fraction (0..1) of the text; the go-to dialog's label names the new page's chapter. */
    void GotoBookPostion(double aFraction) {
        // The fraction scales the layout length. For example, 0.25 of 80000 characters goes to
        // offset 20000 and shows 25%.
        iPageTextView.GotoPos((int) (aFraction * iPageTextView.iLayout.Length()));
        UpdateReadPercentBar(aFraction * 100, false);
    }

    /**
     * Shows aPercent (0..100) in the go-to dialog, or the current percent for
     * NEGATIVE_INFINITY; aSetBar also moves its bar.
     */
    void UpdateReadPercentBar(double aPercent, boolean aSetBar) {
        // Without the go-to dialog there is nothing to update, so jumps from elsewhere cost
        // nothing here.
        if (iNaviDialog == null)
            return;
        double pct = aPercent == Double.NEGATIVE_INFINITY ? iPageTextView.GetPercent() : aPercent;
        iPercentTv.setText(String.format(Locale.US, "%.2f%%  %s", pct,
                iPageTextView.GetReadInfoText(ConstantValues.KReadinfoChapterName)));
        if (aSetBar)
            iPercentBar.setProgress((int) Math.round(pct * 100));
    }

    /**
     * Keeps the position for reopening and hands the percent to the bookshelf. aData may carry
     * shelf details; null builds it from the open book.
     */
    void SaveCurrentReadinfo(ClassMeta$MBookshelfSaveData aData, boolean aQuitSave) {
        ReadParam$BookMark bm = GetCurReadPercent(false);
        try {
            JSONObject j = new JSONObject();
            // Same keys as OpenBook reads: "pos" is the section and "offset" is the character.
            j.put("pos", bm.iPos);
            j.put("offset", bm.iOffset);
            j.put("percent", bm.iPercent);
            j.put("removeerrbreak", bm.iRemoveErrBreak);
            Config.PutString(KReadPosKey + iUniqueId, j.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Callers without shelf details get a fresh record filled from the open book.
        if (aData == null)
            aData = new ClassMeta$MBookshelfSaveData();
        aData.iFileName = iFileName;
        aData.iFileFormatType = iReadType;
        aData.iPercent = bm.iPercent;
        // The chapter index is looked up from the saved character offset in the current layout.
        aData.iCurrentChapter = iPageTextView.iLayout.ChapterIndexAt(bm.iOffset);
        aData.iOnlineType = iOnlineType;
        aData.iFromOpened = true;
        aData.iQuitSave = aQuitSave;
        Bookshelf.SaveReadinfo(aData);
    }

    /** Puts the book on the shelf: a file in the book folder is already on the local shelf. */
    void DoAddtoBookshelf() {
        // A book whose parent folder is the book folder under the SD card path is taken as already
        // on the local shelf. File equality compares the path strings.
        File dir = new File(DeviceInfo.iSdcardPath + PluginUtilImpl.getInstance().iRootIbook);
        if (dir.equals(new File(iFileName).getParentFile())) {
            Toast.makeText(that, "本书已在书架上", Toast.LENGTH_SHORT).show();
            return;
        }
        // Any other file goes to the online shelf with its store id, online type and format.
        Bookshelf.AddToOnlineShelf(iBookId, iBookName, iOnlineType, iReadType, iFileName);
        Toast.makeText(that, "已加入书架", Toast.LENGTH_SHORT).show();
    }

    ///////////////// time, idle, exit /////////////////

    /** Every minute: the clock, and the idle prompt after iIdleExitMode minutes without input. */
    void HandleTimeUpdate() {
        iPageTextView.UpdateTimeInfo();
        int idle = Config$ReaderSec.iIdleExitMode;
        // The limit is in minutes. For example, 30 means 1,800,000 ms since the last input; 0 or
        // less turns the check off.
        if (idle > 0 && System.currentTimeMillis() - iLastActionTime >= idle * 60000L) {
            // A prompt still open a minute later was never answered, so the reader saves through
            // exit and then closes.
            if (iIdleDialog != null && iIdleDialog.isShowing()) {
                // unanswered for a minute: leave
                iIdleDialog.dismiss();
                exit();
                finish();
                return;
            }
            EasyDialog d = DialogMaker.createAlertDialog(this, 0, 0, getString(R.string.hint),
                    "您已经" + idle + "分钟没有操作了，还要继续阅读吗？", new String[] { "30分钟后再提醒", "继续阅读" },
                    new TextReader$IdleDialogListener(this), null, false);
            d.setDismissAfterClick(true);
            d.show();
            iIdleDialog = d;
        }
    }

    void restartIdleTime() {
        iLastActionTime = System.currentTimeMillis();
    }

    void ShowExitDialog() {
        // The second button appears only when the wrong-line-break setting changed while this book
        // was open.
        String[] btns = iCurRemoveErrBreak != iLastRemoveErrBreak ? new String[] { "退出", "还原排版后退出" }
                : new String[] { "退出" };
        EasyDialog d = DialogMaker.createAlertDialog(this, 0, 0, getString(R.string.hint), "确定要退出阅读吗？", btns,
                new TextReader$ExitDialogListener(this), null, false);
        d.setDismissAfterClick(true);
        d.setCanceledOnTouchOutside(true);
        d.show();
    }

    /** Saves the reading state before leaving. True when leaving is already under way. */
    boolean exit() {
        // Once finishing has begun, the state is not saved a second time.
        if (isFinishing())
            return true;
        SaveCurrentReadinfo(null, true);
        return false;
    }

    ///////////////// menu bars, panels, auto-read, night mode, search /////////////////

    static final int KMenu_Layout = 6;
    static final int KMenu_Theme = 7;
    static final int KMenu_Preference = 8;
    static final int KMenu_AutoRead = 9;
    static final int KMenu_Night = 10;
    static final int KMenu_Search = 11;

    MyGridView iTopGridView, iBottomGridView;
    /** Menu edit mode: a tap moves the item to the other bar. */
    boolean iDragMenuBeginEdit;
    /** An item is flying between the bars. */
    boolean isMove;
    /** Text position kept across a relayout. */
    int iScrollCharPos;
    TextView iAutoReadSpeedTv;
    Toast iToast;
    TextReader$TextLayoutPanel iLayoutPanel;
    TextReader$ThemeSettingPanel iThemePanel;
    TextReader$PreferenceSettingPanel iPrefPanel;
    Dialog iSearchDialog;
    List<ReadParam$BookSearchResult> iSearchResults;
    private View iAutoReadBar;
    private ViewGroup iPanelHost, iMoveLayer;

    void InitMenuAndPanels() {
        iTopGridView = (MyGridView) findViewById(R.id.reader_top_grid);
        iBottomGridView = (MyGridView) findViewById(R.id.reader_bottom_grid);
        // The format is "top ids;bottom ids", with ids separated by commas. The -1 limit keeps an
        // empty trailing group, so "1,2;" gives an empty bottom bar.
        String[] bars = Config$ReaderSec.iDragMenu.split(";", -1);
        String[] names = getResources().getStringArray(R.array.reader_menu_names);
        List<DataMeta.ChannelItem> top = new ArrayList<DataMeta.ChannelItem>(), bottom = new ArrayList<DataMeta.ChannelItem>();
        // Indexed 1..names.length. It drops ids out of range and repeated ids, and a repeated id
        // keeps its first place.
        boolean[] seen = new boolean[names.length + 1];
        // Only the first two groups are read; any further groups are ignored.
        for (int g = 0; g < 2 && g < bars.length; g++) {
            for (String id : bars[g].split(",")) {
                // Blank tokens become 0 and are skipped by the range check below.
                int i = id.trim().isEmpty() ? 0 : Integer.parseInt(id.trim());
                if (i > 0 && i <= names.length && !seen[i]) {
                    seen[i] = true;
                    (g == 0 ? top : bottom).add(new DataMeta.ChannelItem(g, i, names[i - 1]));
                }
            }
        }
        // items the saved arrangement does not know go to the bottom bar
        for (int i = 1; i <= names.length; i++) {
            // For example, with 11 names and the setting "1,2,2;5", the top bar is [1,2] and the
            // bottom bar is [5,3,4,6,7,8,9,10,11].
            if (!seen[i])
                bottom.add(new DataMeta.ChannelItem(1, i, names[i - 1]));
        }
        iTopGridView.setAdapter(new DragAdapter(this, top));
        iBottomGridView.setAdapter(new DragAdapter(this, bottom));
        iTopGridView.setOnItemClickListener(new TextReader$TopMenuClickListener(this));
        iBottomGridView.setOnItemClickListener(new TextReader$BottomMenuClickListener(this));
        findViewById(R.id.reader_menu_edit_btn).setOnClickListener(v -> SwitchMenuEdit());

        iAutoReadBar = findViewById(R.id.reader_autoread_bar);
        iAutoReadSpeedTv = (TextView) findViewById(R.id.autoread_speed_tv);
        findViewById(R.id.autoread_faster_btn).setOnClickListener(new AutoReadFasterClickListener(this));
        findViewById(R.id.autoread_slower_btn).setOnClickListener(new AutoReadSlowerClickListener(this));
        findViewById(R.id.autoread_stop_btn).setOnClickListener(new AutoReadStopClickListener(this));
        // One shared toast, so a new auto-read message replaces the one showing instead of
        // queueing behind it.
        iToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

        iPanelHost = (ViewGroup) findViewById(R.id.reader_panel_host);
        // A tap on the host outside a panel closes every panel.
        iPanelHost.setOnClickListener(v -> DestroyPanels());
        iMoveLayer = (ViewGroup) findViewById(R.id.reader_move_layer);
        // false applies the saved settings without toggling them.
        SwitchScreenGravity(false);
        SwitchScreenKeepOn(false);
    }

    /** Enters or leaves menu edit mode; leaving keeps the arrangement. */
    void SwitchMenuEdit() {
        iDragMenuBeginEdit = !iDragMenuBeginEdit;
        ((TextView) findViewById(R.id.reader_menu_edit_btn)).setText(iDragMenuBeginEdit ? R.string.reader_menu_edit_done : R.string.reader_menu_edit);
        if (iDragMenuBeginEdit)
            return;
        // Builds the same format InitMenuAndPanels reads. For example, top [1,3] and bottom [2]
        // give "1,3;2".
        StringBuilder sb = new StringBuilder();
        for (GridView grid : new GridView[] { iTopGridView, iBottomGridView }) {
            DragAdapter a = (DragAdapter) grid.getAdapter();
            for (int i = 0; i < a.getCount(); i++)
                sb.append(i > 0 ? "," : "").append(a.getItem(i).iId);
            sb.append(grid == iTopGridView ? ";" : "");
        }
        Config$ReaderSec.iDragMenu = sb.toString();
    }

    /** A picture of the tapped grid cell's item to fly, or null before it is laid out. */
    ImageView getView(View aCell) {
        // A cell not yet laid out has no size to draw, and the top-grid listener treats null as no
        // move.
        View item = aCell.findViewById(R.id.text_item);
        if (item.getWidth() <= 0 || item.getHeight() <= 0)
            return null;
        // Draws the item into a new ARGB_8888 bitmap the size of the item, which becomes the image
        // that flies between the bars.
        Bitmap b = Bitmap.createBitmap(item.getWidth(), item.getHeight(), Bitmap.Config.ARGB_8888);
        item.draw(new Canvas(b));
        ImageView iv = new ImageView(this);
        iv.setImageBitmap(b);
        return iv;
    }

    /** Flies aView from aFrom to aTo (window coordinates) over the screen; TextReader$MoveAnimListener finishes the move. */
    void MoveAnim(ImageView aView, int[] aFrom, int[] aTo, GridView aSrcGrid) {
        // The move layer's window position turns window coordinates into layer coordinates. For
        // example, from (300,900) to (120,400) with the layer at (0,80) animates from (300,820) to
        // (120,320).
        int[] base = new int[2];
        iMoveLayer.getLocationInWindow(base);
        Bitmap b = ((BitmapDrawable) aView.getDrawable()).getBitmap();
        // The image is added at its bitmap size, so the flying copy matches the source cell.
        iMoveLayer.addView(aView, new FrameLayout.LayoutParams(b.getWidth(), b.getHeight()));
        TranslateAnimation a = new TranslateAnimation(aFrom[0] - base[0], aTo[0] - base[0], aFrom[1] - base[1], aTo[1] - base[1]);
        a.setDuration(300);
        // TextReader$MoveAnimListener gets the layer, the image and the source grid for when the
        // 300 ms flight ends.
        a.setAnimationListener(new TextReader$MoveAnimListener(this, iMoveLayer, aView, aSrcGrid));
        aView.startAnimation(a);
    }

    void ShowPanel(View aRoot) {
        // Panels fill the width and sit at the bottom of the host.
        iPanelHost.addView(aRoot, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        iPanelHost.setVisibility(View.VISIBLE);
    }

    private void HidePanel(View aRoot) {
        iPanelHost.removeView(aRoot);
        // Hiding the empty host keeps its visibility equal to whether a panel is open, which
        // DestroyPanels and the back key rely on.
        if (iPanelHost.getChildCount() == 0)
            iPanelHost.setVisibility(View.GONE);
    }

    /** Closes the open panel; false when none was open. */
    boolean DestroyPanels() {
        // Read before the panels are destroyed, because destroying them can hide the host.
        boolean open = iPanelHost.getVisibility() == View.VISIBLE;
        DestroyLayoutPanel();
        DestroyThemeSettingPanel();
        DestroyPreferenceSettingPanel();
        return open;
    }

    void ShowLayoutPane() {
        DestroyPanels();
        iLayoutPanel = new TextReader$TextLayoutPanel(this);
        ShowPanel(iLayoutPanel.iRoot);
    }

    void DestroyLayoutPanel() {
        if (iLayoutPanel != null) {
            // Remembers the layout panel's last focused entry for the next time it opens.
            Config$ReaderSec.iLayoutPanelLastIndex = iLayoutPanel.iLastFocusIndex;
            HidePanel(iLayoutPanel.iRoot);
            iLayoutPanel = null;
        }
    }

    void DestroyThemeSettingPanel() {
        if (iThemePanel != null) {
            HidePanel(iThemePanel.iRoot);
            iThemePanel = null;
        }
    }

    void DestroyPreferenceSettingPanel() {
        if (iPrefPanel != null) {
            HidePanel(iPrefPanel.iRoot);
            iPrefPanel = null;
        }
    }

    /** Lays the text out again with the current settings, at the same top line. */
    void RelayoutKeepTop() {
        // The character that starts the top line anchors the new layout, so reading resumes at the
        // same text.
        iScrollCharPos = iPageTextView.GetTopLineInfo().iStartPos;
        iPageTextView.RelayoutAndReLocate(iScrollCharPos);
        iPageTextView.DrawAndInvalidateNoAnim();
    }

    void SwitchReadMode(int aMode) {
        Config$ReaderSec.iReadMode = aMode;
    }

    void AdjustPageGestureProp(int aType) {
        Config$ReaderSec.iGestureType = aType;
    }

    void AdjustPageAnimProp(int aType) {
        Config$ReaderSec.iPageAnimType = aType;
    }

    void SwitchFlipPageRegion(int aRegion) {
        Config$ReaderSec.iMovePageAction = aRegion;
    }

    /** A running auto-read goes on in the new type. */
    void SwitchAutoReadType(int aType) {
        Config$ReaderSec.iAutoReadType = aType;
        // A running auto-read restarts quietly so the new type applies at once; a stopped one just
        // keeps the setting.
        if (iPageTextView.IsAutoReading()) {
            StopAutoRead(true);
            StartAutoRead();
        }
    }

    /** 0 portrait, 1 landscape; it holds while the screen does not follow the device. */
    void SwitchRotationOrientation(int aOrientation) {
        Config$ReaderSec.iRotationOrientation = aOrientation;
        SwitchScreenGravity(false);
    }

    /** aToggle switches following the device's turns; false only applies the setting. */
    void SwitchScreenGravity(boolean aToggle) {
        if (aToggle)
            Config$ReaderSec.iGravity = !Config$ReaderSec.iGravity;
        // Following the device means the sensor decides. Otherwise 1 locks landscape and any other
        // value locks portrait.
        setRequestedOrientation(Config$ReaderSec.iGravity ? ActivityInfo.SCREEN_ORIENTATION_SENSOR
                : Config$ReaderSec.iRotationOrientation == 1 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /** aToggle switches keeping the screen on; false only applies the setting. */
    void SwitchScreenKeepOn(boolean aToggle) {
        if (aToggle)
            Config$ReaderSec.iKeepScreenOn = !Config$ReaderSec.iKeepScreenOn;
        if (Config$ReaderSec.iKeepScreenOn)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    void SetFontUnderlineType(int aType) {
        Config$ReaderSec.iFontunderline = aType;
        iPageTextView.DrawAndInvalidateNoAnim();
    }

    /** Font effects of the layout panel: 6 shadow, 7 bold, 8 italic switch on or off. */
    void onCustomCallback(int aCode, int aArg) {
        // Any other code returns before the relayout.
        if (aCode == 6)
            Config$ReaderSec.iFontShadow = !Config$ReaderSec.iFontShadow;
        else if (aCode == 7)
            Config$ReaderSec.iFontBold = !Config$ReaderSec.iFontBold;
        else if (aCode == 8)
            Config$ReaderSec.iFontItalic = !Config$ReaderSec.iFontItalic;
        else
            return;
        RelayoutKeepTop();
    }

    /** The background picture of the day or night mode, if it uses one; aRedraw draws the page. */
    void SetReadImageBg(boolean aRedraw) {
        boolean night = Config$ReaderSec.iNightmode;
        String path = night ? Config$ReaderSec.iNightReadBgImgPath : Config$ReaderSec.iReadBgImgPath;
        // Uses only the mode's own image switch and path. A file that does not decode leaves the
        // current background in place.
        if (night ? Config$ReaderSec.iNightUseImgBg : Config$ReaderSec.iUseImgBg) {
            Bitmap b = BitmapFactory.decodeFile(path);
            if (b != null)
                iPageTextView.SetBackgroundImage(b);
        }
        if (aRedraw)
            iPageTextView.DrawAndInvalidateNoAnim();
    }

    /** Takes the backgrounds and colours of the current theme style and shows them. */
    void ApplyThemeStyle() {
        Config$ThemeStyleItem s = Config$ReaderSec.iCurrThemeStyle;
        // Both the day and night values are copied, so a later night switch uses the same theme.
        Config$ReaderSec.iUseImgBg = s.iUseImgbg;
        Config$ReaderSec.iReadBgImgPath = s.iImgbgPath;
        Config$ReaderSec.iBgColor = s.iBgColor;
        Config$ReaderSec.iTextColor = s.iTextColor;
        Config$ReaderSec.iNightUseImgBg = s.iNightUseImgbg;
        Config$ReaderSec.iNightReadBgImgPath = s.iNightImgbgPath;
        Config$ReaderSec.iNightBgColor = s.iNightBgColor;
        Config$ReaderSec.iNightTextColor = s.iNightTextColor;
        ApplyColors();
        iPageTextView.DrawAndInvalidateNoAnim();
    }

    void SwitchNightMode() {
        Config$ReaderSec.iNightmode = !Config$ReaderSec.iNightmode;
        // The colours of the new mode are applied and the page is redrawn.
        ApplyThemeStyle();
        // With automatic brightness off, the window takes the brightness stored for the new mode.
        if (!Config$ReaderSec.iAutoBrightness) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.screenBrightness = (Config$ReaderSec.iNightmode ? Config$ReaderSec.iNightBrightness : Config$ReaderSec.iBrightness) / 100f;
            getWindow().setAttributes(lp);
        }
    }

    void StartAutoRead() {
        iPageTextView.StartAutoRead();
        // The speed label is filled now, so the controls show the right value when a pause reveals
        // them.
        iAutoReadSpeedTv.setText("" + iPageTextView.GetAutoReadSpeed());
        iToast.setText("自动阅读开始，点击屏幕暂停");
        iToast.show();
    }

    /** Ends auto-read; aQuiet leaves out the message. */
    void StopAutoRead(boolean aQuiet) {
        iPageTextView.StopAutoRead();
        iAutoReadBar.setVisibility(View.GONE);
        if (!aQuiet) {
            iToast.setText("已退出自动阅读");
            iToast.show();
        }
    }

    /** The auto-read controls show while auto-read is paused. */
    @Override
    public void OnAutoReadPaused(boolean aPaused) {
        iAutoReadSpeedTv.setText("" + iPageTextView.GetAutoReadSpeed());
        // Refreshes the speed label on every pause or resume, since it may have changed while
        // reading.
        iAutoReadBar.setVisibility(aPaused ? View.VISIBLE : View.GONE);
    }

    /** Finds a word in the book; a tap on a hit goes there. */
    void ShowSearchDialog() {
        View v = LayoutInflater.from(this).inflate(R.layout.reader_search_dlg, null);
        EditText entry = (EditText) v.findViewById(R.id.search_entry);
        ListView list = (ListView) v.findViewById(R.id.search_list);
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        v.findViewById(R.id.search_btn).setOnClickListener(b -> {
            // Searches the trimmed entry text within the current section and keeps the results so
            // the row click listener below can use them.
            iSearchResults = iPageTextView.iLayout.Search(entry.getText().toString().trim(), iCurSection, 200);
            adapter.clear();
            for (ReadParam$BookSearchResult r : iSearchResults) {
                SpannableString s = new SpannableString(String.format(Locale.US, "%.1f%%  %s%s%s", r.iPercent,
                        r.iPrefix ? "…" : "", r.iResultStr, r.iSuffix ? "…" : ""));
                // The hit sits at the end of the row, before any trailing ellipsis. For example, a
                // 20-character row with iResultStr "abcdef", a suffix and iBeginPos 2 starts the
                // highlight at 20-6-1+2 = 15.
                int at = s.length() - r.iResultStr.length() - (r.iSuffix ? 1 : 0) + r.iBeginPos;
                s.setSpan(new ForegroundColorSpan(0xffff6600), at, at + r.iEndPos - r.iBeginPos, 0);
                adapter.add(s);
            }
            // An empty result clears the list and shows the not-found toast.
            if (iSearchResults.isEmpty())
                Toast.makeText(that, "没有找到", Toast.LENGTH_SHORT).show();
        });
        list.setOnItemClickListener((parent, row, pos, id) -> {
            // Rows are added in result order, so the row index selects the matching result.
            ReadParam$BookSearchResult r = iSearchResults.get(pos);
            iSearchDialog.dismiss();
            GotoBookmark(r.iPos, r.iOffset);
        });
        iSearchDialog = DialogMaker.createContentDialog(this, 0, 0, "搜索", v, null, null, null, false);
        iSearchDialog.setCanceledOnTouchOutside(true);
        iSearchDialog.show();
    }

    ///////////////// dialogs /////////////////

    void ShowNaviDialog() {
        View v = LayoutInflater.from(this).inflate(R.layout.reader_goto_dlg, null);
        MyEditText entry = (MyEditText) v.findViewById(R.id.goto_entry);
        SeekBar bar = (SeekBar) v.findViewById(R.id.goto_bar);
        // Kept in fields so UpdateReadPercentBar can refresh the label and bar while this dialog
        // is open.
        iPercentTv = (TextView) v.findViewById(R.id.goto_percent_tv);
        iPercentBar = bar;
        // 10000 steps make each step a hundredth of a percent of the book.
        bar.setMax(10000);
        bar.setOnSeekBarChangeListener(new ReadPercentSeekBarListener(this, entry));
        entry.setOnTouchListener(new EntryTouchListener(this, entry));
        entry.setOnEditorActionListener(new EntryEditorActionListener(this, entry, bar));
        v.findViewById(R.id.goto_confirm_btn).setOnClickListener(new EntryConfirmClickListener(this, entry, bar));
        v.findViewById(R.id.goto_back_btn).setOnClickListener(new FineTuneBackClickListener(this, bar));
        v.findViewById(R.id.goto_forward_btn).setOnClickListener(new FineTuneForwardClickListener(this, bar));
        // The restore button gets the position from when the dialog opened, so the user can return
        // after trying other positions.
        v.findViewById(R.id.goto_restore_btn).setOnClickListener(new BookMarkRestoreClickListener(this, GetCurReadPercent(true), bar));
        iNaviDialog = DialogMaker.createContentDialog(this, 0, 0, "跳转", v, null, null, null, false);
        iNaviDialog.setOnDismissListener(new NaviDialogDismissListener(this));
        iNaviDialog.setCanceledOnTouchOutside(true);
        iNaviDialog.show();
        // Fills the label and moves the bar to the current position once the dialog is showing.
        UpdateReadPercentBar(Double.NEGATIVE_INFINITY, true);
    }

    void ShowBrightnessDialog() {
        View v = LayoutInflater.from(this).inflate(R.layout.reader_brightness_dlg, null);
        TextView label = (TextView) v.findViewById(R.id.brightness_tv);
        SeekBar bar = (SeekBar) v.findViewById(R.id.brightness_bar);
        ImageView minus = (ImageView) v.findViewById(R.id.brightness_minus);
        ImageView plus = (ImageView) v.findViewById(R.id.brightness_plus);
        CheckBox auto = (CheckBox) v.findViewById(R.id.brightness_auto);
        int cur = Config$ReaderSec.iNightmode ? Config$ReaderSec.iNightBrightness : Config$ReaderSec.iBrightness;
        // the listener replaces everything after the six-character label
        StringBuilder sb = new StringBuilder("当前亮度值：" + cur + "%");
        // The label holds the same StringBuilder that BrightnessSeekBarListener edits.
        label.setText(sb);
        bar.setMax(100);
        bar.setProgress(cur);
        bar.setOnSeekBarChangeListener(new BrightnessSeekBarListener(this, sb, label));
        minus.setOnClickListener(new SeekBarDecrementClickListener(this, bar));
        plus.setOnClickListener(new SeekBarIncrementClickListener(this, bar));
        // While automatic brightness is on, the slider and the plus and minus buttons are
        // disabled.
        boolean on = Config$ReaderSec.iAutoBrightness;
        auto.setChecked(on);
        bar.setEnabled(!on);
        minus.setEnabled(!on);
        plus.setEnabled(!on);
        auto.setOnCheckedChangeListener(new AutoBrightnessCheckListener(this, bar, minus, plus));
        EasyDialog d = DialogMaker.createContentDialog(this, 0, 0, "亮度", v, null, null, null, false);
        // TextReader$BrightnessKeyListener receives the dialog's key events together with the bar.
        d.setOnKeyListener(new TextReader$BrightnessKeyListener(this, bar));
        d.setCanceledOnTouchOutside(true);
        d.show();
    }

    @Override
    public void onTransferBackData(int aCode, Bundle aData) {
        // Code 100 jumps to the returned section and offset. Code 104 fetches chapter "nextindex"
        // with result code 10000, the same code ShowOnlineCharpter uses.
        if (aCode == 100)
            GotoBookmark(aData.getInt("pos"), aData.getInt("offset"));
        else if (aCode == 104)
            OnlineContentsManager.GetInstance().GotoCharpter(aData.getInt("nextindex"), 10000, aData.getBoolean("override"));
    }

    ///////////////// online reading /////////////////

    /** An online book (.ibe): OnlineContentsManager opens its book file; GotoBookmark then shows the chapter. */
    char[] OpenOnlineBook(String aFileName) throws Exception {
        // A book the manager cannot open is reported as an exception, which OpenBook turns into
        // the failure toast.
        if (!OnlineContentsManager.GetInstance().OpenBook(aFileName, this, iHandler))
            throw new Exception("no book file " + aFileName);
        // The text comes chapter by chapter through ShowOnlineCharpter, so the book starts empty.
        return new char[0];
    }

    /**
     * Shows online chapter aNum at aOffset from its cached file. One not cached is fetched, and
     * shown once it is (message 10000); false until then.
     */
    boolean ShowOnlineCharpter(int aNum, int aOffset) {
        OnlineContentsManager m = OnlineContentsManager.GetInstance();
        char[] text = null;
        try {
            // A cached chapter is read from the base path plus its number and ".ibe". For example,
            // chapter 7 is read from the base path plus "7.ibe".
            if (m.IsCached(aNum))
                text = TextLayout.LoadTxt(m.GetBookBasePath() + aNum + ".ibe");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A chapter that is not cached, or fails to read, is fetched with result code 10000, and
        // nothing changes until it arrives.
        if (text == null) {
            m.GotoCharpter(aNum, 10000, true);
            return false;
        }
        String s = new String(text);
        // The first line of the chapter becomes the section name. Without a newline after the
        // first character the name is empty.
        iPageTextView.iSectionName = s.indexOf('\n') > 0 ? s.substring(0, s.indexOf('\n')) : "";
        iPageTextView.SetText(text, text.length, aOffset);
        iCurSection = aNum;
        iBookCharpterCount = m.iCharpterCount;
        // Tells the manager which chapter is on screen after the page view holds its text.
        m.ShowingCharpter(aNum);
        return true;
    }

    /** Paging past an online chapter's end (start) goes on in the next (previous) one when it is cached. */
    boolean OnlinePageBoundary(boolean aNext) {
        // For example, paging back from section 0 gives -1 and returns false, so the first-page
        // dialog appears instead.
        int n = iCurSection + (aNext ? 1 : -1);
        if (iReadType != ConstantValues.FILE_FORMAT_IBE || n < 0 || !OnlineContentsManager.GetInstance().IsCached(n))
            return false;
        GotoBookmark(n, 0);
        return true;
    }

    /** The next or previous chapter of the online book; the reader is told when it is there (10001/10002). */
    void GotoCharpterForIbe(boolean aNext) {
        // Result code 10002 marks the next chapter and 10001 the previous one, so the handler
        // knows which way the user went.
        OnlineContentsManager.GetInstance().GotoCharpter(iCurSection + (aNext ? 1 : -1), aNext ? 10002 : 10001, false);
    }

    /** How many chapters to fetch ahead while reading (TextReader$BatchDownDialogListener keeps it and goes on). */
    void ShowBatchDownTip() {
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_charpterdown, null);
        SeekBar bar = (SeekBar) v.findViewById(R.id.seekBar1);
        // The count runs from 0 to 50 chapters.
        bar.setMax(50);
        bar.setOnSeekBarChangeListener(new BatchDownCountListener((TextView) v.findViewById(R.id.tv_title)));
        // The listener is attached before the saved count is set, so setting the count also fills
        // the label.
        bar.setProgress(OnlineParams.iBatchDownCharpterCountTmp);
        EasyDialog d = DialogMaker.createContentDialog(this, 0, 0, getString(R.string.online_batchdown_tip_title), v,
                new String[] { getString(R.string.reader_ok), getString(R.string.cancel) }, new TextReader$BatchDownDialogListener(this), null, false);
        d.setDismissAfterClick(true);
        d.show();
    }

    /** Shows the count chosen and keeps it in OnlineParams.iBatchDownCharpterCountTmp. */
    class BatchDownCountListener implements SeekBar.OnSeekBarChangeListener {
        final TextView iLabel;

        BatchDownCountListener(TextView aLabel) {
            iLabel = aLabel;
        }

        @Override
        public void onProgressChanged(SeekBar aBar, int aProgress, boolean aFromUser) {
            // Every change is stored, whether from the user or from code, and the last value is
            // kept in OnlineParams.
            OnlineParams.iBatchDownCharpterCountTmp = aProgress;
            iLabel.setText(getString(R.string.online_batchdown_tip, aProgress));
        }

        @Override
        public void onStartTrackingTouch(SeekBar aBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar aBar) {
        }
    }

    /** The chapter must be ordered: the store's message, and order (TextReader$OrderDialogListener) or, on CMCC, log off. */
    void Cmcc_ShowOrderConfirm() {
        boolean cmcc = iOnlineType == ConstantValues.KOnline_CMCC;
        // CMCC takes the "msg" field of the order parameters (optString gives "" when it is
        // absent); other stores use their stored order message.
        String msg = cmcc ? CmccBookstore$MCmccTempParam.GOrderParam.optString("msg") : YdxBookstore$MYdxTempParam.GOrderMsg;
        // CMCC offers order and log-off buttons; other stores offer one button with the store's
        // own label.
        String[] btns = cmcc ? new String[] { getString(R.string.online_order), getString(R.string.online_logoff) }
                : new String[] { YdxBookstore$MYdxTempParam.GOrderBtn1 };
        EasyDialog d = DialogMaker.createAlertDialog(this, 0, 0, getString(R.string.online_order_title), msg, btns,
                new TextReader$OrderDialogListener(this), null, false);
        d.setDismissAfterClick(true);
        d.setCanceledOnTouchOutside(true);
        d.show();
    }

    /** An order came back unpaid: recharge (TextReader$ChargeDialogListener) or, on CMCC, log off. */
    void Cmcc_ShowToChargeFee() {
        boolean cmcc = iOnlineType == ConstantValues.KOnline_CMCC;
        String tip = YdxBookstore$MYdxTempParam.GRechargeTip;
        // Other stores show their recharge tip when one is set, and otherwise fall back to the
        // order message.
        String msg = cmcc ? getString(R.string.online_charge_msg) : tip.length() > 0 ? tip : YdxBookstore$MYdxTempParam.GOrderMsg;
        // CMCC adds a log-off button next to recharge.
        String[] btns = cmcc ? new String[] { getString(R.string.online_charge), getString(R.string.online_logoff) }
                : new String[] { getString(R.string.online_charge) };
        EasyDialog d = DialogMaker.createAlertDialog(this, 0, 0, getString(R.string.online_charge_title), msg, btns,
                new TextReader$ChargeDialogListener(this), null, false);
        d.setDismissAfterClick(true);
        d.setCanceledOnTouchOutside(true);
        d.show();
    }
}
