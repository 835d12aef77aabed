/*
 * Checks the launcher screen: its title, its eight rows, and that tapping a gallery row starts
 * that gallery's screen.
 */
package com.music.bts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Test
    public void listsTheScreensAndOpensTheOneTapped() {
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().visible().get();
        assertEquals("BTS Songs and Wallpaper", dashboard.getSupportActionBar().getTitle());
        ListView list = dashboard.findViewById(R.id.list);
        assertEquals(8, list.getCount());
        // Row 2 reads Gallery 3 and opens Photogallery_1606192421_c210f9bded. GalleryTest relies
        // on this same row-to-gallery order.
        assertEquals("Gallery 3", list.getItemAtPosition(2));
        shadowOf(list).performItemClick(2);
        assertEquals("com.music.bts.Photogallery_1606192421_c210f9bded",
                shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }
}
