/*
 * Builds the launcher's list each time it resumes, from the .txt files in the book folder (with
 * percents looked up by absolute path) and from the rows stored under the online shelf id.
 * LoadShelves flattens both into one adapter list of shelf header followed by its books, which
 * ShelfRowHolder draws by type and onItemClick opens. The static AddToOnlineShelf and SaveReadinfo
 * write the same table keyed by filename, and onUpdate sets havenew on rows before reloading. The
 * three workers started in onCreate are quit in onDestroy.
 */
package com.ixlara.book.activityComm;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlara.book.R;
import com.ixlara.book.action.CheckBookUpdateWorker;
import com.ixlara.book.action.CheckUpdateWorker;
import com.ixlara.book.action.DownloadAction;
import com.ixlara.book.action.FetchForceRecBooksWorker;
import com.ixlara.book.action.IAction$UiObserverCallBack;
import com.ixlara.book.action.LogUploadAction;
import com.ixlara.book.activityManager.ActivityStack;
import com.ixlara.book.activityManager.BaseActivity;
import com.ixlara.book.adapter.CommonAdapter;
import com.ixlara.book.adapter.ViewHolderModel;
import com.ixlara.book.bookstore.BookMeta$MBookSimpleInfo;
import com.ixlara.book.bookstore.CmccBookstore;
import com.ixlara.book.config.BooksDatabase;
import com.ixlara.book.config.Config$BookshelfItem;
import com.ixlara.book.config.Config$ReaderSec;
import com.ixlara.book.config.ConstantValues;
import com.ixlara.book.imageCache.ImageStore;
import com.ixlara.book.meta.ClassMeta$MBookshelfSaveData;
import com.ixlara.book.utils.CommonResource;
import com.ixlara.book.utils.DeviceInfo;
import com.ixlara.book.utils.PluginUtilImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The launcher: the local shelf (the .txt files in the book folder) and the online shelf
 * (Integer.MAX_VALUE, books added from the reader or a book page, kept in BooksDatabase), each book
 * shown with its saved reading percent and a mark when the store has new chapters for it. It starts
 * the update check, the log upload and the store's workers (new chapters of the online books, the
 * forced recommendations shown above the shelves), and stops them when it goes.
 *
 * A book's map in iItems: "name" String, "path" String (the file name the reader saves under),
 * "percent" Double (0..100), "bookid" String, "onlinetype" Integer (ConstantValues.KOnline_*),
 * "file_type_raw" Integer (ConstantValues.FILE_FORMAT_*), "havenew" Boolean.
 */
public class Bookshelf extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener,
        IAction$UiObserverCallBack {
    /**
     * Local books are matched to stored rows by filename only. This id is used only to find the
     * shelf in iShelves and is never queried as shelfid.
     */
    public static final int KLocalShelfId = 0;
    /**
     * Online rows are written and queried with this value as shelfid.
     */
    public static final int KOnlineShelfId = Integer.MAX_VALUE;

    /**
     * Set in onCreate and cleared in onDestroy only if it still points at this shelf, so a newer
     * Bookshelf created before the old one is destroyed keeps its reference.
     */
    private static Bookshelf instance;

    /** Replaced as a whole on reload: CheckBookUpdateWorker reads it from its own thread. */
    private volatile List<Config$BookshelfItem> iShelves = new ArrayList<Config$BookshelfItem>();
    private CheckUpdateWorker iUpdateWorker;
    private CheckBookUpdateWorker iBookUpdateWorker;
    private FetchForceRecBooksWorker iForceRecWorker;
    private ListView iListView;
    private CommonAdapter iAdapter;

    /** The running shelf, or null. */
    public static Bookshelf getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Config$ReaderSec.Load();
        instance = this;
        setContentView(R.layout.activity_bookshelf);
        iListView = (ListView) findViewById(R.id.bookshelf_list);
        // The adapter starts with no rows; onResume fills them through LoadShelves.
        iAdapter = new CommonAdapter(new ShelfRowHolder(this, new ArrayList()), R.layout.bookshelf_item);
        iListView.setAdapter(iAdapter);
        iListView.setOnItemClickListener(this);
        findViewById(R.id.bookshelf_store_btn).setOnClickListener(this);
        // UpdateSkin touches iListView and iAdapter, so it must run after both are set.
        UpdateSkin();

        iUpdateWorker = new CheckUpdateWorker();
        // The worker's workHandler exists only after startAttachToMainThread, so the start must
        // come before check_update.
        iUpdateWorker.startAttachToMainThread();
        iUpdateWorker.check_update();
        LogUploadAction.UploadReadLog(false, LogUploadAction.UPLOAD_TASK_ALL);

        iBookUpdateWorker = new CheckBookUpdateWorker();
        // The observer is attached before the thread starts, so replies from the first check
        // already reach onUpdate.
        iBookUpdateWorker.setUiObserver(this);
        iBookUpdateWorker.startAttachToMainThread();
        // The worker fetches the list and its covers; the shelf shows them as they come.
        iForceRecWorker = new FetchForceRecBooksWorker() {
            @Override
            public boolean OnNewDataArrived(int aTypeID, int aErrCode, Object aData, Object... aUserData) {
                // The base worker handles the reply first. The strip is then filled only for a
                // successful force-rec reply, and the base result is passed on unchanged.
                boolean handled = super.OnNewDataArrived(aTypeID, aErrCode, aData, aUserData);
                if (aTypeID == CmccBookstore.KRequestId_ForceRecBooks && aErrCode == 0) {
                    ShowForceRecBooks((List<BookMeta$MBookSimpleInfo>) aData);
                }
                return handled;
            }
        };
        iForceRecWorker.startAttachToMainThread();
        iForceRecWorker.UpdateForceRecBooks();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rereading on every resume picks up percents the reader saved while the shelf was hidden.
        // The update check runs after it, so the worker reads the new iShelves.
        LoadShelves();
        iBookUpdateWorker.CheckBookUpdate();
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        // The worker threads are stopped before super.onDestroy.
        iUpdateWorker.quit();
        iBookUpdateWorker.quit();
        iForceRecWorker.quit();
        DownloadAction.Destroy();
        LogUploadAction.Destroy();
        super.onDestroy();
    }

    @Override
    public void UpdateSkin() {
        CommonResource res = CommonResource.Instance();
        int[] colors = res.iSkinColors;
        findViewById(R.id.bookshelf_title_bar).setBackgroundDrawable(res.GetDrawable(0));
        ((TextView) findViewById(R.id.bookshelf_title_tv)).setTextColor(colors[0]);
        Button store = (Button) findViewById(R.id.bookshelf_store_btn);
        store.setBackgroundDrawable(res.GetDrawable(34, false));
        store.setTextColor(colors[0]);
        iListView.setBackgroundDrawable(res.GetDrawable(1));
        iListView.setDivider(res.GetDrawable(17));
        iListView.setSelector(res.GetDrawable(32, false));
        // Visible rows are redrawn so they take the new skin colors.
        iAdapter.notifyDataSetChanged();
    }

    /** The shelf with this id (KLocalShelfId, KOnlineShelfId), or null. */
    public Config$BookshelfItem GetBookshelfItemById(int aId) {
        // This iterates whichever complete list iShelves held when the loop began.
        for (Config$BookshelfItem shelf : iShelves) {
            if (shelf.iId == aId) {
                return shelf;
            }
        }
        return null;
    }

    /** Rereads both shelves and refills the list: shelf, its books, next shelf, its books. */
    void LoadShelves() {
        List<Config$BookshelfItem> shelves = new ArrayList<Config$BookshelfItem>();
        shelves.add(LoadLocalShelf());
        shelves.add(LoadOnlineShelf());
        // The list is published only once it is fully built, so the worker thread never sees a
        // half-filled one.
        iShelves = shelves;
        List rows = new ArrayList();
        for (Config$BookshelfItem shelf : shelves) {
            rows.add(shelf);
            rows.addAll(shelf.iItems);
        }
        // Rows interleave headers and books. A local shelf with 2 books and an online shelf with 1
        // give 5 rows: local, book, book, online, book.
        iAdapter.iHolder.list = rows;
        iAdapter.notifyDataSetChanged();
    }

    private static Config$BookshelfItem LoadLocalShelf() {
        Config$BookshelfItem shelf = new Config$BookshelfItem();
        shelf.iId = KLocalShelfId;
        shelf.iName = ConstantValues.LOCAL_SHELFT_NAME_NEW;
        // listFiles returns null when the folder is missing or is not a directory, and the shelf
        // then stays empty.
        File[] files = new File(DeviceInfo.iSdcardPath + PluginUtilImpl.getInstance().iRootIbook).listFiles();
        if (files == null) {
            return shelf;
        }
        // Files are ordered by File's path comparison, so the shelf order is stable between loads.
        Arrays.sort(files);
        for (File f : files) {
            String name = f.getName();
            // Only regular files ending in ".txt" in any case are taken, and the display name
            // drops the last four characters, so "Story.TXT" becomes "Story".
            if (f.isFile() && name.toLowerCase().endsWith(".txt")) {
                Map<String, Object> book = NewBook(name.substring(0, name.length() - 4), f.getAbsolutePath(), "",
                        ConstantValues.KOnline_NONE, ConstantValues.FILE_FORMAT_TXT, false);
                // A file with no stored row keeps the 0.0 that NewBook put in.
                BooksDatabase.CursorWrapper c = GetDb().query("SELECT percent FROM " + BooksDatabase.KTableBookshelf
                        + " WHERE filename = ?", new String[] { f.getAbsolutePath() });
                if (c.moveToNext()) {
                    book.put("percent", c.getDouble(0));
                }
                c.close();
                shelf.iItems.add(book);
            }
        }
        return shelf;
    }

    private static Config$BookshelfItem LoadOnlineShelf() {
        Config$BookshelfItem shelf = new Config$BookshelfItem();
        shelf.iId = KOnlineShelfId;
        shelf.iName = ConstantValues.WEB_SHELFT_NAME_NEW;
        BooksDatabase.CursorWrapper c = GetDb().query("SELECT name, filename, bookid, onlinetype, filetype, havenew, percent FROM "
                + BooksDatabase.KTableBookshelf + " WHERE shelfid = ? ORDER BY rowid", new String[] { String.valueOf(KOnlineShelfId) });
        while (c.moveToNext()) {
            // optString turns null text columns into "".
            Map<String, Object> book = NewBook(c.optString(0, ""), c.optString(1, ""), c.optString(2, ""), c.getInt(3), c.getInt(4),
                    c.getInt(5) != 0);
            book.put("percent", c.getDouble(6));
            shelf.iItems.add(book);
        }
        c.close();
        return shelf;
    }

    private static Map<String, Object> NewBook(String aName, String aPath, String aBookId, int aOnlineType, int aFileType,
            boolean aHaveNew) {
        Map<String, Object> book = new HashMap<String, Object>();
        book.put("name", aName);
        book.put("path", aPath);
        book.put("bookid", aBookId);
        book.put("onlinetype", aOnlineType);
        book.put("file_type_raw", aFileType);
        book.put("havenew", aHaveNew);
        // Every book starts with a percent, so SetViewHolerValues can always unbox it.
        book.put("percent", 0.0);
        return book;
    }

    private static BooksDatabase GetDb() {
        return BooksDatabase.getInstance(PluginUtilImpl.getInstance().getApplicationContext());
    }

    /**
     * Puts a book on the online shelf (called by the reader and the book page). aFileName is the
     * name the reader saves the book's position under; a book already known by it keeps its saved
     * percent. The running shelf is reread.
     */
    public static void AddToOnlineShelf(String aBookId, String aName, int aOnlineType, int aFileType, String aFileName) {
        ContentValues v = new ContentValues();
        v.put("shelfid", KOnlineShelfId);
        v.put("name", aName);
        v.put("bookid", aBookId);
        v.put("onlinetype", aOnlineType);
        v.put("filetype", aFileType);
        SQLiteDatabase db = GetDb().getWritableDatabase();
        // Update first and insert only when no row matched. The update also sets shelfid, so a row
        // that SaveReadinfo created under another shelf moves to the online shelf and keeps its
        // percent and havenew.
        if (db.update(BooksDatabase.KTableBookshelf, v, "filename = ?", new String[] { aFileName }) == 0) {
            v.put("filename", aFileName);
            v.put("havenew", 0);
            v.put("percent", 0.0);
            db.insert(BooksDatabase.KTableBookshelf, null, v);
        }
        // The running shelf, if any, is reread at once, because the caller is another screen.
        if (instance != null) {
            instance.LoadShelves();
        }
    }

    /**
     * Stores the reading percent (0..100) of aData.iFileName, which the shelf shows when it is next
     * shown. A book not yet known is recorded under aData.iBookshelfId.
     */
    public static void SaveReadinfo(ClassMeta$MBookshelfSaveData aData) {
        ContentValues v = new ContentValues();
        v.put("percent", aData.iPercent);
        SQLiteDatabase db = GetDb().getWritableDatabase();
        // The update changes only percent. The insert below supplies the other columns a new row
        // needs.
        if (db.update(BooksDatabase.KTableBookshelf, v, "filename = ?", new String[] { aData.iFileName }) == 0) {
            String name = new File(aData.iFileName).getName();
            v.put("filename", aData.iFileName);
            v.put("shelfid", aData.iBookshelfId);
            // Only a lowercase ".txt" suffix is removed here, so "a.TXT" keeps its whole name.
            v.put("name", name.endsWith(".txt") ? name.substring(0, name.length() - 4) : name);
            v.put("bookid", "");
            v.put("onlinetype", aData.iOnlineType);
            v.put("filetype", aData.iFileFormatType);
            v.put("havenew", 0);
            db.insert(BooksDatabase.KTableBookshelf, null, v);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> aParent, View aView, int aPosition, long aId) {
        Object row = iAdapter.getItem(aPosition);
        // Header rows are Config$BookshelfItem and open nothing.
        if (row instanceof Map) {
            OpenBook((Map<String, Object>) row);
        }
    }

    @Override
    public void onClick(View aView) {
        if (aView.getId() == R.id.bookshelf_store_btn) {
            OpenStore();
        }
    }

    /** CheckBookUpdateWorker's answer (what 3): the ids of online books with new chapters. */
    @Override
    public void onUpdate(Message aMsg) {
        // Message codes other than 3 are ignored.
        if (aMsg.what == 3) {
            ContentValues v = new ContentValues();
            v.put("havenew", 1);
            SQLiteDatabase db = GetDb().getWritableDatabase();
            // Each id marks every online row with that bookid. The ids must be Strings.
            for (Object id : (List) aMsg.obj) {
                db.update(BooksDatabase.KTableBookshelf, v, "shelfid = ? AND bookid = ?",
                        new String[] { String.valueOf(KOnlineShelfId), (String) id });
            }
            // The shelf is reread so the new marks show.
            LoadShelves();
        }
    }

    /** One cover with its name per book; a cover still downloading is set by the worker when it lands. */
    void ShowForceRecBooks(List<BookMeta$MBookSimpleInfo> aBooks) {
        ViewGroup strip = (ViewGroup) findViewById(R.id.bookshelf_rec_books);
        // The strip is rebuilt from scratch on each call.
        strip.removeAllViews();
        for (BookMeta$MBookSimpleInfo book : aBooks) {
            View item = getLayoutInflater().inflate(R.layout.bookshelf_rec_item, strip, false);
            ImageView cover = (ImageView) item.findViewById(R.id.bookshelf_rec_cover);
            cover.setBackgroundDrawable(CommonResource.Instance().GetDrawable(21));
            // The thumb is set as the view's tag before either branch, because both calls are
            // handed the view rather than the thumb.
            cover.setTag(R.id.version_tag_key, book.iThumb);
            // A cover still being fetched is registered with the worker. Any other cover is set
            // now from the local store.
            if (iForceRecWorker.IsDownForceCover(book.iThumb)) {
                iForceRecWorker.AddDownForceCoverView(book.iThumb, cover);
            } else {
                ImageStore.Instance().SetImageViewLocalBitmap(cover);
            }
            TextView name = (TextView) item.findViewById(R.id.bookshelf_rec_name);
            name.setText(book.iName);
            name.setTextColor(CommonResource.Instance().iSkinColors[2]);
            strip.addView(item);
        }
        // The whole recommendation section is hidden when the list is empty.
        findViewById(R.id.bookshelf_rec).setVisibility(aBooks.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /** Opens the book in TextReader. */
    void OpenBook(Map<String, Object> aBook) {
        Bundle b = new Bundle();
        b.putString("filename", (String) aBook.get("path"));
        b.putString("bookname", (String) aBook.get("name"));
        b.putString("bookid", (String) aBook.get("bookid"));
        // "onlinetype" must be a non-null Integer for this unboxing.
        b.putInt("onlinetype", (Integer) aBook.get("onlinetype"));
        TextReader.LaunchBook(b);
    }

    /** The store's home. */
    void OpenStore() {
        ActivityStack.getActivityStack().SwitchActivity(BookStore.class);
    }

    /** A list row: a shelf's name (Config$BookshelfItem) or one of its books (Map). */
    static class ShelfRowHolder extends ViewHolderModel {
        TextView iShelfTv;
        View iBookView;
        TextView iNameTv;
        TextView iPercentTv;
        TextView iNewTv;

        ShelfRowHolder(android.content.Context aContext, List aList) {
            super(aContext, aList);
        }

        @Override
        public ViewHolderModel InitViewHoler(View aConvertView, int aPosition) {
            // Each convert view gets its own holder with a null list. That holder is used only for
            // its view fields.
            ShelfRowHolder holder = new ShelfRowHolder(aConvertView.getContext(), null);
            holder.iShelfTv = (TextView) aConvertView.findViewById(R.id.bookshelf_item_shelf);
            holder.iBookView = aConvertView.findViewById(R.id.bookshelf_item_book);
            holder.iNameTv = (TextView) aConvertView.findViewById(R.id.bookshelf_item_name);
            holder.iPercentTv = (TextView) aConvertView.findViewById(R.id.bookshelf_item_percent);
            holder.iNewTv = (TextView) aConvertView.findViewById(R.id.bookshelf_item_new);
            return holder;
        }

        @Override
        public void SetViewHolerValues(int aPosition, Object aData) {
            int[] colors = CommonResource.Instance().iSkinColors;
            boolean isShelf = aData instanceof Config$BookshelfItem;
            // One layout serves both row types. Since a recycled view may have shown the other
            // type, both parts are toggled every time.
            iShelfTv.setVisibility(isShelf ? View.VISIBLE : View.GONE);
            iBookView.setVisibility(isShelf ? View.GONE : View.VISIBLE);
            if (isShelf) {
                iShelfTv.setText(((Config$BookshelfItem) aData).iName);
                iShelfTv.setTextColor(colors[4]);
                return;
            }
            Map<String, Object> book = (Map<String, Object>) aData;
            iNameTv.setText((String) book.get("name"));
            iNameTv.setTextColor(colors[2]);
            // The Double percent is formatted by the string resource, for example 42.5 in 0..100.
            iPercentTv.setText(iContext.getString(R.string.bookshelf_percent, (Double) book.get("percent")));
            iPercentTv.setTextColor(colors[3]);
            // "havenew" must be a non-null Boolean.
            iNewTv.setVisibility((Boolean) book.get("havenew") ? View.VISIBLE : View.GONE);
            iNewTv.setTextColor(colors[4]);
        }
    }
}
