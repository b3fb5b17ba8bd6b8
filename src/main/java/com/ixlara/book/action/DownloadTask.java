/*
 * Holds one queued download and defines equality by target path alone, ignoring case. Title and
 * URL play no part, so the worker's list rejects a second request for the same file.
 */
package com.ixlara.book.action;

class DownloadTask {
    final DownloadWorker iOwner;
    public String iTitle;
    public String iUrl;
    public String iPath;
    
    public DownloadTask(DownloadWorker aOwner, String aTitle, String aUrl, String aPath) {
        iOwner = aOwner;
        iTitle = aTitle;
        iUrl = aUrl;
        iPath = aPath;
    }

    @Override
    public boolean equals(Object o) {
        DownloadTask _Task = (DownloadTask)o;
        return iPath.equalsIgnoreCase(_Task.iPath);
    }
}
