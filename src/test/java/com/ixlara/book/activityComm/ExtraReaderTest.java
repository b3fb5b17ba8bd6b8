/*
 * Tests the resource store screen for reading fonts and themes, and the downloader behind it. The
 * first test pages the font list and downloads through the row buttons. It checks Config's saved
 * font and theme entries, the row labels after rebinding, and the preview opened from a theme
 * thumbnail. The second runs one ResDownloadHelper task directly to resume a partial file. Row
 * lays the list out at a fixed size before picking a child, and Text reads a row's action button.
 */
package com.ixlara.book.activityComm;

import static com.ixlara.book.activityComm.Activity_RecBooksForCorpTest.Until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixlara.book.R;
import com.ixlara.book.adapter.CommonAdapter;
import com.ixlara.book.config.Config;
import com.ixlara.book.filetransfer.ResDownloadHelper;
import com.ixlara.book.filetransfer.ResDownloadHelper$MResDownloadTask;
import com.ixlara.book.resstore.ResMeta$MResInfo;
import com.ixlara.book.stub.StandInServer;
import com.ixlara.book.utils.CommonResource;
import com.ixlara.book.views.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

/** Fonts and themes from the resource store: pages, download and install, preview. ldpi asks 10 a page. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "ldpi")
public class ExtraReaderTest {
    /**
     * Request path of the resource list; the test reads the page parameter of its third request.
     */
    static final String LIST = "api.reader.example/appres/queryResList.json";

    /** The row for data position aPos of a laid-out list (the font tab has a header row). */
    static View Row(ListView aList, int aPos) {
        // Measuring 2400 px tall lays out enough rows for the positions used; rows that were never
        // laid out would not exist as children.
        aList.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        aList.layout(0, 0, 480, 2400);
        // The child index counts header rows and subtracts rows scrolled off. With one header and
        // first visible 0, data position 2 is child 3.
        return aList.getChildAt(aList.getHeaderViewsCount() + aPos - aList.getFirstVisiblePosition());
    }

    /**
     * Label of the row's action button, which reads download, downloading or installed.
     */
    static String Text(View aRow) {
        return ((Button) aRow.findViewById(R.id.btn_item_nor)).getText().toString();
    }

    @Test
    public void fontsPageByPageThenDownloadsInstallFontAndThemeAndThumbOpensPreview() throws Exception {
        StandInServer.start();
        StandInServer.clearReceived();
        ActivityController<ExtraReader> controller = Robolectric.buildActivity(ExtraReader.class).setup();
        ExtraReader reader = controller.get();
        PullToRefreshListView fonts = (PullToRefreshListView) reader.iListArray.get(0);
        Until(() -> fonts.getInnerAdapter() != null);
        // The first page fills 10 rows; one pull adds the single remaining font, 11 in all.
        assertEquals(10, fonts.getInnerAdapter().getCount());
        reader.onRefresh(PullToRefreshListView.KPullUp);
        Until(() -> fonts.getInnerAdapter().getCount() == 11);
        reader.onRefresh(PullToRefreshListView.KPullUp);
        Until(() -> "~没有更多数据~".equals(ShadowToast.getTextOfLatestToast()));
        // The third request, the one that found no more, carries page "2".
        assertEquals("2", StandInServer.received(LIST).get(2).get("page"));
        // The divider must be the very object CommonResource returns for 17.
        assertSame(CommonResource.Instance().GetDrawable(17), fonts.getDivider());

        // a font: the second tap says it is queued; the file is saved and the row turns installed
        Button fontBtn = (Button) Row(fonts, 0).findViewById(R.id.btn_item_nor);
        fontBtn.performClick();
        // The second tap finds the task already queued and says so in a toast.
        fontBtn.performClick();
        assertEquals("任务已存在于下载队列中", ShadowToast.getTextOfLatestToast());
        Until(() -> ResDownloadHelper.isInstalled("清雅楷书", ExtraReader.KTabId_Ttf));
        // The installed font is saved in Config with its name and the path of the downloaded file,
        // whose content is what the server sent.
        Map<String, Object> ttf = (Map<String, Object>) Config.GetReadTtfs().get(0);
        assertEquals("清雅楷书", ttf.get("name"));
        assertEquals("placeholder font 清雅楷书\n", new String(Files.readAllBytes(new File((String) ttf.get("path")).toPath()), "UTF-8"));
        assertEquals("已安装", Text(Row(fonts, 0)));

        // a font being downloaded: its row drawn again (as on a scroll) still taps that font's download
        String third = ((ResMeta$MResInfo) fonts.getInnerAdapter().getItem(2)).iName;
        Row(fonts, 2).findViewById(R.id.btn_item_nor).performClick();
        ((CommonAdapter) fonts.getInnerAdapter()).notifyDataSetChanged();
        // The rebound row keeps the downloading label.
        assertEquals("下载中", Text(Row(fonts, 2)));
        Row(fonts, 2).findViewById(R.id.btn_item_nor).performClick();
        ((CommonAdapter) fonts.getInnerAdapter()).notifyDataSetChanged();
        // Rebinding must not move the installed label off row 0.
        assertEquals("已安装", Text(Row(fonts, 0)));
        Until(() -> ResDownloadHelper.isInstalled(third, ExtraReader.KTabId_Ttf));

        // the theme tab: 羊皮纸 shares a built-in theme's name but is not installed until downloaded
        reader.iPageIndicator.getChildAt(1).performClick();
        PullToRefreshListView themes = (PullToRefreshListView) reader.iListArray.get(1);
        Until(() -> themes.getInnerAdapter() != null);
        assertEquals(3, themes.getInnerAdapter().getCount());
        assertEquals("下载", Text(Row(themes, 0)));
        Row(themes, 0).findViewById(R.id.btn_item_nor).performClick();
        Until(() -> "已安装".equals(Text(Row(themes, 0))));
        // The downloaded theme is appended last to Config's themes, with its text colour and a
        // non-empty background image file.
        Map<String, Object> theme = (Map<String, Object>) Config.GetReadThemes().get(Config.GetReadThemes().size() - 1);
        assertEquals("羊皮纸", theme.get("name"));
        assertEquals(0xFF4A3B2A, theme.get("textcolor"));
        assertTrue(new File((String) theme.get("bgimage")).length() > 0);

        // the thumbnail opens the preview of the full picture
        Row(themes, 0).findViewById(R.id.iv_item_thumb).performClick();
        Intent preview = shadowOf(reader).getNextStartedActivity();
        assertEquals(WebPictureBrowser.class.getName(), preview.getComponent().getClassName());
        // The preview gets the thumbnail URL in its path extra.
        assertEquals("http://static.resdata.example/web/thumb/301.png", preview.getStringExtra("path"));
        WebPictureBrowser browser = Robolectric.buildActivity(WebPictureBrowser.class, preview).setup().get();
        ImageView picture = browser.findViewById(R.id.web_picture_image);
        Until(() -> picture.getDrawable() != null);
        // Checked only after the picture has loaded and has a drawable.
        assertEquals(216, picture.getDrawable().getIntrinsicHeight());
        controller.pause().stop().destroy();
    }

    @Test
    public void aDownloadResumesAfterTheBytesAlreadySaved() throws Exception {
        StandInServer.start();
        // A plain activity supplies a context, a files folder and the button the task updates.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File save = new File(activity.getFilesDir(), "细明体.ttf");
        // A partial download sits beside the target with a .tmp suffix; 11 bytes are already
        // there.
        Files.write(new File(save.getPath() + ".tmp").toPath(), "XXXXXXXXXXX".getBytes("UTF-8"));
        ResDownloadHelper$MResDownloadTask task = new ResDownloadHelper$MResDownloadTask();
        task.iDownBtn = new Button(activity);
        task.iType = ExtraReader.KTabId_Ttf;
        task.iSavePath = save.getPath();
        task.iResName = "细明体";
        task.iRequestId = task.iResName.hashCode();
        task.iUrl = "http://static.resdata.example/web/res/205.ttf";
        // iCompleteSize 11 matches the bytes already in the .tmp file.
        task.iCompleteSize = 11;
        assertTrue(ResDownloadHelper.getInstance().startDownload(task));
        // Starting the same task again while it is running is refused.
        assertFalse(ResDownloadHelper.getInstance().startDownload(task));
        Until(() -> ResDownloadHelper.isInstalled("细明体", ExtraReader.KTabId_Ttf));
        // the 11 bytes already there stay; the rest ("placeholder" is 11 bytes) came by Range
        assertEquals("XXXXXXXXXXX font 细明体\n", new String(Files.readAllBytes(save.toPath()), "UTF-8"));
        // On completion the .tmp file is gone and the button reads installed.
        assertFalse(new File(save.getPath() + ".tmp").exists());
        assertEquals("已安装", ((Button) task.iDownBtn).getText().toString());
    }
}
