/*
 * Turns byte counts into short size labels and opens a local file in the app registered for its
 * MIME type, reporting whether the launch worked.
 */
package com.ixlara.book.file;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.ixlara.book.utils.PluginUtilImpl;
import com.ixlara.book.utils.Tracer;

import java.io.File;
import java.util.Locale;

public class FileRelatedUtil {

    /** A size for display: "512B", "3.4K", "1.2M", "2.0G". */
    public static String formatFromSize(long aBytes) {
        // Below 1 KiB the whole count is shown with no decimal, e.g. 1023 gives "1023B".
        if (aBytes < 1024) {
            return aBytes + "B";
        }
        if (aBytes < 1024L * 1024) {
            // For example, 1536 bytes gives 1536 / 1024.0 = 1.5, so "1.5K"; Locale.US keeps a dot
            // as the decimal separator.
            return String.format(Locale.US, "%.1fK", aBytes / 1024.0);
        }
        if (aBytes < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.1fM", aBytes / (1024.0 * 1024));
        }
        return String.format(Locale.US, "%.1fG", aBytes / (1024.0 * 1024 * 1024));
    }

    /** Opens the file in whatever app views its type; false when that fails. */
    public static boolean OpenFileByDefault(String aPath) {
        try {
            // The extension is read from the file: URI string, because getFileExtensionFromUrl
            // parses URL text.
            String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(aPath)).toString());
            // MimeTypeMap lookups are case-sensitive and keyed by lower-case extensions, so "PDF"
            // must become "pdf".
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.US));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(aPath)), mime != null ? mime : "*/*");
            // Starting an activity from the application context rather than an activity needs
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Context ctx = PluginUtilImpl.getInstance().getApplicationContext();
            ctx.startActivity(intent);
            return true;
        } catch (Exception e) {
            Tracer.Log(FileRelatedUtil.class, "OpenFileByDefault " + e);
            return false;
        }
    }
}
