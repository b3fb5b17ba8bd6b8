package com.ixlara.book.filetransfer;

import android.view.View;

/** One font (iType 2) or theme (iType 3) download of ResDownloadHelper, filled in by ExtraReader. */
public class ResDownloadHelper$MResDownloadTask {
    /** The row's download button. */
    public View iDownBtn;
    public int iType;
    /** Where the finished file goes; it is downloaded to iSavePath + ".tmp" first. */
    public String iSavePath;
    public String iResName;
    /** The hash of the resource name; tasks with the same id are one task. */
    public int iRequestId;
    public long iTotalSize;
    public String iUrl;
    public String iThumb;
    /** 0 waiting or failed, 1 downloading, 2 installed (as ResMeta$MResInfo.iState). */
    public int iState;
    /** The theme's text colour. */
    public int iExtraValue;
    /** Bytes already in the ".tmp" file; the download resumes after them. */
    public int iCompleteSize;
}
