/*
 * Shows a swipeable gallery of photos bundled as app assets, one page per entry in a string-array
 * resource, and lets the user toggle captions, share the current photo or set it as wallpaper. The
 * pager adapter builds one PhotoViewerFragment per position from three parallel resource arrays
 * and keeps weak references to them, so a caption toggle can reach every live page. A wallpaper
 * request first passes the storage permission check. It then either streams the asset straight to
 * WallpaperManager, or copies it into the public Pictures folder, resolves a MediaStore URI and
 * offers an ATTACH_DATA chooser. Sharing copies the asset into private files and hands it out
 * through a FileProvider URI.
 */
package com.music.bts;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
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
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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

/**
 * The activity is its own page-change listener, so caption visibility is reapplied to pages as
 * they scroll into view.
 */
public class Photogallery_1606191984_21d71743db_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

    /**
     * Asset paths are built as ASSET_PATH_FOLDER plus a file name from the photo_files array; for
     * example, entry "a.jpg" becomes ASSET_PATH_ROOT + "gallery_1/a.jpg".
     */
    public static final String ASSET_PATH_ROOT = "Photogallery_1606191984_21d71743db/";
    public static final String ASSET_PATH_FOLDER = ASSET_PATH_ROOT + "gallery_1/";

    /**
     * One static helper shared by all instances; it is consulted only by isParentReachable.
     */
    private static AndromoActivity.ParentNavigationHelper parentChecker = new AndromoActivity.ParentNavigationHelper();
    PhotoViewPager viewPager;
    PhotoPagerAdapter adapter;
    int sourceId = -1;

    private int permissionRequestCode;
    /**
     * When true, onCreate opens the pager at the page given by the "index_position" intent extra.
     */
    private boolean useIntentIndex = true;
    /**
     * Computed once per instance from FeatureFlags; it gates the options and context menu items
     * and both wallpaper paths.
     */
    private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;
    /**
     * Registered in onCreate for ACTION_WALLPAPER_CHANGED and unregistered in onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * Set to true just before a direct WallpaperManager.setStream call, so the next
     * wallpaper-change broadcast shows the success toast; reset on IOException or after the toast.
     */
    private boolean wallpaperPending = false;
    /**
     * Starts from captionsEnabled, which is declared earlier and so already initialized, then is
     * overwritten from saved state in onCreate and onRestoreInstanceState.
     */
    private boolean captionsVisible = captionsEnabled;
    /**
     * Created in onCreate before the adapter, because getItem passes it into each new fragment.
     */
    private ImageLoader imageLoader = null;

    /**
     * Looks up the external images table for a row whose DATA column equals the file's absolute
     * path and returns its content URI; for example, id 42 gives EXTERNAL_CONTENT_URI with "/42"
     * appended. With no match, an existing file gets a new row holding only DATA, and the URI
     * returned by insert is passed back; a missing file yields null. The cursor is closed on both
     * the hit and the miss path.
     */
    private static Uri findOrInsertMediaUri(Context context, File imageFile) {
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{imageFile.getAbsolutePath()}, null);

        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        }
        if (cursor != null) {
            cursor.close();
        }
        if (imageFile.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, imageFile.getAbsolutePath());
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } else {
            return null;
        }
    }

    private static String uniqueFilePath(final String folder, final String baseFileName,
            final String fileNameExtension) {
        String fileName = baseFileName + fileNameExtension;
        File file = new File(folder, fileName);
        int counter = 0;
        while (file.exists()) {
            counter += 1;
            fileName = baseFileName + counter + fileNameExtension;
            file = new File(folder, fileName);
        }

        // The "file://" URI string is built by hand rather than through File#toUri.
        return "file://" + folder + File.separator + fileName;
    }

    /**
     * Copies until read returns -1, writing exactly the number of bytes each read delivered; it
     * neither flushes nor closes, so the caller owns both streams.
     */
    private static void copyToFile(final InputStream inputStream, final OutputStream outputStream, final int bufferSize)
            throws IOException {
        byte[] buffer = new byte[bufferSize];
        for (int length = inputStream.read(buffer); length != -1; length = inputStream.read(buffer)) {
            outputStream.write(buffer, 0, length);
        }
    }

    /**
     * Wraps the asset descriptor's input and a FileOutputStream in buffered streams and copies in
     * 8 KiB chunks. Closing the output stream in finally flushes its buffer, so the file is
     * complete only after that close. An IOException is printed and rethrown to the caller.
     */
    private static void copyAssetToFile(final AssetFileDescriptor assetFileDescriptor, final File file) throws IOException {
        BufferedInputStream inputStream = null;
        BufferedOutputStream outputStream = null;
        try {
            inputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(file));
            copyToFile(inputStream, outputStream, 8 * 1024);
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    private Uri saveAssetToGallery(final int position, boolean isWallpaper) {
        String assetPath = getAssetPath(position);
        if (assetPath == "") {
            // Photo not found, won't proceed any further
            return null;
        }
        Uri assetUri = Uri.parse(assetPath);
        if (assetUri == null) {
            // Photo not found, won't proceed any further
            return null;
        }
        String assetFileName = assetUri.getLastPathSegment();
        // The extension is taken from the last dot of the file name, for example ".png" from
        // "sky.png".
        String fileNameExtension = assetFileName.substring(assetFileName.lastIndexOf("."));

        String targetFileName = assetFileName;
        if (isWallpaper) {
            if (assetFileName == null || "".equals(assetFileName)) {
                targetFileName = "wallpaper";
                fileNameExtension = ".jpg";
            } else {
                targetFileName = "wallpaper";
                fileNameExtension = assetFileName.substring(assetFileName.lastIndexOf("."));
            }
        } else {
            if (assetFileName == null || "".equals(assetFileName)) {
                targetFileName = "image";
                fileNameExtension = ".jpg";
            }
        }

        File fileStorageDirectory;
        // FROYO and later ask Environment for the public Pictures directory; older builds join the
        // external storage root with "Pictures" by hand. Both branches end in the same named
        // subfolder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            fileStorageDirectory = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), File.separator + "BTS Songs and Wallpaper");
        } else {
            fileStorageDirectory = new File(Environment.getExternalStorageDirectory() + File.separator
                    + "Pictures" + File.separator + "BTS Songs and Wallpaper");
        }

        // The mkdirs result is ignored; if the folder cannot be made, opening the FileOutputStream
        // fails and the IOException below is printed.
        if (!fileStorageDirectory.exists()) {
            //noinspection ResultOfMethodCallIgnored
            fileStorageDirectory.mkdirs();
        }

        String fileStorageDirectoryPath = fileStorageDirectory.getAbsolutePath();
        if (fileStorageDirectoryPath != null) {
            fileStorageDirectoryPath = uniqueFilePath(fileStorageDirectoryPath, targetFileName, fileNameExtension);
        }
        Uri fileStoragePathUri = (fileStorageDirectoryPath != null ? Uri.parse(fileStorageDirectoryPath) : null);
        File finalFile = (fileStoragePathUri != null ? new File(fileStoragePathUri.getPath()) : null);
        if (finalFile != null) {
            try {
                copyAssetToFile(getResources().getAssets().openFd(assetPath), finalFile);
                // The scan request is broadcast only after the copy succeeds, so gallery apps list
                // the new file.
                Intent refreshIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileStoragePathUri);
                sendBroadcast(refreshIntent);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return fileStoragePathUri;
    }

    /**
     * Asks for write access to external storage before setting the wallpaper. Request code 2 must
     * match the case in onRequestPermissionsResult. permissionRequestCode carries that 2 into the
     * dialog callback. If the permission is already granted, the wallpaper is set at once.
     */
    private void checkStoragePermission() {
        permissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(
            this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                showPermissionDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The same listener serves both buttons, so only the positive button
                        // requests the permission; cancel leaves the wallpaper unset.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Photogallery_1606191984_21d71743db_Content.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                        }
                    }
                });
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        } else {
            // With the permission already held, the wallpaper is set for the page currently shown.
            setWallpaper(viewPager.getCurrentItem());
        }
    }

    @Override
    public void onPageScrollStateChanged(final int index) {
    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset, int offsetPixels) {
        // While dragging, the current page and the one to its right can both be visible, so both
        // get the caption state without animation; a position past the last page is dropped by the
        // bounds check in applyCaptionState.
        applyCaptionState(position, captionsVisible, false);
        applyCaptionState((position + 1), captionsVisible, false);
    }

    /**
     * Ignores positions outside 0..count-1. instantiateItem on a FragmentStatePagerAdapter returns
     * the already created fragment for that position or creates one, and the override below also
     * refreshes the weak-reference entry for it.
     */
    private void applyCaptionState(final int position, final boolean state, boolean animate) {
        if ((position >= 0) && (position < adapter.getCount())) {
            PhotoViewerFragment currentPage = (PhotoViewerFragment)adapter.instantiateItem(viewPager, position);
            if (currentPage != null) {
                currentPage.setCaptionVisibility(state, animate);
            }
        }
    }

    @Override
    public void onPageSelected(final int position) {
        // Once a page is really selected, pendingSelection on the pager is cleared and that page
        // gets the current caption state.
        viewPager.pendingSelection = null;
        applyCaptionState(position, captionsVisible, false);
    }

    @SuppressWarnings("unused")
    class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (wallpaperPending) {
                Toast toast = Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG);
                toast.show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * One listener is attached to both buttons; callers tell them apart by the which argument.
     */
    private void showPermissionDialog(String msg, DialogInterface.OnClickListener listener) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setMessage(msg)
            .setPositiveButton(android.R.string.ok, listener)
            .setNegativeButton(android.R.string.cancel, listener)
            .create()
            .show();
    }

    /**
     * Copies the asset into the app's private files directory under the current time in
     * milliseconds plus the asset's extension, for example "<millis>.jpg", and returns an
     * ACTION_SEND intent carrying a FileProvider URI for that copy. The authority is the package
     * name plus ".provider", which must match the provider declared for this app. Any exception
     * during the copy or URI lookup, and a disabled share flag, yield null.
     */
    private Intent buildShareIntent(int position) {
        if (shareEnabled) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            String assetPath = getAssetPath(position);
            if (assetPath == "") {
                // Photo not found, won't proceed any further
                return null;
            }
            String fileType = assetPath.substring(assetPath.lastIndexOf("."));
            String fileName = System.currentTimeMillis() + fileType;

            File file = new File(getFilesDir(), fileName);
            try {
                try (InputStream in = getAssets().open(assetPath)) {
                    byte[] buff = new byte[1024];
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        int read;
                        // Reads in 1 KiB chunks and stops once read returns 0 or -1.
                        while ((read = in.read(buff, 0, 1024)) > 0) {
                            out.write(buff, 0, read);
                        }
                    }
                }

                Uri photoUri = FileProvider.getUriForFile(getApplicationContext(),
                        getPackageName() + ".provider",
                        file);
                // The read grant lets the receiving app open the content URI without its own file
                // access.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.putExtra(Intent.EXTRA_STREAM, photoUri);

                return shareIntent;
            } catch (Exception e) {
                return null;
            }
        }

        return null;
    }


    /**
     * Wraps the share intent in a chooser titled share_using; callers skip startActivity when this
     * returns null because sharing is off or the copy failed.
     */
    private Intent createShareChooser(final int position) {
        if (shareEnabled) {
            Intent intent = buildShareIntent(position);
            if (intent != null) {
                return Intent.createChooser(intent,
                    getString(R.string.share_using));
            }
        }

        return null;
    }

    /**
     * Maps a pager position to its asset path through the photo_files array. Out-of-range
     * positions and blank entries both yield "", which every caller treats as photo not found.
     */
    private String getAssetPath(final int position) {
        Resources resources = getResources();
        String[] photoPaths = resources.getStringArray(R.array.Photogallery_1606191984_21d71743db_photo_files);
        if ((position >= 0) && (position < photoPaths.length)) {
            String fileName = photoPaths[position];
            if (!"".equals(fileName)) {
                return ASSET_PATH_FOLDER + fileName;
            }
        }
        return "";
    }

    /**
     * Below GINGERBREAD, and only when WallpaperHelper does not prefer the chooser, the asset is
     * streamed straight into WallpaperManager with wallpaperPending raised first so the change
     * broadcast produces the success toast; an IOException lowers the flag and shows a failure
     * toast. All other cases use the set-as chooser in setWallpaperViaIntent.
     */
    private void setWallpaper(int position) {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.prefersSetAsChooser()) {
                String assetPath = getAssetPath(position);
                if (assetPath == "") {
                    // Photo not found, won't proceed any further.
                    return;
                }
                try{
                    wallpaperPending = true;
                    try (InputStream stream = this.getResources().getAssets().open(assetPath)) {
                        WallpaperManager.getInstance(this).setStream(stream);
                    }
                    getActivityTitleForAnalytics();
                }catch (IOException e) {
                    wallpaperPending = false;
                    Toast.makeText(this,R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            } else {
                setWallpaperViaIntent(position);
            }
        }
    }

    /**
     * Saves a copy to the public gallery, resolves its MediaStore content URI and opens an
     * ATTACH_DATA chooser so the user picks an app to set the image. Nothing happens when no
     * content URI is found. If no activity can take the chooser, WallpaperHelper's fallback is
     * opened when it has one; otherwise the asset is streamed directly to WallpaperManager as in
     * setWallpaper.
     */
    private void setWallpaperViaIntent(int position) {
        if (wallpaperEnabled) {
            final String assetPath = getAssetPath(position);
            if (assetPath == "") {
                // Photo not found, won't proceed any further.
                return;
            }

            // wallpaperEnabled is always true here, so the copy is named "wallpaper".
            Uri wallpaperSource = saveAssetToGallery(position, wallpaperEnabled);

            String filePath = wallpaperSource.getPath();
            Uri fileUri = findOrInsertMediaUri(this, new File(filePath));
            if (fileUri != null) {
                Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                wallpaperIntent.setDataAndType(fileUri, "image/*");
                wallpaperIntent.putExtra("mimeType","image/*");
                // The grant flags let the chosen app read the content URI, and NEW_TASK starts the
                // chooser in its own task.
                wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                Intent openInChooser = Intent.createChooser(wallpaperIntent,
                        getString(R.string.set_as_chooser_title));
                openInChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                getActivityTitleForAnalytics();
                try {
                    startActivity(openInChooser);
                } catch (ActivityNotFoundException e) {
                    if (WallpaperHelper.hasWallpaperFallback()) {
                        WallpaperHelper.openWallpaperFallback(this);
                    } else {
                        try{
                            if (assetPath != "") {
                                try{
                                    wallpaperPending = true;
                                    try (InputStream stream = this.getResources().getAssets().open(assetPath)) {
                                        WallpaperManager.getInstance(this).setStream(stream);
                                    }
                                    getActivityTitleForAnalytics();
                                }catch (IOException ex) {
                                    wallpaperPending = false;
                                    Toast.makeText(this,R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (NullPointerException ex) {
                            // Ignored: the wallpaper is simply not set.
                        }
                    }
                }
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Photogallery_1606191984_21d71743db_activity_title);
    }

    @SuppressWarnings("unused")
    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected int getDetailOverridesResId() {
        // Swaps the two unpinned detail styles for their pinned counterparts; any other style id
        // is returned unchanged.
        int res = super.getDetailOverridesResId();
        // Replace the overrides for non-pinnable items if needed.
        if (res == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            res = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (res == R.style.DetailOverrides_UnpinnedNoImage) {
            res = R.style.DetailOverrides_PinnedNoImage;
        }
        return res;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @SuppressWarnings("UnnecessaryReturnStatement")
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // A position of -1 means no page is available, so the item is left to the superclass.
        int position = viewPager.getCurrentItem();
        if (position == -1) {
            return super.onContextItemSelected(item);
        }
        // Group ids match those added in onCreateContextMenu: 1 is wallpaper, 3 is share; group 2
        // is consumed with no action.
        switch (item.getGroupId()) {
            case 1:
                if (wallpaperEnabled) {
                    checkStoragePermission();
                }
                return true;
            case 2:
                // NOP.
                return true;
            case 3: {
                if (!shareEnabled) {
                    break;
                }

                Intent chooser = createShareChooser(position);
                if (chooser != null) {
                    startActivity(chooser);
                }
                return true;
            }
            default:
                return super.onContextItemSelected(item);
        }

        // Reached only through the break in case 3 when sharing is disabled, so the item is still
        // reported as handled.
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here: captionsVisible and imageLoader must be set before the adapter is
        // attached, because getItem passes both into each fragment it creates.
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Photogallery_1606191984_21d71743db_activity_title);

        // Caption visibility is kept in captionsVisible under the "CaptionState" key, which is also
        // written in onSaveInstanceState. On a first start it falls back to captionsEnabled.
        captionsVisible = (savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsEnabled);
        imageLoader = ImageLoader.getInstance(this);

        // Register receiver for wallpaper change.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(wallpaperReceiver, intentFilter);

        adapter = new PhotoPagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.pager);
        // Converts a 16 dp gap between pages to pixels for the current screen; at density 2.0 that
        // is 32 px.
        viewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);

        if (useIntentIndex) {
            int position = -1;
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                position = bundle.getInt("index_position", -1);
            }
            // A missing extra leaves position at -1, so the pager stays on its first page; a valid
            // index is jumped to without a scroll animation.
            if (position != -1) {
                viewPager.setCurrentItem(position, false);
            }
        }

        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        // Loads the content ad into its layout; onDelayedAdLoad repeats the same load.
        AdLoader.loadAd(this, contentAdLayout, AdConfig.AdPlacement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(contextMenu, v, menuInfo);
        contextMenu.setHeaderTitle(R.string.photo_context_menu_title);

        if (wallpaperEnabled) {
            // Group ids 1 and 3 are the values onContextItemSelected switches on.
            contextMenu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            contextMenu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu is trimmed by the caption and wallpaper flags, then a share item with
        // id R.id.share is added in code and shown in the toolbar with the share icon;
        // onOptionsItemSelected handles it by that id.
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            // captionsEnabled decides whether the captions item stays, and wallpaperEnabled decides
            // whether the wallpaper item stays.
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {
            MenuItem shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE,
                R.string.options_menu_share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentAdLayout, AdConfig.AdPlacement.CONTENT);
    }

    @SuppressWarnings("UnnecessaryLocalVariable")
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in onCreate, so it no longer receives broadcasts after
        // the activity is gone.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Toggles captions with animation on the current page and without animation on every
            // other page whose fragment is still alive; cleared or missing references are skipped,
            // and pages created later pick up captionsVisible in getItem.
            case R.id.captions: {
                captionsVisible = !captionsVisible;
                int currentPos = viewPager.getCurrentItem();
                applyCaptionState(currentPos, captionsVisible, true);
                // Apply state to all inactive pages that are still alive.
                for (int i = 0; i < adapter.getCount(); i++) {
                    WeakReference<Fragment> ref = adapter.fragments.get(i);
                    PhotoViewerFragment fragment = (PhotoViewerFragment) (ref != null ? ref.get() : null);
                    if ((i != currentPos) && (fragment != null)) {
                        fragment.setCaptionVisibility(captionsVisible, false);
                    }
                }
                return true;
            }
            case R.id.set_as_wallpaper:
                checkStoragePermission();
                return true;
            case R.id.share: {
                Intent sharingIntent = createShareChooser(viewPager.getCurrentItem());
                if (sharingIntent != null) {
                    startActivity(sharingIntent);
                }
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
        String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Code 2 is the one checkStoragePermission uses; on a grant the current page becomes
            // the wallpaper, while a denial or an empty result does nothing.
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setWallpaper(viewPager.getCurrentItem());
                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Reads the same "CaptionState" key written in onSaveInstanceState, defaulting to true
            // when it is absent.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Stores the caption toggle so it survives recreation; onCreate and
            // onRestoreInstanceState read it back.
            outState.putBoolean("CaptionState", captionsVisible);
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

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    /**
     * Keeps a map from position to a weak reference of the fragment currently built for it, so
     * caption changes can reach live pages without holding destroyed fragments in memory.
     * destroyItem clears the reference but leaves the key, so readers must check both the entry
     * and its referent for null.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragments = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void destroyItem(final ViewGroup container, final int position,
            final Object object) {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> ref = fragments.get(position);
            if (ref != null) {
                ref.clear();
            }
        }

        @Override
        public int getCount() {
            // The page count is the length of photo_files; the titles and captions arrays are
            // indexed by the same position in getItem, so they must be at least as long.
            return getResources().getStringArray(R.array.Photogallery_1606191984_21d71743db_photo_files).length;
        }

        /**
         * Builds a fragment from the full asset path, the title and caption at the same index, the
         * current caption visibility and the shared image loader; it returns null only when
         * resources or an array is unavailable.
         */
        @Override
        public Fragment getItem(final int position) {
            Resources resources = getResources();
            if (resources != null) {
                String[] photoFiles = resources.getStringArray(R.array.Photogallery_1606191984_21d71743db_photo_files);
                String[] photoTitles = resources.getStringArray(R.array.Photogallery_1606191984_21d71743db_photo_titles);
                String[] photoCaptions = resources.getStringArray(R.array.Photogallery_1606191984_21d71743db_photo_captions);

                if ((photoFiles != null) && (photoTitles != null) && (photoCaptions != null)) {
                    String photoFileName = photoFiles[position];
                    String photoTitle = photoTitles[position];
                    String photoCaption = photoCaptions[position];
                    return PhotoViewerFragment.newInstance(ASSET_PATH_FOLDER + photoFileName,
                            photoTitle, photoCaption, captionsVisible, imageLoader);
                }
            }

            return null;
        }

        @Override
        public final Object instantiateItem(final ViewGroup container, final int position) {
            // Any older reference for this position is cleared and replaced, so the map points at
            // the fragment the pager currently holds.
            Object obj = super.instantiateItem(container, position);
            if (obj != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) obj;
                WeakReference<Fragment> ref = fragments.get(position);
                if (ref != null) {
                    ref.clear();
                }

                fragments.put(position, new WeakReference<Fragment>(fragment));
            }

            return obj;
        }
    }
}
