/*
 * Checks list adapters and dialog helpers against a BaseActivity, which JUnit builds again for
 * each test through the field initializer. MakeSuitableListData must return a new list with the
 * same items. CommonAdapter must reuse a passed row and its holder and color the selected item.
 * The alert, wait and drag tests check listener order, dismissal, tip updates and hidden or
 * removed cells.
 */
package com.ixlara.book.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixlara.book.activityManager.BaseActivity;
import com.ixlara.book.bookstore.BookMeta$MBookSimpleInfo;
import com.ixlara.book.config.DataMeta;
import com.ixlara.book.dialog.DialogMaker;
import com.ixlara.book.dialog.DialogPool;
import com.ixlara.book.dialog.EasyDialog;
import com.ixlara.book.dialog.EasyDialog$DefaultDialogListener;
import com.ixlara.book.utils.CommonResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ToolkitRulesTest {
    private final BaseActivity iActivity = Robolectric.buildActivity(BaseActivity.class).setup().get();

    /**
     * Depth-first search for the first TextView whose text equals aText exactly; returns null if
     * none does.
     */
    private static TextView FindText(View aView, String aText) {
        if (aView instanceof TextView && aText.equals(((TextView) aView).getText().toString())) {
            return (TextView) aView;
        }
        if (aView instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) aView).getChildCount(); i++) {
                TextView found = FindText(((ViewGroup) aView).getChildAt(i), aText);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void simpleNaviRowsAreANewListOfTheBooksInOrder() {
        List books = new ArrayList();
        for (int i = 0; i < 3; i++) {
            books.add(new BookMeta$MBookSimpleInfo());
        }
        // Adding to books afterwards must not change rows, so rows is a separate list that holds
        // the same item objects.
        List rows = SimpleBookNaviAdapter.MakeSuitableListData(books);
        books.add(new BookMeta$MBookSimpleInfo());
        assertNotSame(books, rows);
        assertEquals(3, rows.size());
        for (int i = 0; i < 3; i++) {
            assertSame(books.get(i), rows.get(i));
        }
    }

    @Test
    public void reusedRowKeepsItsHolderAndShowsTheNewItemAndSelection() {
        List items = Arrays.asList(new DataMeta.MNavItem(1, "玄幻", -1), new DataMeta.MNavItem(2, "都市", -1));
        CommonAdapter adapter = new CommonAdapter(new NavTabListHolderView(iActivity, items),
                com.ixlara.book.R.layout.item_nav_tab);
        // Position 1 is selected before any row is built.
        adapter.SetSelectItemPos(1);
        FrameLayout parent = new FrameLayout(iActivity);
        View row = adapter.getView(0, null, parent);
        Object holder = row.getTag();
        // Row 0 is passed back as the convert view for position 1. It must come back with the same
        // holder and show item 1's name in skin color 4, the selected color.
        assertSame(row, adapter.getView(1, row, parent));
        assertSame(holder, row.getTag());
        TextView name = FindText(row, "都市");
        assertEquals(CommonResource.Instance().iSkinColors[4], name.getCurrentTextColor());
    }

    @Test
    public void alertButtonCallsListenerWithItsIndexThenDismisses() {
        final int[] which = { -1 };
        final Object[] data2 = { null };
        // Button indexes follow the array: 删除 is 0 and 取消 is 1. "user" must come back to the
        // listener as aData2.
        EasyDialog dialog = DialogMaker.createAlertDialog(iActivity, 0, 0, "提示", "清空书签？",
                new String[] { "删除", "取消" }, new EasyDialog$DefaultDialogListener() {
                    @Override
                    public void onButtonClick(EasyDialog aDialog, Object aData1, Object aData2, int aWhich) {
                        which[0] = aWhich;
                        data2[0] = aData2;
                    }
                }, "user", false);
        dialog.setDismissAfterClick(true);
        dialog.show();
        FindText(dialog.getWindow().getDecorView(), "取消").performClick();
        // The cancel button gives index 1, and the dialog is gone after the listener runs.
        assertEquals(1, which[0]);
        assertEquals("user", data2[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void waitDialogCancelsWithBackAndTakesTipUpdates() {
        final boolean[] cancelled = { false };
        Dialog wait = DialogPool.ShowNoResWaitDlg(iActivity, "正在登录", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface aDialog) {
                cancelled[0] = true;
            }
        });
        // The second tip text is shown and visible.
        DialogPool.UpdateWaitDlgTip(wait, "短信已发送，请稍候", "(30)");
        assertTrue(FindText(wait.getWindow().getDecorView(), "(30)").isShown());
        // A null dialog is accepted without an exception.
        DialogPool.UpdateWaitDlgTip(null, "短信已发送，请稍候", "(29)");
        // Back cancels the dialog; the listener has run and the dialog is hidden once the looper
        // idles.
        wait.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cancelled[0]);
        assertFalse(wait.isShowing());
    }

    @Test
    public void dragAdapterHidesTheAddedCellAndDropsTheMarkedItem() {
        List<DataMeta.ChannelItem> items = new ArrayList<DataMeta.ChannelItem>();
        items.add(new DataMeta.ChannelItem(1, 7, "目录"));
        DragAdapter adapter = new DragAdapter(iActivity, items);
        FrameLayout parent = new FrameLayout(iActivity);
        // While visibility is off, the newly added last cell is drawn invisible; turning
        // visibility on shows it again.
        adapter.setVisible(false);
        adapter.addItem(new DataMeta.ChannelItem(1, 8, "书签"));
        assertEquals(View.INVISIBLE, adapter.getView(1, null, parent).getVisibility());
        adapter.setVisible(true);
        assertEquals(View.VISIBLE, adapter.getView(1, null, parent).getVisibility());
        // setRemove marks position 0 and remove drops it, leaving only the item with id 8.
        adapter.setRemove(0);
        adapter.remove();
        assertEquals(1, adapter.getCount());
        assertEquals(8, adapter.getItem(0).iId);
    }
}
