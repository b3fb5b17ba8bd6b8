/*
 * Keeps one shared instance, created by the first startDownload and stopped and dropped by
 * Destroy. Every call passes straight through to its DownloadWorker.
 */
package com.ixlara.book.action;

public class DownloadAction extends TAction {
    private DownloadWorker iWorker;
    
    private static DownloadAction sDownloadService;
    
    public DownloadAction() {
        iWorker = new DownloadWorker();
        // The worker is started when the action is built, before any download is queued.
        iWorker.startAttachToMainThread();
    }
    
    public static void Destroy()
    {
    	if (sDownloadService != null)
    	{
    		sDownloadService.stop();
    		// After Destroy, the next startDownload builds a fresh action with a fresh worker.
    		sDownloadService = null;
    	}
    }

    public static void startDownload(String aTitle, String aUrl, String aPath) {
        if (sDownloadService == null) {
            sDownloadService = new DownloadAction();
        }
        
        sDownloadService.start(aTitle, aUrl, aPath);
    }
    
    public void start(String aTitle, String aUrl, String aPath) {
        iWorker.start(aTitle, aUrl, aPath);
    }
    
    public void stop() {
        iWorker.stop();
    }
}
