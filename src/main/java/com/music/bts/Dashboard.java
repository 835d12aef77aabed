/*
 * Launcher screen that lists the entries of dashboard_titles. A tap starts the activity whose
 * class name is at the same position in dashboard_classes. The remaining overrides mark this
 * screen as a top-level screen with a toolbar and no parent.
 */
package com.music.bts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Launcher screen: lists the galleries and the audio player and opens the one tapped.
 */
public class Dashboard extends AndromoActivity implements AdapterView.OnItemClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.app_name);
        ListView list = findViewById(R.id.list);
        // Each row shows one title with the platform's one-line list item layout. The row's
        // position is the index that onItemClick uses.
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.dashboard_titles)));
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // dashboard_classes is indexed by the tapped position, so it must list the same screens,
        // in the same order, as dashboard_titles. If it is shorter, this line throws
        // ArrayIndexOutOfBoundsException. setClassName takes this app's package and needs a fully
        // qualified class name.
        startActivity(new Intent().setClassName(this,
                getResources().getStringArray(R.array.dashboard_classes)[position]));
    }

    @Override
    protected void setContentView() {
        // onCreate looks up R.id.list, so this layout must contain a ListView with that id.
        setContentView(R.layout.dashboard);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.app_name);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Dashboard";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // An empty array, because this screen has no parent screens.
        return new String[0];
    }
}
