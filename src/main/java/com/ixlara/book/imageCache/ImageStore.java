package com.ixlara.book.imageCache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.widget.ImageView;

import com.ixlara.book.R;
import com.ixlara.book.http.CustomHttpRequest;
import com.ixlara.book.http.CustomHttpRequest$METHOD;
import com.ixlara.book.http.IHttpCallback;
import com.ixlara.book.http.SingleHttpClient;
import com.ixlara.book.utils.PluginUtilImpl;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Network images for ImageViews: the URL travels in a view tag; the bitmap comes from memory, the
 * disk cache or an async download, and is set only if the view still wants that URL. Main thread only.
 */
public class ImageStore {
    /** Cover cache directory, with a trailing separator; set when the instance is created. */
    public static String iLocalCachePathCover;

    /** The tag keys callers hold the image URL under. */
    private static final int[] KUrlTagKeys = {R.id.version_tag_key, R.id.net_image_tag,
            R.id.id_common_book_item_root, R.id.iTagUrl};

    private static ImageStore sInstance;

    /** Sets a finished download on the views still waiting for its URL. */
    private final IHttpCallback iDownloadCallback = new IHttpCallback() {
        @Override
        public void onComplete(int aRequestId, int aStatusCode, Object aData, Object aUserData) {
            String url = (String) aUserData;
            List<ImageView> views = iPending.remove(url);
            if (aStatusCode != 200 || views == null) {
                return;
            }
            for (ImageView view : views) {
                if (url.equals(GetUrl(view))) {
                    SetFromCache(view, url);
                }
            }
        }

        @Override
        public void onUpdate(int aRequestId, int aCurrent, int aTotal) {
        }
    };

    private final LruCache<String, Bitmap> iMemCache;
    /** Views waiting for a download, by URL. */
    private final HashMap<String, List<ImageView>> iPending = new HashMap<String, List<ImageView>>();

    public static synchronized ImageStore Instance() {
        if (sInstance == null) {
            sInstance = new ImageStore();
        }
        return sInstance;
    }

    private ImageStore() {
        iLocalCachePathCover = new File(PluginUtilImpl.getInstance().getApplicationContext().getFilesDir(),
                "imagecache/cover").getAbsolutePath() + File.separator;
        new File(iLocalCachePathCover).mkdirs();
        iMemCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String aKey, Bitmap aValue) {
                return aValue.getByteCount();
            }
        };
    }

    /** The file in aDir that caches aUrl (named by the URL's MD5). */
    public String GetLocalSavePath(String aUrl, String aDir) {
        StringBuilder name = new StringBuilder(aDir);
        try {
            for (byte b : MessageDigest.getInstance("MD5").digest(aUrl.getBytes("UTF-8"))) {
                name.append(String.format("%02x", b & 0xff));
            }
        } catch (Exception e) {
            name.append(Integer.toHexString(aUrl.hashCode()));
        }
        return name.toString();
    }

    /**
     * Shows the view's image from memory or disk, or downloads it. With aRespectTraffic, a view
     * whose is_wifi_network_key tag is false is not downloaded for.
     */
    public void SetImageViewBitmap(ImageView aView, boolean aRespectTraffic) {
        String url = GetUrl(aView);
        if (url == null || url.length() == 0) {
            return;
        }
        if (SetFromCache(aView, url)) {
            return;
        }
        if (aRespectTraffic && Boolean.FALSE.equals(aView.getTag(R.id.is_wifi_network_key))) {
            return;
        }
        List<ImageView> views = iPending.get(url);
        if (views != null) {
            views.add(aView);
            return;
        }
        views = new ArrayList<ImageView>();
        views.add(aView);
        iPending.put(url, views);
        CustomHttpRequest request = new CustomHttpRequest(0, url, CustomHttpRequest$METHOD.METHOD_GET,
                iDownloadCallback, url);
        request.setSaveFilename(GetLocalSavePath(url, iLocalCachePathCover));
        SingleHttpClient.Instance().doMutiAsyncRequest(request);
    }

    /** Shows the view's image from the caches only. */
    public void SetImageViewLocalBitmap(ImageView aView) {
        String url = GetUrl(aView);
        if (url != null && url.length() > 0) {
            SetFromCache(aView, url);
        }
    }

    private boolean SetFromCache(ImageView aView, String aUrl) {
        Bitmap bitmap = iMemCache.get(aUrl);
        if (bitmap == null) {
            String path = GetLocalSavePath(aUrl, iLocalCachePathCover);
            if (new File(path).exists()) {
                bitmap = BitmapFactory.decodeFile(path);
            }
            if (bitmap == null) {
                return false;
            }
            iMemCache.put(aUrl, bitmap);
        }
        aView.setImageBitmap(bitmap);
        return true;
    }

    private static String GetUrl(ImageView aView) {
        for (int key : KUrlTagKeys) {
            Object tag = aView.getTag(key);
            if (tag instanceof String) {
                return (String) tag;
            }
        }
        return null;
    }
}
