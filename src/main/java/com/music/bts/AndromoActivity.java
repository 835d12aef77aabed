/*
 * Runs the shared screen setup in onCreate: it applies the detail style for detail screens, calls
 * the subclass's setContentView() hook, then installs the layout's toolbar and shows Up only when
 * a parent class can be loaded. Up then starts the first name from getParentClassNamesArray() and
 * finishes this screen.
 */
package com.music.bts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of every screen: applies the detail style, sets the content view through the
 * setContentView() hook, installs the toolbar and handles Up.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    /**
     * Tells whether one of an activity's parent classes can be loaded.
     */
    public static class ParentNavigationHelper {
        /**
         * Returns true at the first parent name that Class.forName can load, and false when none
         * loads or the list is empty; the activity must be an AndromoActivity or the cast throws.
         */
        public boolean isParentReachable(Activity activity, String theme) {
            for (String name : ((AndromoActivity) activity).getParentClassNamesArray()) {
                try {
                    Class.forName(name);
                    return true;
                } catch (ClassNotFoundException e) {
                    // Try the next one
                }
            }
            return false;
        }
    }

    protected abstract void setContentView();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    public abstract String[] getParentClassNamesArray();

    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    public void onDelayedAdLoad() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (isDetailActivity()) {
            // The overrides go onto the theme before super.onCreate and before any view is
            // inflated, so the content view picks them up.
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        setContentView();
        if (isToolbarEnabled()) {
            // The hook's layout must hold a view with id toolbar, and the support action bar used
            // on the next line exists only after this call.
            setSupportActionBar(findViewById(R.id.toolbar));
            getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
        }
    }

    public void setToolbarTitle(int resId) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(resId);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            try {
                // Only the first parent name is used, and CLEAR_TOP closes the screens above an
                // existing instance of it; a name that cannot be loaded returns false, so the item
                // counts as unhandled.
                Intent intent = new Intent(this, Class.forName(getParentClassNamesArray()[0]));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                return true;
            } catch (ClassNotFoundException e) {
                return false;
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
