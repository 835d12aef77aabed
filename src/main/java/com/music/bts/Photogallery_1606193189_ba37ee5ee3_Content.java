/*
 * Shows a swipeable gallery of images bundled as app assets, one page per entry of a photo file
 * string array, each with a title and a caption, and lets the user toggle captions, share the
 * current photo or set it as wallpaper. Asset paths come from prefixing a fixed folder to each
 * array entry, both in getPhotoPath and in the pager adapter. Sharing copies the asset into
 * private storage and offers it through a FileProvider URI. Wallpaper requests go through a
 * write-permission check, then either an attach-data chooser on a public copy registered in
 * MediaStore or a direct WallpaperManager stream. Caption visibility is one activity flag, saved
 * across recreation and pushed into the live page fragments the adapter tracks; wallpaperPending
 * ties a wallpaper request to the success toast shown by the broadcast receiver.
 */
package com.music.bts;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Images.Media;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Photogallery_1606193189_ba37ee5ee3_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

    /**
     * Shared by all instances; isParentReachable delegates to it.
     */
    private static AndromoActivity.ParentNavigationHelper activityHelper = new AndromoActivity.ParentNavigationHelper();
    int pendingIndex = -1;
    /**
     * When true, onCreate opens the pager at the "index_position" extra of the launching intent.
     */
    private boolean useIntentIndex = true;
    /**
     * Read once when the activity is constructed; gates the wallpaper menu entries and both
     * wallpaper paths.
     */
    private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager viewPager;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it only reacts while this activity
     * exists.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Set just before a WallpaperManager stream is applied, cleared on IOException or when the
     * receiver has shown its toast.
     */
    private boolean wallpaperPending = false;
    /**
     * Field initialisers run in declaration order, so captionsEnabled is already set here;
     * onCreate may overwrite it from saved state.
     */
    private boolean captionsVisible = captionsEnabled;
    /**
     * Set to 2 by ensureWritePermission and used by the rationale dialog's request, matching the
     * code onRequestPermissionsResult checks.
     */
    private int permissionRequestCode;
    /**
     * Obtained in onCreate and handed to every page fragment the adapter creates.
     */
    private ImageLoader imageLoader = null;

    // Copies the photo asset into the public Pictures folder and returns the file URI of the copy.
    private Uri copyImageToPictures(int i, boolean forWallpaper) {
        File photoFile = null;
        Uri dstUri = null;
        String photoPath = getPhotoPath(i);
        if (photoPath != "") {
            Uri srcUri = Uri.parse(photoPath);
            if (srcUri != null) {
                // For an asset path such as "folder/gallery_6/sunset.png" the last segment is
                // "sunset.png" and the extension, including its dot, is ".png".
                String assetFileName = srcUri.getLastPathSegment();
                int index = assetFileName.lastIndexOf(".");
                String extension = assetFileName.substring(index);
                String fileName = "";
                // For wallpaper the base name is always "wallpaper", so the example above becomes
                // "wallpaper.png", or "wallpaper1.png" once that exists.
                if (forWallpaper) {
                    if ((assetFileName != null) && !"".equals(assetFileName)) {
                        index = assetFileName.lastIndexOf(".");
                        extension = assetFileName.substring(index);
                        fileName = "wallpaper";
                    } else {
                        fileName = "wallpaper";
                        extension = ".jpg";
                    }
                } else {
                    if ((assetFileName == null) || "".equals(assetFileName)) {
                        fileName = "image";
                        extension = ".jpg";
                    } else {
                        fileName = assetFileName;
                    }
                }
                File directory;
                // From FROYO on, the platform's public Pictures directory is used; older builds
                // assemble the same location under the external storage root by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                    directory = new File(file, File.separator + "BTS Songs and Wallpaper");
                } else {
                    directory = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "BTS Songs and Wallpaper");
                }
                if (!directory.exists()) {
                    directory.mkdirs();
                }
                String unique = directory.getAbsolutePath();
                if (unique != null) {
                    unique = uniqueFileUri(unique, fileName, extension);
                }
                if (unique != null) {
                    dstUri = Uri.parse(unique);
                    if (dstUri != null) {
                        photoFile = new File(dstUri.getPath());
                    }
                }
                if (photoFile != null) {
                    try {
                        // On IOException the stack trace is printed and dstUri is still returned,
                        // with no scan broadcast sent.
                        copyAssetToFile(getResources().getAssets().openFd(photoPath), photoFile);
                        // Asks the media scanner to index the new file so gallery apps and
                        // MediaStore can see it.
                        Intent scan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, dstUri);
                        sendBroadcast(scan);
                    } catch (IOException io) {
                        io.printStackTrace();
                    }
                }
            }
        }
        return dstUri;
    }

    /**
     * Resolves a file to a MediaStore content URI: first by matching its absolute path in the DATA
     * column, else by inserting a row for it if the file exists, else null. A match with id 42
     * yields EXTERNAL_CONTENT_URI with "/42" appended.
     */
    private static Uri getMediaStoreUri(Context context, File file) {
        String path = file.getAbsolutePath();
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(Media.EXTERNAL_CONTENT_URI, new String[]{Media._ID}, Media.DATA + "=? ", new String[]{path}, null);
        if ((cursor != null) && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(Media._ID));
            // The cursor is closed on every branch before returning.
            cursor.close();
            Uri baseUri = Media.EXTERNAL_CONTENT_URI;
            return Uri.withAppendedPath(baseUri, String.valueOf(id));
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(Media.DATA, path);
                // The inserted row carries only the path; insert's result is returned as is.
                return context.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    private static String uniqueFileUri(String path, String fileName, String extension) {
        String uniqueName = fileName + extension;
        File file = new File(path, uniqueName);
        int i = 0;
        while (file.exists()) {
            i++;
            uniqueName = fileName + i + extension;
            file = new File(path, uniqueName);
        }
        return "file://" + path + File.separator + uniqueName;
    }

    /**
     * Sets the wallpaper at once when storage write permission is already held; otherwise asks for
     * it, with a rationale dialog first when the platform recommends one. A granted request
     * continues in onRequestPermissionsResult.
     */
    private void ensureWritePermission() {
        permissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationale(getString(R.string.file_save_permission_request), new OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int whichButton) {
                        // Both dialog buttons share this listener, so cancelling leaves the
                        // permission unrequested and nothing else happens.
                        if (whichButton == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Photogallery_1606193189_ba37ee5ee3_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                        }
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        } else {
            setWallpaper(viewPager.getCurrentItem());
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Photogallery_1606193189_ba37ee5ee3_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Swaps each unpinned detail style for its pinned counterpart; any other style id passes
     * through unchanged.
     */
    @Override
    protected int getDetailOverridesResId() {
        int result = super.getDetailOverridesResId();
        if (result == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            result = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (result == R.style.DetailOverrides_UnpinnedNoImage) {
            result = R.style.DetailOverrides_PinnedNoImage;
        }
        return result;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return Photogallery_1606193189_ba37ee5ee3_Content.activityHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Group ids match those added in onCreateContextMenu: 1 for wallpaper and 3 for share. Group 2
     * is consumed without action; other groups fall through to the base class.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Intent share;
        int currentPage = viewPager.getCurrentItem();
        if (currentPage != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        ensureWritePermission();
                    }
                    return true;
                case 2:
                    return true;
                case 3:
                    if (shareEnabled) {
                        share = createShareChooser(currentPage);
                        if (share != null) {
                            startActivity(share);
                        }
                    }
                    return true;
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Photogallery_1606193189_ba37ee5ee3_activity_title);
        if (savedInstanceState != null) {
            // Missing key defaults to visible; a fresh launch uses captionsEnabled instead.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsVisible = captionsEnabled;
        }
        imageLoader = ImageLoader.getInstance(this);
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.pager);
        // Converts 16 dp to pixels for the current screen, e.g. 32 px at a density of 2.0.
        viewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        if (useIntentIndex) {
            int startingPage = -1;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // -1 means no position was supplied, and the pager stays on its first page.
                startingPage = extras.getInt("index_position", -1);
            }
            if (startingPage != -1) {
                // false jumps straight to the page without a scroll animation.
                viewPager.setCurrentItem(startingPage, false);
            }
        }
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        // Groups set here are what onContextItemSelected switches on.
        if (wallpaperEnabled) {
            menu.add(1, Menu.NONE, Menu.NONE, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, Menu.NONE, Menu.NONE, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Items for disabled features are removed after inflation; the share item is added in code
        // with an icon and always shown in the action bar.
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (shareEnabled) {
            MenuItem menuItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (menuItem != null) {
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            if (menuItem != null) {
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                menuItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        PhotoViewerFragment inactivePage;
        switch (item.getItemId()) {
            case R.id.set_as_wallpaper:
                ensureWritePermission();
                return true;
            case R.id.captions:
                // The current page is refreshed forcibly; the other pages still alive are updated
                // without forcing. Pages not yet created get the new flag from getItem.
                captionsVisible = !captionsVisible;
                int curPage = viewPager.getCurrentItem();
                refreshPageFragment(curPage, captionsVisible, true);
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    Fragment fragment = null;
                    // Positions whose fragment was destroyed or collected yield null and are
                    // skipped.
                    WeakReference<Fragment> wr = pagerAdapter.fragments.get(i);
                    if (wr != null) {
                        fragment = wr.get();
                    }
                    inactivePage = (PhotoViewerFragment) fragment;
                    if ((i != curPage) && (inactivePage != null)) {
                        inactivePage.setCaptionVisibility(captionsVisible, false);
                    }
                }
                return true;
            case R.id.share:
                Intent share = createShareChooser(viewPager.getCurrentItem());
                if (share != null) {
                    startActivity(share);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == 2) {
            // Only one permission is requested, so the first result is the write permission; a
            // denial does nothing.
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                setWallpaper(viewPager.getCurrentItem());
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Read before super so the flag is set before restored fragments are attached.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Same key that onCreate and onRestoreInstanceState read.
            savedInstanceState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Ignores positions outside the adapter's range, which covers the i + 1 probe from
     * onPageScrolled on the last page. instantiateItem returns the live fragment for the position
     * or creates one, and the adapter override records it in the weak-reference map.
     */
    private void refreshPageFragment(int i, boolean visible, boolean forceRefresh) {
        if ((i >= 0) && (i < pagerAdapter.getCount())) {
            PhotoViewerFragment page = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, i);
            if (page != null) {
                page.setCaptionVisibility(visible, forceRefresh);
            }
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    /**
     * Streams an asset into a file through an 8 KB buffer. Both streams are closed in finally;
     * read, write and close failures are printed and rethrown to the caller.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFd, File destinationFile) throws IOException {
        OutputStream out = null;
        InputStream in = null;
        try {
            byte[] buf = new byte[8192];
            in = new BufferedInputStream(assetFd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destinationFile));
            int c;
            while ((c = in.read(buf)) != -1) {
                out.write(buf, 0, c);
            }
        } catch (IOException io) {
            io.printStackTrace();
            throw io;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException io) {
                io.printStackTrace();
                throw io;
            }
        }
    }

    /**
     * The same listener receives both buttons, so it must check which one was pressed.
     */
    private void showPermissionRationale(String text, OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(text).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener);
        AlertDialog dlg = builder.create();
        dlg.show();
    }

    @Override
    public final void onPageScrollStateChanged(int i) {
    }

    /**
     * While dragging, page i and page i + 1 can both be on screen, so both get the current caption
     * state.
     */
    @Override
    public final void onPageScrolled(int i, float positionOffset, int offsetPixels) {
        refreshPageFragment(i, captionsVisible, false);
        refreshPageFragment(i + 1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int i) {
        viewPager.pendingSelection = null;
        // Applies the current caption state to the newly selected page without forcing a refresh.
        refreshPageFragment(i, captionsVisible, false);
    }

    /**
     * Copies the asset into the app's private files directory under a millisecond timestamp plus
     * the asset's extension, e.g. "123456.jpg", then shares it through a FileProvider content URI
     * with read access granted. Any failure, including copying or URI lookup, returns null.
     */
    private Intent buildShareIntent(int i) {

        if (shareEnabled) {

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            String photoPath = getPhotoPath(i);
            if (photoPath != "") {
                String extension = photoPath.substring(photoPath.lastIndexOf("."));
                String targetFileName = "" + System.currentTimeMillis() + extension;
                File copyFile = new File(getFilesDir(), targetFileName);
                try {
                    try (InputStream in = getAssets().open(photoPath)) {
                        byte[] buffer = new byte[1024];
                        int read;
                        try (FileOutputStream out = new FileOutputStream(copyFile)) {
                            while ((read = in.read(buffer, 0, 1024)) > 0) {
                                out.write(buffer, 0, read);
                            }
                        }
                    }
                    // The authority is the package name plus ".provider"; it must match the
                    // provider declared for the app or getUriForFile throws, which yields null
                    // here.
                    Uri copyUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", copyFile);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_STREAM, copyUri);
                    return intent;
                } catch (Exception e) {
                    return null;
                }
            }
        }

        return null;
    }

    /**
     * Wraps the send intent in a titled chooser; a null from buildShareIntent passes through, and
     * callers check for it before starting.
     */
    private Intent createShareChooser(int i) {
        if (shareEnabled) {
            Intent sendIntent = buildShareIntent(i);
            if (sendIntent != null) {
                return Intent.createChooser(sendIntent, getString(R.string.share_using));
            }
        }
        return null;
    }

    /**
     * Maps a page index to its asset path, e.g. index 0 with entry "a.jpg" gives the folder prefix
     * plus "a.jpg". An index out of range or an empty entry yields "", which callers treat as no
     * photo.
     */
    private String getPhotoPath(int i) {
        String photoPath = "";
        String[] names = getResources().getStringArray(R.array.Photogallery_1606193189_ba37ee5ee3_photo_files);
        if ((i >= 0) && (i < names.length) && (!"".equals(names[i]))) {
            photoPath = "Photogallery_1606193189_ba37ee5ee3/gallery_6/" + names[i];
        }
        return photoPath;
    }

    private void setWallpaper(int i) {
        if (wallpaperEnabled) {
            // On GINGERBREAD and later, or when WallpaperHelper.prefersSetAsChooser says so, the image goes
            // through a chooser. Otherwise the asset stream is handed to WallpaperManager
            // directly.
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || WallpaperHelper.prefersSetAsChooser()) {
                attachAsWallpaper(i);
            } else {
                String photoPath = getPhotoPath(i);
                if (photoPath != "") {
                    try {
                        // Set before the stream is applied so the WALLPAPER_CHANGED broadcast that
                        // follows shows the success toast.
                        wallpaperPending = true;
                        try (InputStream in = getResources().getAssets().open(photoPath)) {
                            WallpaperManager wm = WallpaperManager.getInstance(this);
                            wm.setStream(in);
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(Photogallery_1606193189_ba37ee5ee3_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Copies the photo to public Pictures under a wallpaper name, looks up its MediaStore content
     * URI and offers it to apps that accept attach-data. If no activity can handle the chooser, a
     * helper fallback is opened when available, otherwise the asset is applied directly through
     * WallpaperManager.
     */
    private void attachAsWallpaper(int i) {
        if (wallpaperEnabled) {
            String photoPath = getPhotoPath(i);
            if (photoPath != "") {
                Uri copyUri = copyImageToPictures(i, wallpaperEnabled);
                File wallpaperFile = new File(copyUri.getPath());
                Uri mediaFileUri = getMediaStoreUri(this, wallpaperFile);
                if (mediaFileUri != null) {
                    Intent setWallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    setWallpaperIntent.setDataAndType(mediaFileUri, "image/*");
                    setWallpaperIntent.putExtra("mimeType", "image/*");
                    // Lets the chosen app read and write the MediaStore item without holding
                    // storage permission itself.
                    setWallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(setWallpaperIntent, getString(R.string.set_as_chooser_title));
                    // NEW_TASK starts the chooser in its own task.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException anf) {
                        if (WallpaperHelper.hasWallpaperFallback()) {
                            WallpaperHelper.openWallpaperFallback(this);
                        } else {
                            try {
                                if (photoPath != "") {
                                    try {
                                        // Same flag handshake with the receiver as in
                                        // setWallpaper.
                                        wallpaperPending = true;
                                        try (InputStream in = getResources().getAssets().open(photoPath)) {
                                            WallpaperManager wm = WallpaperManager.getInstance(this);
                                            wm.setStream(in);
                                        }
                                        getActivityTitleForAnalytics();
                                    } catch (IOException e) {
                                        wallpaperPending = false;
                                        Toast.makeText(Photogallery_1606193189_ba37ee5ee3_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException npe) {
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reacts to every wallpaper change broadcast, but only toasts when this activity has a request
     * pending, then clears the flag so each request gives at most one toast.
     */
    final class WallpaperReceiver extends BroadcastReceiver {
        private WallpaperReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Builds one PhotoViewerFragment per photo entry and keeps weak references to live fragments
     * by position, so caption changes can reach them without keeping destroyed pages in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Keys stay after destroyItem; only the reference inside is cleared.
         */
        Map<Integer, WeakReference<Fragment>> fragments = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> wr = fragments.get(position);
            if (wr != null) {
                wr.clear();
            }
        }

        @Override
        public final int getCount() {
            // Reads the array on each call, so the page count always equals the number of photo
            // file entries.
            return getResources().getStringArray(R.array.Photogallery_1606193189_ba37ee5ee3_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            Fragment item = null;
            Resources resources = getResources();
            if (resources != null) {
                // Titles and captions are indexed by the same position, so both arrays need at
                // least as many entries as the files array.
                String[] photoFiles = resources.getStringArray(R.array.Photogallery_1606193189_ba37ee5ee3_photo_files);
                String[] photoTitles = resources.getStringArray(R.array.Photogallery_1606193189_ba37ee5ee3_photo_titles);
                String[] photoCaptions = resources.getStringArray(R.array.Photogallery_1606193189_ba37ee5ee3_photo_captions);
                if ((photoFiles != null) && (photoTitles != null) && (photoCaptions != null)) {
                    String fileName = "Photogallery_1606193189_ba37ee5ee3/gallery_6/" + photoFiles[position];
                    // Passes the current caption flag so a page created after a toggle starts in
                    // the right state.
                    item = PhotoViewerFragment.newInstance(fileName, photoTitles[position], photoCaptions[position], captionsVisible, imageLoader);
                }
            }
            return item;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The base class returns an existing fragment for the position or creates one through
            // getItem; either way the map is pointed at this instance.
            Object obj = super.instantiateItem(container, position);
            if (obj != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) obj;
                WeakReference<Fragment> wr = fragments.get(position);
                if (wr != null) {
                    wr.clear();
                }
                fragments.put(position, new WeakReference<Fragment>(fragment));
            }
            return obj;
        }
    }
}
