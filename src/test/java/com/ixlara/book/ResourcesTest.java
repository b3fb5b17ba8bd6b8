/*
 * Checks that the build gives the resources below the fixed ids, and that the literal string id
 * resolves to the store title text.
 */
package com.ixlara.book;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void pinnedIdsResolveToTheBuiltResources() {
        assertEquals(2131296271, R.string.cmcc_store_title);
        assertEquals("原创书城", RuntimeEnvironment.getApplication().getString(2131296271));
        assertEquals(2130903052, R.layout.activity_bookstore);
        // The two drawables must be exactly two ids apart.
        assertEquals(R.drawable.shbs_8 + 2, R.drawable.shbs_10);
    }
}
