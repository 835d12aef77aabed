/*
 * ViewPager that records each requested page in pendingSelection before moving to it. The detail
 * activity clears the field in onPageSelected.
 */
package com.music.bts;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The detail screens' pager; remembers the page asked for until the screen sees it selected.
 */
public class PhotoViewPager extends ViewPager {
    Object pendingSelection;

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        // Stored as a boxed Integer. null means no requested page is waiting to be seen as
        // selected.
        pendingSelection = item;
        super.setCurrentItem(item, smoothScroll);
    }
}
