/*
 * Gathers the app's shared constants in one interface: shelf names, preference key strings, enums
 * listing named keys for the reader, file-manager and system sections, error codes, colors, buffer
 * sizes, and numeric codes for page animations, gestures, read modes, info slots and book formats.
 * It holds no state and runs no code. Every field is implicitly public static final. Primitive and
 * String values are compile-time constants inlined into the classes that use them, so changing one
 * requires recompiling those classes.
 */
package com.ixlara.book.config;

public interface ConstantValues {

    public final static String DM189_SHELFT_NAME = "最爱动漫";
    /**
     * Local and web shelves each keep both an _OLD and a _NEW display name.
     */
    public final static String LOCAL_SHELFT_NAME_OLD = "最近阅读";
    public final static String WEB_SHELFT_NAME_OLD = "精品原创";
    public final static String BOOKSHELF_HISTORY = "历史阅读";
    public final static String WEB_SHELFT_NAME_NEW = "网络书架";
    public final static String LOCAL_SHELFT_NAME_NEW = "本地书架";

    /**
     * Production server base address.
     */
    public final static String KBaseUrl = "http://api.reader-service.example";//正式服务器

    /**
     * A compile-time false, so a branch guarded by it is legal but dead, and the compiler may omit
     * it. Switching it requires rebuilding every class that reads it.
     */
    public final static boolean KUseTestServer = false;

    //////////////属性集名称//////////////
    static final String DEFAULT_INTENT_KEY = "default_intent_key";
    /**
     * These keys omit public, but interface fields are public static final regardless, so they are
     * exactly as visible as the ones marked public.
     */
    static final String DEFAULT_INTENT_KEY2 = "default_intent_key2";
    static final String DEFAULT_INTENT_KEY3 = "default_intent_key3";
    static final String DEFAULT_INTENT_KEY4 = "default_intent_key4";
    static final String DEFAULT_INTENT_KEY5 = "default_intent_key5";
    static final String KPrefKey_UserPinCode = "syspref_pincode";
    public final static String KPrefKey_Usertoken = "syspref_usertoken_v4";
    public final static String KConfig_Key_GestureUseTip = "first_gesture_tip_v2";
    public final static String KConfig_Key_ReadGestureTip = "read_gesture_tip_v3";
    public final static String KConfig_Key_SplashPath = "splash_path";
    public final static String KConfig_Key_SplashTime = "splashtime";
    public final static String KConfig_Key_SaveTraffic = "savetraffic";
    public final static String KConfig_TransferSearchKey = "transfersearchkey";


    /**
     * Each enum constant's name() is its exact spelling and its ordinal() is its position.
     * Renaming or reordering entries therefore changes any string or index derived from them,
     * while appending new entries leaves existing ordinals unchanged.
     */
    public enum STATIC_READER_SEC_KEYS {
        srdpref_reserveline,
        srdpref_charpternewbegin,
        srdpref_prginded,
        srdpref_removeerrbreak_v2,
        srdpref_onelinebreak,
        srdpref_infobarclickable,
        srdpref_pageanimon,
        srdpref_filterspline,
        srdpref_topreadinfo,
        srdpref_bottomreadinfo,
        srdpref_keepscreenon,
        srdpref_directtoread,
        srdpref_keyboardlighton,
        srdpref_gravity,
        srdpref_layoutorientation,
        srdpref_layoutrotation,
        srdpref_rotationorientation,
        srdpref_edgeregionwidth_2,
        srdpref_respfirststep,
        srdpref_lastbookshelfindex,
        srdpref_resttime,
        srdpref_layoutpanelastindex,
        srdpref_autoreaddelay,
        srdpref_autoreadtype,
        srdpref_idleexitmode2,
        srdpref_readmode2,
        srdpref_gesturetype,
        srdpref_pageedgeon,
        srdpref_movepageaction,
        srdpref_volumepageaction,
        srdpref_deftts,
        srdpref_xunfeittsvoicename,
        srdpref_booknamestyle,
        srdpref_booknamescope,
        srdpref_bookpercentstyle,
        srdpref_bookdefaultcoverstyle,
        srdpref_pageanimtime,
        srdpref_readinfoconfig
    }

    /**
     * The first constant, readerSec, has a different form from the rd_ entries that follow.
     * FILEMAN_SEC_KEYS and SYSTEM_SEC_KEYS follow the same pattern, with filemanSec and systemSec
     * first.
     */
    public enum READER_SEC_KEYS {
        readerSec,
        rd_version,
        rd_nightmode,
        rd_fontunderline,
        rd_fontitalic,
        rd_fontantialias,
        rd_fontshadow,
        rd_fontshadowxoffset,
        rd_fontshadowyoffset,
        rd_fontshadowradius,
        rd_fontbold,
        rd_fontheight,
        rd_readinfofontheight,
        rd_lineheight,
        rd_paraspacerate,
        rd_chardistance,
        rd_pagetopmargin,
        rd_pagebottommargin,
        rd_pageanim,
        rd_pagegesture,
        rd_fontshadowcolor,
        rd_textcolor,
        rd_bgcolor,
        rd_nighttextcolor,
        rd_nightbgcolor,
        rd_brightness2,

        rd_autobrightness,
        rd_ttsidlequit,
        rd_ttsidlequitalways,
        rd_ttsidleexitmode,
        rd_ttsidleexittype,
        rd_ttsidleexittime,
        rd_ttsautostop,
        rd_ttsautoresume,
        rd_ttsfloatbtnhide,
        rd_defaultremarkcolor,
        rd_ttsfilterenable,
        rd_ttsfilterchars,

        rd_ttsspeakrate,
        rd_xunfeittsspeakrate,
        rd_ttsfloatbtnpos,
        rd_nightbrightness2,
        rd_fontscalex,
        rd_horizontalmargin,
        rd_useimgbg,
        rd_fullscreen,
        rd_singlelinetoolbar,
        rd_readbgimg,
        rd_nightuseimgbg,
        rd_nightreadbgimg,
        rd_fontname,
        rd_themestyletype
    }


    public enum STATIC_FILEMAN_SEC_KEYS {
        filepref_showonlysdcardfile,
        filepref_showhidefile
    }

    public enum FILEMAN_SEC_KEYS {
        filemanSec,
        fm_lastdir,
        fm_userinitdir,
        fm_viewtype,
        fm_backaction3,
        fm_sysbackuptype,
        fm_shakefunctype,
        fm_shakefuncsens,
        fm_filefolderordertype,
        fm_sorttype,
        fm_sortascend,
        fm_toolbarvisible,
        fm_hidefilesvisible,
        fm_lockstart,
        fm_lastfocusIndex
    }


    public enum SYSTEM_SEC_KEYS {
        systemSec,
        syspref_booksorttype,
        syspref_bookshelfviewtype,
        syspref_beginsearchpath,
        syspref_appfullscreen,
        syspref_toolbarvisible,
        syspref_bookascend,
        syspref_wifisyncpath,
        syspref_activityanimstyle,
        syspref_yunfilefolderordertype,
        syspref_yunsorttype,
        syspref_yunsortascend
    }

    public final static String KUmdCartoonFile = "umdcartoon.jpg";
    /**
     * Like the other color ints here, this is a packed 32-bit value written in hex.
     */
    public static final int KHeadEmphasisBgColor = 0x99748538;

    /////////////////  常用值 //////////////////////
    public static final int KErrNone = 0;// 成功
    /**
     * The numbered error codes count down from KErrCodeBase: General is -1001, Syntax -1002 and
     * NotFound -1003, so a new code would continue at KErrCodeBase - 4 = -1004.
     */
    public static final int KErrCodeBase = -1000;
    public static final int KErrCodeGeneral = KErrCodeBase - 1;// 通用错误
    public static final int KErrCodeSyntax = KErrCodeBase - 2;// 语法错误
    public static final int KErrCodeNotFound = KErrCodeBase - 3;// 找不到
    /**
     * -999 sits just above KErrCodeBase rather than being derived from it, so it cannot collide
     * with the three codes above.
     */
    public static final int KErrCodeCancel = -999;//用户取消

    /**
     * -1 as a 32-bit int is 0xffffffff, the same bit pattern as KDefBtnTextColor and
     * KDefTagTextColor.
     */
    public static final int KTextPressColor = -1;
    public static final int KTextPressColorNight = 0xffd4ca94;
    public static final int KGridItemColorSelected = 0xffd66921;//背景色
    /**
     * 16 * 1024 = 16384 characters, twice the 8192 of KDefaultReadSize.
     */
    public static final int KUmdSectionCharSize = 16 * 1024;//umd每次读取字符数 16k

    public static final String KDEBUGTITLE = "<iBook_debug>";

    public static final String KRemote_GetDataFail = "获取数据失败，请重试";
    public static final String KRemote_NoMoreData = "~没有更多数据~";

    public static final int KMinBookFileSize = 50;//50byte

    public static final int KDefaultReadSize = 8 * 1024;//默认书籍读取容量 8K

    public static final int KMinCharSize = 800;//要求txt最小字节数（切段检测用）

    /**
     * These are single-bit values equal to the platform's View.SYSTEM_UI_FLAG_* constants of the
     * same names, so they combine with OR: LAYOUT_STABLE | LAYOUT_FULLSCREEN gives 0x500.
     */
    public static final int SYSTEM_UI_FLAG_LAYOUT_STABLE = 0x00000100;
    public static final int SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION = 0x00000200;
    public static final int SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN = 0x00000400;
    public static final int SYSTEM_UI_FLAG_HIDE_NAVIGATION = 0x00000002;
    public static final int SYSTEM_UI_FLAG_FULLSCREEN = 0x00000004;
    public static final int SYSTEM_UI_FLAG_IMMERSIVE_STICKY = 0x00001000;

    /**
     * These match the DisplayMetrics density constants of the same names.
     */
    public static final int DENSITY_TV = 213;
    public static final int DENSITY_XHIGH = 320;
    public static final int DENSITY_XXHIGH = 480;
    public static final int DENSITY_XXXHIGH = 640;

    /**
     * Animation codes run from 0 to 5, and KPageAninEnd = 6 is one past the last, so a valid code
     * c satisfies 0 <= c < KPageAninEnd.
     */
    public static final int KPageAninRollHori = 0;//横向卷轴
    public static final int KPageAninAngle = 1;//多边形
    public static final int KPageAninTranslation = 2;//平移
    public static final int KPageAninFadeIn = 3;//渐变
    public static final int KPageAninRoll = 4;//卷轴
    public static final int KPageAninOff = 5;//切换
    public static final int KPageAninEnd = 6;//分割线

    /**
     * KGesturePushH is listed last but holds 0, so the gesture codes cover 0 to 3, with
     * KGestureEnd = 4 as the exclusive bound.
     */
    public static final int KGestureFlipBook = 1;//翻书
    public static final int KGestureSlideH = 2;//左右
    public static final int KGestureStop = 3;//重复
    public static final int KGesturePushH = 0;
    public static final int KGestureEnd = 4;

    public static final int KReadVersion = 2;

    /**
     * The night dialog text and button colors share 0xff4c4c4c, which is also the value of the day
     * KDefDlgTextColor.
     */
    public static final int KDefDlgBtnTextColorNight = 0xff4c4c4c;
    public static final int KDefDlgTextColorNight = 0xff4c4c4c;
    public static final int KDefDlgBoldTextColorNight = 0xff6c6c6c;

    public static final int KDefBtnTextColorNight = 0xffc4c4c4;
    public static final int KDefTagTextColorNight = 0xff9b9b9b;

    public static final int KDefDlgTextColor = 0xff4c4c4c;//字体颜色
    public static final int KDefDlgBoldTextColor = 0xff000000;//粗体
    public static final int KDefDlgBtnTextColor = 0xff000000;//按钮颜色

    public static final int KDefBtnTextColor = 0xffffffff;//按钮颜色
    public static final int KDefTagTextColor = 0xffffffff;//标题颜色


    public final static String KParamKey_BookInfo = "bookinfo";

    /**
     * The two percentages mirror each other around 100 (100 - 95 = 5).
     */
    public static final int KNextFileSecPercent = 95;
    public final static int KPrevFileSecPercent = 5;

    //与 自动阅读无关//
    public static final int KReadmodeFlipPage = 0;
    /**
     * Modes run from 0 to 2, with KReadmodeEnd = 3 as the exclusive bound, following the same
     * pattern as the animation and gesture codes.
     */
    public static final int KReadmodeSmoothScroll = 1;
    public static final int KReadmodeClickPage = 2;
    public static final int KReadmodeEnd = 3;


    /**
     * The info slots take values 0 to 4, and KReadInfoNone takes the next value, 5.
     */
    public static final int KReadinfoBookName = 0;
    public static final int KReadinfoChapterName = 1;
    public static final int KReadinfoBattery = 2;
    public static final int KReadInfoTime = 3;
    public static final int KReadInfoPercent = 4;
    public static final int KReadInfoNone = 5;


    public static final String KTxtContentsKey = "contents";
    public static final int KReserveVisibleWidht = 4;

    public final static int KOnline_NONE = 0;
    public final static int KOnline_CMCC = 1;
    public final static int KOnline_CNET = 2;
    public final static int KOnline_OPEN = 3;

    /**
     * All four keys share the syspref_autoswitch prefix, matching the syspref_ naming of
     * SYSTEM_SEC_KEYS.
     */
    public final static String START_TIME_KEY = "syspref_autoswitchstarttime";
    public final static String END_TIME_KEY = "syspref_autoswitchendtime";
    public final static String SWITCH_DAY_KEY = "syspref_autoswitchdayskin";
    public final static String SWITCH_NIGHT_KEY = "syspref_autoswitchnightskin";

    /**
     * The non-negative codes 0 to 6 name file formats. The three negative codes below lie outside
     * that range, so a sign test alone tells them apart from real formats.
     */
    public static final int FILE_FORMAT_UMDT = 0;
    public static final int FILE_FORMAT_UMDC = 1;
    public static final int FILE_FORMAT_TXT = 2;
    public static final int FILE_FORMAT_EPUB = 3;
    public static final int FILE_FORMAT_IBE = 4;
    public static final int FILE_FORMAT_IBE_C = 5;
    public static final int FILE_FORMAT_DM189 = 6;
    public static final int FILE_FORMAT_ImportBook = -2;//私人定制在线书
    public static final int FILE_FORMAT_Dm189Book = -3;//在线批量订阅书

    public static final int FILE_FORMAT_FakeBook = -1;//假摇一摇图书


    // 日夜间自动切换默认时间
    public final static String START_TIME_DEFAULT = "08:00";
    /**
     * Both defaults use 24-hour HH:mm text, so the default window from 08:00 to 21:00 spans 13
     * hours within one day.
     */
    public final static String END_TIME_DEFAULT = "21:00";
}
