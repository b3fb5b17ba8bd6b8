package com.ixlara.book.config;

/**
 * Parameters the server may tune, with their defaults.
 */
public class OnlineParams {
    /** Minutes between two checks of the online shelf for new chapters. */
    public static int iCheckBookUpdateInternal = 30;
    /** App update checks allowed per day. */
    public static int KMaxUpdateCountPDay = 3;
    /** Chapters to prefetch, chosen in the reader's dialog and committed on confirm. */
    public static int iBatchDownCharpterCountTmp = 10;

    /** SMS login numbers per carrier (China Mobile, Unicom, Telecom). */
    public static String KCmccSmsNumber = "106580000001";
    public static String KUnicSmsNumber = "106550000001";
    public static String KCnetSmsNumber = "106590000001";
    /** Offer SMS login to Unicom and Telecom users too. */
    public static boolean iShowSmsRegForNoCmcc = true;

    /** First banner to scroll from; -1 means a random one. */
    public static int iBannerShowIndex = -1;
}
