/*
 * Drives the app's screens one after another on the main looper, with StandInServer answering
 * their requests, and pictures each stop. launch makes the steps, Panel and Opened tap and wait,
 * and Shot pictures a screen with PrintTexts listing its texts. Opened takes its picture names
 * from a fixed list through the static counter sShots, so its calls must stay in the order store,
 * store tab, book page, search.
 */
package com.ixlara.book;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlara.book.activityComm.TextReader;
import com.ixlara.book.config.DataMeta;
import com.ixlara.book.read.PageTextView;
import com.ixlara.book.read.TextLayout;

import com.ixlara.book.stub.StandInServer;
import com.ixlara.book.utils.DeviceInfo;
import com.ixlara.book.utils.PluginUtilImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

/**
 * The start command (README): `mvn -q test -Dtest=Launch`. Starts the stand-in server, launches the
 * manifest's launcher activity, saves target/screens/launch.png and prints the texts on the screen;
 * then opens, as a user would, the shelf's first book in the reader (reader.png, with the page's lines),
 * its layout, theme and preference panels from the menu (panel_layout.png, panel_theme.png, panel_pref.png),
 * the store (store.png), its CMCC tabs (store_tab.png), a book's page
 * (detail.png), the search (search.png), and the book page's "read" (online.png, its first chapter
 * from the store). Not a test: the normal run only picks up *Test classes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void launch() throws Exception {
        // The server runs before any screen so the launcher's first requests get replies, and the
        // sample book exists before the shelf reads its folder.
        StandInServer.start();
        PutSampleBook();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher class comes from the manifest's launch intent, so the run follows whichever
        // activity the manifest declares.
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, intent).setup();
        // let the first replies (update check) arrive
        for (int i = 0; i < 100 && StandInServer.received("api.bookapp.example/update/checkupdate.json").isEmpty(); i++) {
            // Each round runs the looper's queued work, then sleeps 20 ms for the server's
            // threads; at most 100 rounds, about two seconds.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        Shot(controller.get(), "launch");

        // open the first book of the shelf in the reader
        ListView list = (ListView) controller.get().findViewById(R.id.bookshelf_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Only Map items are books; the first one found is clicked and other items are
            // skipped.
            if (list.getAdapter().getItem(i) instanceof Map) {
                shadowOf(list).performItemClick(i);
                break;
            }
        }
        // A simulated second lets delayed posts run before the started intent is taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent read = shadowOf(controller.get()).getNextStartedActivity();
        ActivityController<TextReader> reader = Robolectric.buildActivity(TextReader.class, read).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Shot(reader.get(), "reader");
        PageTextView page = reader.get().iPageTextView;
        for (int[] line : page.iPage.iLines) {
            TextLayout.ParaLines pl = page.iLayout.Para(line[0]);
            int a = pl.iLineStart[line[1]];
            System.out.println(new String(pl.iChars, a, pl.iLineStart[line[1] + 1] - a));
        }
        Panel(reader.get(), "排版", "panel_layout");
        Panel(reader.get(), "主题", "panel_theme");
        Panel(reader.get(), "设置", "panel_pref");
        reader.pause().stop().destroy();
        // Intents queued during the reader run are dropped, so the next getNextStartedActivity in
        // Opened returns the store.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        controller.get().findViewById(R.id.bookshelf_store_btn).performClick();
        Activity store = Opened();
        store.findViewById(R.id.bookstore_nav4).performClick();
        Opened();
        View row = store.findViewById(R.id.bookstore_category_list);
        java.util.ArrayList<View> found = new java.util.ArrayList<View>();
        row.findViewsWithText(found, "九霄剑歌", View.FIND_VIEWS_WITH_TEXT);
        // The first view showing the title may be a plain text inside the row, so the loop climbs
        // its parents until one has a click listener.
        for (row = found.get(0); !row.hasOnClickListeners(); row = (View) row.getParent()) {
        }
        row.performClick();
        Activity detail = Opened();
        // The search button sits on the store screen, and the search becomes the fourth and last
        // picture name Opened can take.
        store.findViewById(R.id.toolbar_right_btn).performClick();
        Opened();

        // the book page's "read": its first chapter online
        detail.findViewById(R.id.detail_read_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        read = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        reader = Robolectric.buildActivity(TextReader.class, read).setup();
        // The chapter arrives from the server after setup, so the loop waits at most 100 rounds of
        // 20 ms until the layout holds text.
        for (int i = 0; i < 100 && reader.get().iPageTextView.iLayout.Length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Shot(reader.get(), "online");
        reader.pause().stop().destroy();
        controller.pause().stop().destroy();
    }

    /** Opens the reader's menu, taps aName in its bottom bar, pictures the panel that opens and closes it. */
    private static void Panel(TextReader aReader, String aName, String aShot) throws Exception {
        PageTextView page = aReader.iPageTextView;
        long t = SystemClock.uptimeMillis();
        float x = page.getWidth() / 2f, y = page.getHeight() / 2f;
        // A down and an up 50 ms apart at the page's centre make a tap that opens the menu; 300 ms
        // of simulated time let it finish showing.
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        GridView grid = (GridView) aReader.findViewById(R.id.reader_bottom_grid);
        for (int i = 0; i < grid.getCount(); i++) {
            // The loop does not stop at a match, so every item named aName is clicked, with the
            // child at the same index passed as its view.
            if (((DataMeta.ChannelItem) grid.getItemAtPosition(i)).iName.equals(aName)) {
                grid.performItemClick(grid.getChildAt(i), i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Shot(aReader, aShot);
        // The back key closes the panel, so the next call starts again from the bare page.
        aReader.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Counts the calls of Opened to pick each picture's name; a fifth call would run past the four
     * names and throw.
     */
    private static int sShots;

    /** The activity started last, once its replies have arrived, pictured. */
    private static Activity Opened() throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        // This wait has no end condition: it always takes 75 rounds of 20 ms, about 1.5 seconds.
        for (int i = 0; i < 75; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Shot(activity, new String[] { "store", "store_tab", "detail", "search" }[sShots++]);
        return activity;
    }

    /** Saves target/screens/{aName}.png of aActivity's screen and prints its texts. */
    private static void Shot(Activity aActivity, String aName) throws Exception {
        View root = aActivity.getWindow().getDecorView();
        // The decor view is measured and laid out at exactly 480 by 800 pixels, so every picture
        // has the same size.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The folder is made first because FileOutputStream does not create missing directories.
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + aName + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/screens/" + aName + ".png (" + aActivity.getClass().getSimpleName() + ")");
        PrintTexts(root);
    }

    /** One small Chinese .txt book in the book folder, unless it already holds one. */
    private static void PutSampleBook() throws Exception {
        File dir = new File(DeviceInfo.iSdcardPath + PluginUtilImpl.getInstance().iRootIbook);
        dir.mkdirs();
        String[] names = dir.list();
        // Any .txt file in the folder counts, so one left by an earlier run keeps the sample from
        // being written again.
        for (String name : names) {
            if (name.endsWith(".txt")) {
                return;
            }
        }
        String text = "第一章 山居\n\n　　山脚下有一座小屋，屋前种着几棵竹子。清晨起来，雾气还没有散，远处传来几声鸟叫。\n"
                + "　　他煮了一壶茶，坐在窗前，翻开昨夜没有读完的书。\n";
        Files.write(new File(dir, "山居小记.txt").toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static void PrintTexts(View aView) {
        // A view that is not VISIBLE hides its whole subtree.
        if (aView.getVisibility() != View.VISIBLE) {
            return;
        }
        if (aView instanceof TextView) {
            CharSequence text = ((TextView) aView).getText();
            // Empty texts are skipped; the rest print depth first, each parent before its
            // children.
            if (text.length() > 0) {
                System.out.println(text);
            }
        }
        if (aView instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) aView;
            for (int i = 0; i < group.getChildCount(); i++) {
                PrintTexts(group.getChildAt(i));
            }
        }
    }
}
