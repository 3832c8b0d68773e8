/*
 * Checks that the R constants kept in the sources of the share, push, server and stat libraries
 * name the expected resources in the app's generated table. name(...) turns an id into
 * "type/entry" through the application's Resources, so an id that points at a different resource
 * fails with that resource's name.
 */
package com.qihoo.lotterymate.build;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The R classes kept in the sources carry fixed numbers; the generated table must give the same
 * resources those numbers.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    private static String name(int id) {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // Resources throws NotFoundException for an id absent from the table, so an id that
        // matches no resource fails the test as well.
        return res.getResourceTypeName(id) + "/" + res.getResourceEntryName(id);
    }

    @Test
    public void keptRClassesPointAtTheirResources() {
        assertEquals("layout/dialog_share", name(com.qihoo.lottery.sharesdk.R.layout.dialog_share));
        assertEquals("id/shared_view_btn_cancel", name(com.qihoo.lottery.sharesdk.R.id.shared_view_btn_cancel));
        assertEquals("array/share_black_bill", name(com.qihoo.lottery.sharesdk.R.array.share_black_bill));
        assertEquals("drawable/ic_launcher", name(com.qihoo.lottery.pushsdk.R.drawable.ic_launcher));
        assertEquals("style/AppTheme", name(com.qihoo.lotterymate.server.R.style.AppTheme));
        assertEquals("string/app_name", name(com.qihoo.qhStatAgent.R.string.app_name));
    }
}
