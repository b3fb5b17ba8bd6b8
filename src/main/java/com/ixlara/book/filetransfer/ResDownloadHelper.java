package com.ixlara.book.filetransfer;

import android.content.Context;
import android.widget.Button;

import com.ixlara.book.activityComm.ExtraReader;
import com.ixlara.book.config.Config;
import com.ixlara.book.http.CustomHttpRequest;
import com.ixlara.book.http.CustomHttpRequest$METHOD;
import com.ixlara.book.http.IHttpCallback;
import com.ixlara.book.http.SingleHttpClient;
import com.ixlara.book.resstore.ResMeta$MResInfo;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Downloads fonts and themes of the resource store and installs them: a font with
 * Config.AddReadTtfs, a theme with Config.AddCustomTheme. Each task downloads to its save path +
 * ".tmp", resuming after the iCompleteSize bytes already there, and the finished file is renamed to
 * the save path. Knows which fonts and themes are installed. Main thread only.
 */
public class ResDownloadHelper implements IHttpCallback {
    private static ResDownloadHelper sInstance;
    /** Names of the installed fonts and themes whose files exist. */
    private static final HashSet<String> sInstalledTtfs = new HashSet<String>();
    private static final HashSet<String> sInstalledThemes = new HashSet<String>();

    /** Running tasks by request id. */
    private final HashMap<Integer, ResDownloadHelper$MResDownloadTask> iTasks = new HashMap<Integer, ResDownloadHelper$MResDownloadTask>();

    public static synchronized ResDownloadHelper getInstance() {
        if (sInstance == null) {
            sInstance = new ResDownloadHelper();
        }
        return sInstance;
    }

    /** aType 2 font, 3 theme; as of the last reloadInstalledRes or install. */
    public static boolean isInstalled(String aName, int aType) {
        return (aType == ExtraReader.KTabId_Ttf ? sInstalledTtfs : sInstalledThemes).contains(aName);
    }

    /** Reads the installed fonts and custom themes from Config again; one whose file is gone does not count. */
    public void reloadInstalledRes() {
        sInstalledTtfs.clear();
        for (Map<String, Object> ttf : (List<Map<String, Object>>) Config.GetReadTtfs()) {
            if (new File((String) ttf.get("path")).exists()) {
                sInstalledTtfs.add((String) ttf.get("name"));
            }
        }
        sInstalledThemes.clear();
        for (Map<String, Object> theme : (List<Map<String, Object>>) Config.GetReadThemes()) {
            // the built-in colour themes are no downloads, whatever their names
            if (!Boolean.TRUE.equals(theme.get("sys")) && !Boolean.TRUE.equals(theme.get("invalid"))) {
                sInstalledThemes.add((String) theme.get("name"));
            }
        }
    }

    public boolean isContainTask(ResDownloadHelper$MResDownloadTask aTask) {
        return iTasks.containsKey(aTask.iRequestId);
    }

    /** Starts the download; false when a task with the same id is running. */
    public boolean startDownload(ResDownloadHelper$MResDownloadTask aTask) {
        if (isContainTask(aTask)) {
            return false;
        }
        iTasks.put(aTask.iRequestId, aTask);
        aTask.iState = ResMeta$MResInfo.STATE_DOWNLOAD;
        CustomHttpRequest request = new CustomHttpRequest(aTask.iRequestId, aTask.iUrl, CustomHttpRequest$METHOD.METHOD_GET,
                this, aTask);
        request.setSaveFilename(aTask.iSavePath + ".tmp");
        request.setResumeFrom(aTask.iCompleteSize);
        SingleHttpClient.Instance().doMutiAsyncRequest(request);
        return true;
    }

    @Override
    public void onUpdate(int aRequestId, int aCur, int aTotal) {
        ResDownloadHelper$MResDownloadTask task = iTasks.get(aRequestId);
        if (task != null) {
            task.iCompleteSize = aCur;
        }
    }

    @Override
    public void onComplete(int aRequestId, int aStatus, Object aData, Object aUserData) {
        ResDownloadHelper$MResDownloadTask task = (ResDownloadHelper$MResDownloadTask) aUserData;
        iTasks.remove(task.iRequestId);
        boolean installed = false;
        if (aStatus == 200 || aStatus == 206) {
            File file = new File(task.iSavePath);
            file.delete();
            if (new File((String) aData).renameTo(file)) {
                if (task.iType == ExtraReader.KTabId_Theme) {
                    installed = Config.AddCustomTheme(task.iExtraValue, false, 0, task.iSavePath, task.iResName);
                    if (installed) {
                        sInstalledThemes.add(task.iResName);
                    }
                } else if (task.iType == ExtraReader.KTabId_Ttf) {
                    installed = Config.AddReadTtfs(task.iResName, task.iSavePath);
                    if (installed) {
                        sInstalledTtfs.add(task.iResName);
                    }
                }
            }
        }
        task.iState = installed ? 2 : 0;
        Button button = (Button) task.iDownBtn;
        button.setEnabled(!installed);
        button.setText(installed ? "已安装" : "下载");
        Context context = button.getContext();
        if (context instanceof ExtraReader) {
            ((ExtraReader) context).refreshView(task, task.iState, true);
        }
    }
}
