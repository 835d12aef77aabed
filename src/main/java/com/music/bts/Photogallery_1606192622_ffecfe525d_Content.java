/*
 * Shows a swipeable pager of photos stored as app assets. Each page is a PhotoViewerFragment built
 * from one entry in a string array of file names and the same entry in parallel title and caption
 * arrays. A shared captionsVisible flag is passed into each new page, kept across recreation in
 * the saved-state bundle, and pushed to live pages on scroll and when toggled from the options
 * menu. Sharing copies the asset into app-private storage and sends it through a FileProvider URI.
 * Setting a wallpaper first checks the storage write permission, then either streams the asset to
 * WallpaperManager or copies it under Pictures, resolves its MediaStore entry and offers an
 * attach-data chooser. A receiver, registered in onCreate and unregistered in onDestroy, toasts
 * when a directly set wallpaper takes effect.
 */
package com.music.bts;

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
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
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
 * An activity that displays the BTS Songs and Wallpaper photo gallery
 */
public class Photogallery_1606192622_ffecfe525d_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    
    /**
     * A single helper held statically, so every instance of this activity uses the same object.
     */
    private static AndromoActivity.ParentNavigationHelper parentHelper = new AndromoActivity.ParentNavigationHelper();

    @Override
    protected boolean isParentReachable() {
        // The result comes entirely from the shared helper, which receives this activity and the
        // literal "material".
        return parentHelper.isParentReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The class names are read from a string array resource on each call.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Receives ACTION_WALLPAPER_CHANGED, using the filter registered in onCreate. It only toasts
     * while wallpaperPending is set, and only the direct setStream paths set it. Changes made
     * through the "Set as" chooser or by other apps therefore show nothing. Clearing the flag
     * limits each pending set to one toast.
     */
    final class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Maps a page position to a weak reference to the fragment last instantiated there, so the
         * captions toggle can reach live pages without keeping them alive. Entries are cleared but
         * never removed, so a lookup can return a reference whose get() is null.
         */
        Map<Integer, WeakReference<Fragment>> fragments = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Reads the three parallel arrays on every call and uses the same index in each, so the
         * title and caption arrays need at least as many entries as the file array. For example,
         * index 3 with file entry "a.jpg" yields the folder prefix plus "a.jpg". The caption state
         * is fixed from captionsVisible at the moment the fragment is created.
         */
        @Override
        public final Fragment getItem(int index) {
            Resources resources = getResources();
            if (resources != null) {
                String[] titles        = null;
                String[] photoPaths    = null;
                String[] photoCaptions = null;

                photoPaths = resources.getStringArray(R.array.Photogallery_1606192622_ffecfe525d_photo_files);
                titles = resources.getStringArray(R.array.Photogallery_1606192622_ffecfe525d_photo_titles);
                photoCaptions = resources.getStringArray(R.array.Photogallery_1606192622_ffecfe525d_photo_captions);

                if (photoPaths != null &&  titles != null && photoCaptions != null) {
                    return PhotoViewerFragment.newInstance(
                            "Photogallery_1606192622_ffecfe525d/gallery_4/" + photoPaths[index],
                            titles[index],
                            photoCaptions[index],
                            captionsVisible,
                            imageLoader);

                }
            }

            // Reached only when the resources or one of the arrays is null.
            return null;
        }

        @Override
        public final int getCount() {
            // The page count follows the file-name array alone.
            return getResources().getStringArray(R.array.Photogallery_1606192622_ffecfe525d_photo_files).length;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            // The superclass removes the fragment and saves its state first. Clearing the weak
            // reference afterwards makes the captions loop in onOptionsItemSelected skip this
            // position.
            super.destroyItem(container, position, object);
            WeakReference<Fragment> ref = fragments.get(position);
            if (null != ref) {
                ref.clear();
            }
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // FragmentStatePagerAdapter returns the fragment it already holds for this position,
            // or else calls getItem to create one.
            Object newObject = super.instantiateItem(container, position);
            if (null != newObject) {
                // The cast relies on getItem creating only PhotoViewerFragment instances.
                PhotoViewerFragment fragment = (PhotoViewerFragment)newObject;

                // Any older reference for this position is cleared before being replaced, so the
                // map tracks only the newest fragment per position.
                WeakReference<Fragment> ref = fragments.get(position);
                if (null != ref) {
                    ref.clear();
                }

                fragments.put(position, new WeakReference<Fragment>(fragment));
            }

            return newObject;
        }
    }

    int pendingIndex = -1;

    private Uri copyToPictureDir(int selection, boolean isWallpaper) {
        Uri savedTo = null;
        File file = null;
        String photoPath = getPhotoPath(selection);
        if (photoPath != "") {

            Uri currentUri = Uri.parse(photoPath);

            if (currentUri != null) {

                File storagePath;
                String fileName = currentUri.getLastPathSegment();
                // The extension runs from the last dot to the end, so "pic.png" gives ".png".
                String fileType = fileName.substring(fileName.lastIndexOf("."));
                String targetFileName = "image";
                String targetFileType = ".jpg";
                // In the wallpaper case, "pic.png" becomes "wallpaper.png", or "wallpaper1.png" if
                // that name is taken.
                if (isWallpaper) {                    
                    targetFileName = "wallpaper";
                    if (fileName != null && !"".equals(fileName)) {
                        targetFileType = fileName.substring(fileName.lastIndexOf("."));                        
                    }
                } else
                if (fileName != null && !"".equals(fileName)) {
                    targetFileName = fileName;
                    targetFileType = fileType;                        
                }

                // Uses the platform's public Pictures directory on API 8 and above. Older versions
                // build the same Pictures/<folder> layout by hand under the external storage root.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
                    storagePath = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES), File.separator+"BTS Songs and Wallpaper");
                } else {
                    storagePath = new File(android.os.Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "BTS Songs and Wallpaper");
                }
                if (!storagePath.exists()) {
                    // Creates the folder and any missing parents on first use.
                    storagePath.mkdirs();
                }

                String localDir = storagePath.getAbsolutePath();
                if (localDir != null) {
                    localDir = uniqueFileName(localDir, targetFileName, targetFileType);
                }
                if (localDir != null) {
                    savedTo = Uri.parse(localDir);
                    if (savedTo != null) {

                        File externalFile = new File(savedTo.getPath());
                        if (externalFile != null) {
                            file = externalFile;
                        }
                    }
                }

                if (file != null) {

                    AssetManager assetManager = getResources().getAssets();

                    AssetFileDescriptor afd = null;

                    try {
                        // openFd throws a FileNotFoundException, which is an IOException, for an
                        // asset stored compressed in the package. That case lands in the catch
                        // below.
                        afd = assetManager.openFd(photoPath);
                        copyAsset(afd, file);

                        // Asks the media scanner to index the new file. The broadcast is
                        // asynchronous, so getMediaUri may not find the row yet and may insert one
                        // itself.
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        mediaScanIntent.setData(savedTo);
                        sendBroadcast(mediaScanIntent);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }

            }
        }

        return savedTo;
    }


    /**
     * Finds the image's MediaStore row by matching the DATA column against the file's absolute
     * path. If found, the content URI is built from its _ID, so id 42 gives EXTERNAL_CONTENT_URI
     * followed by "/42". Otherwise, if the file exists, a row holding only DATA is inserted and
     * its URI returned. If neither applies, the result is null.
     */
    private static Uri getMediaUri(Context context, File file) {
        final String path = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ", 
                new String[] {path}, null);

        Uri contentUri = null;

        if (cursor != null && cursor.moveToFirst()) {    
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        } else if (file.exists()){

            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, path);            
            contentUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        }
        // The cursor is closed on both branches once the URI is known.
        if (cursor != null) {
            cursor.close();
        }

        return contentUri;
    } 

    private static String uniqueFileName(String dir, String fileAffix, String fileType) {

        // Appends a counter to the name until no such file exists and returns it as a file:// path.
        File file;		
        String currentFileName = fileAffix + fileType;
        file = new File(dir, currentFileName);		
        // The first candidate has no counter, so numbering starts at 1. If "photo.jpg" and
        // "photo1.jpg" both exist, the loop ends on "photo2.jpg". No file is created here; the
        // name is only free at the moment of the check.
        int i = 0;
        while (file.exists() == true) {
            i = i + 1;
            currentFileName = fileAffix + String.valueOf(i) + fileType;
            file = new File(dir, currentFileName);
        }

        return "file://" + dir + File.separator + currentFileName;
    }



    /**
     * If WRITE_EXTERNAL_STORAGE is already granted, this sets the current page as wallpaper at
     * once. Otherwise it requests the permission, first showing a rationale dialog when the system
     * asks for one. A grant comes back to onRequestPermissionsResult under request code 2, which
     * repeats setWallpaper. The field and the literal here are both 2 and must stay equal to that
     * case.
     */
    private void ensureStoragePermission() {
        permissionRequestCode = 2;
        int hasSavePermission = android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasSavePermission != PackageManager.PERMISSION_GRANTED) {                   
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationale(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // Only OK requests the permission. Cancel reaches the same listener and
                        // matches no case.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                ActivityCompat.requestPermissions(Photogallery_1606192622_ffecfe525d_Content.this, new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
                            }
                            break;
                        }
                    }
                });
            } else {

                ActivityCompat.requestPermissions(this, new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);

            }
        } else {

            int selection = pager.getCurrentItem();            
            setWallpaper(selection);

        }
    }

    /**
     * Indices outside 0..count-1 are ignored, so position+1 on the last page is harmless.
     * instantiateItem returns the held fragment, or has getItem create one.
     */
    private void setCaptionsForPage(int index, boolean state, boolean animate) {

        if ((index) >= 0 && (index) < adapter.getCount()) {

            PhotoViewerFragment page = (PhotoViewerFragment)adapter.instantiateItem(pager, index);

            if (page != null) {

                page.setCaptionVisibility(state, animate);

            }
        }
    }

    // Updates the captions of the current and the next page.
    @Override
    public final void onPageScrolled(int position, float positionOffset, int offsetPixels) {
        setCaptionsForPage(position, captionsVisible, false);
        // During a swipe, position is the left page and position+1 the page coming into view.
        // Animation is off because this runs repeatedly while the pager scrolls.
        setCaptionsForPage(position+1, captionsVisible, false);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        //No op
    }

    @Override
    public final void onPageSelected(int position) {
        // Clears the pager's pendingSelection once a page has actually been selected.
        pager.pendingSelection = null;
        setCaptionsForPage(position, captionsVisible, false);
    }

    /**
     * Streams the asset into targetFile through an 8 KB buffer. Exceptions are printed and
     * rethrown so copyToPictureDir skips the media scan. Closing the buffered output stream in
     * finally flushes its last partial buffer.
     */
    private static void copyAsset(AssetFileDescriptor asfd, File targetFile) throws IOException {

        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {

            // read this file into InputStream
            inputStream = new BufferedInputStream(asfd.createInputStream());

            // write the inputStream to a FileOutputStream
            outputStream = new BufferedOutputStream(new FileOutputStream(targetFile));

            byte[] buffer = new byte[8192];

            int read;
            // read returns -1 at end of stream, and each write copies only the bytes just read. A
            // 20000-byte asset is written as 8192, 8192 and 3616 bytes.
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }


        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (inputStream != null)
                    inputStream.close();

                if (outputStream != null)
                    outputStream.close();


            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Both buttons go to the same listener, which tells them apart by the which argument.
     */
    private void showPermissionRationale(final String permissionRationaleText, final android.content.DialogInterface.OnClickListener onClickListener){

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setMessage(permissionRationaleText)
        .setPositiveButton(android.R.string.ok, onClickListener)
        .setNegativeButton(android.R.string.cancel, onClickListener)
        .create()
        .show();

    }

    /**
     * Returns null when sharing is disabled, when the selection has no path, or when copying or
     * URI creation throws. Otherwise the asset is copied into the private files directory and
     * attached as EXTRA_STREAM with a read grant.
     */
    private Intent createShareIntent(int selection) {

        Intent shareIntent = null;

        if (shareEnabled) {

            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");

            String photoPath = getPhotoPath(selection);
            if (photoPath != "") {

                String fileType = photoPath.substring(photoPath.lastIndexOf("."));
                // Naming the copy by the current time in milliseconds keeps successive shares from
                // writing to the same file.
                String fileName = System.currentTimeMillis() + fileType;
                File outputFile = new File(getFilesDir(), fileName);

                try {

                    AssetManager am = getAssets();
                    // try-with-resources closes both streams even if the copy fails partway. The
                    // loop stops when read returns 0 or -1.
                    try (InputStream is = am.open(photoPath)) {
                        byte[] buffer = new byte[1024];
                        int length;
                        try (FileOutputStream fos = new FileOutputStream(outputFile)) {
                            while ((length = is.read(buffer, 0, buffer.length)) > 0) {
                                fos.write(buffer, 0, length);
                            }
                        }
                    }

                    String packageName = getPackageName();
                    // The authority is the package name plus ".provider" and must match a
                    // FileProvider declared for the app whose paths cover getFilesDir. Otherwise
                    // getUriForFile throws IllegalArgumentException, which the catch turns into a
                    // null intent.
                    Uri fileUri = FileProvider.getUriForFile(getApplicationContext(), packageName + ".provider", outputFile);

                    // The read grant lets the receiving app open the content URI.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);

                } catch (Exception e) {               
                    shareIntent = null;
                }

            } else {
                shareIntent = null;
            }
        }

        return shareIntent;
    }

    /**
     * Wraps the share intent in a chooser titled from share_using. A null intent gives a null
     * result, and callers start an activity only when the result is non-null.
     */
    private Intent createShareChooser(int selection) {

        Intent shareChooserIntent = null;

        if (shareEnabled) {
            Intent shareIntent = createShareIntent(selection);         
            if (shareIntent != null) {          
                shareChooserIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }

        return shareChooserIntent;
    }

    /**
     * Returns "" for an index outside the array or for an empty entry; otherwise returns the entry
     * with the gallery folder prefix. For example, selection -1 gives "". Callers compare the
     * result against "" before using it.
     */
    private String getPhotoPath(int selection) {
        Resources res = getResources();
        String photoPath = "";
        String[] photoPaths = res.getStringArray(R.array.Photogallery_1606192622_ffecfe525d_photo_files);
        //Bounds check, index check
        if (selection >= 0 && selection < photoPaths.length && !"".equals(photoPaths[selection])) {            
            photoPath = "Photogallery_1606192622_ffecfe525d/gallery_4/" + photoPaths[selection];
        }
        return photoPath;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed(); 
    }

    /**
     * While true, onCreate opens on the page named by the launch intent's "index_position" extra.
     */
    private boolean useIntentIndex = true;
	/**
	 * Set just before a direct setStream call and reset if that call fails. WallpaperSetReceiver
	 * reads it and clears it after showing its toast.
	 */
	private boolean wallpaperPending = false;

    /**
     * Below API 9, unless WallpaperHelper prefers the chooser, the asset is streamed straight to
     * WallpaperManager. All other cases go through attachAsWallpaper and the system "Set as"
     * chooser. Nothing happens when wallpaperEnabled is false.
     */
    private void setWallpaper(int index) {

        if (wallpaperEnabled) {

            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.prefersSetAsChooser()) {

                String photoPath = getPhotoPath(index);
                if (photoPath != "") {

                    try {

                        // Set before setStream so the flag is already true when the resulting
                        // wallpaper-changed broadcast reaches the receiver.
                        wallpaperPending = true;

                        try (InputStream in = getResources().getAssets().open(photoPath)) {
                            WallpaperManager.getInstance(this).setStream(in);
                        }

                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }

            } else {

                attachAsWallpaper(index);                

            }
        }
    }

    /**
     * Copies the asset under Pictures, resolves a MediaStore content URI for the copy, and starts
     * an ACTION_ATTACH_DATA chooser in a new task. If no MediaStore URI comes back, nothing is
     * started. If no activity can handle the chooser, WallpaperHelper's fallback is opened when
     * available; otherwise the asset is streamed directly to WallpaperManager.
     */
    private void attachAsWallpaper(int index) {
        if (wallpaperEnabled) {

            String photoPath = getPhotoPath(index);

            if (photoPath != "") {

                Uri savedImageUri = copyToPictureDir(index, wallpaperEnabled);

                Uri mediaUri = getMediaUri(this, new File(savedImageUri.getPath()));

                if (mediaUri != null) {

                    Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    attachIntent.setDataAndType(mediaUri, "image/*");
                    attachIntent.putExtra("mimeType", "image/*");
                    // Grants the chosen app read and write access to the MediaStore URI.
                    attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Intent chooser = Intent.createChooser(attachIntent, getString(R.string.set_as_chooser_title));
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();

                    try {

                        startActivity(chooser);

                    } catch(ActivityNotFoundException e) {

                        if (WallpaperHelper.hasWallpaperFallback()) {

                            WallpaperHelper.openWallpaperFallback(this);

                        } else {

                            try {
                                if (photoPath != "") {

                                    try {

                                        // As in setWallpaper, the flag is raised before setStream
                                        // and lowered again if the stream cannot be opened or set.
                                        wallpaperPending = true;
                                        try (InputStream in = getResources().getAssets().open(photoPath)) {
                                            WallpaperManager.getInstance(this).setStream(in);
                                        }

                                        getActivityTitleForAnalytics();

                                    } catch (IOException ioe) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }

                                }
                            } catch (NullPointerException e2) {
                                //No op
                            }  
                        }
                    }  
                }

            }

        }
    }

    /**
     * A shared loader obtained in onCreate and handed to each page fragment in getItem.
     */
    private ImageLoader imageLoader = null;

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Uses the same key and the same default of true as onCreate, so restoring after a
            // recreation keeps the toggled caption state.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // The "CaptionState" key has to match the reads in onCreate and
            // onRestoreInstanceState.
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }


    PhotoPagerAdapter adapter;
    PhotoViewPager pager;
    /**
     * Sets the initial captionsVisible and decides whether the captions menu item is kept.
     */
    private boolean captionsEnabled = true;
    /**
     * Read once when the activity object is constructed. It gates the wallpaper menu entries and
     * both wallpaper paths.
     */
    private boolean wallpaperEnabled = !(FeatureFlags.isWallpaperDisabled());
    private boolean shareEnabled = true;

    /**
     * captionsVisible is settled before the adapter is attached, because getItem copies it into
     * every new page. The wallpaper receiver registered here is released in onDestroy.
     */
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Photogallery_1606192622_ffecfe525d_activity_title);

        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsVisible = captionsEnabled;
        }

        // Like captionsVisible, imageLoader is handed to each fragment in getItem, so it must be
        // assigned before setAdapter runs.
        imageLoader = ImageLoader.getInstance(Photogallery_1606192622_ffecfe525d_Content.this);
        
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        adapter = new PhotoPagerAdapter(getSupportFragmentManager());

        pager = findViewById(R.id.pager);

        // Converts 16 dp to pixels for the gap between pages; at a density of 2.0 that is 32 px.
        int marginPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        pager.setPageMargin(marginPixels);

        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(this);

        if (useIntentIndex) {
            Intent launchIntent = getIntent();	    	
            Bundle extras = launchIntent.getExtras();

            int index = -1;
            if (extras != null) {
                // A missing extra or a value of -1 leaves the pager on its first page. The jump
                // skips the scroll animation.
                index = extras.getInt("index_position", -1);
            }

            if (index != -1) {
                pager.setCurrentItem(index, false);
            }
        }

        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(Photogallery_1606192622_ffecfe525d_Content.this, contentAdLayout, AdConfig.AdPlacement.CONTENT);
    }

    private int permissionRequestCode;
    /**
     * Field initializers run in textual order, so captionsEnabled, declared earlier, already holds
     * true here.
     */
    private boolean captionsVisible = captionsEnabled;
    /**
     * Final, so the same receiver object is registered in onCreate and unregistered in onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();

    @Override
    protected int getDetailOverridesResId() {
        // Maps the two unpinned detail styles to their pinned counterparts and passes every other
        // style through unchanged.
        int baseThemeOverrides = super.getDetailOverridesResId();
        if (baseThemeOverrides == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            baseThemeOverrides = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (baseThemeOverrides == R.style.DetailOverrides_UnpinnedNoImage) {
            baseThemeOverrides = R.style.DetailOverrides_PinnedNoImage;
        }

        return baseThemeOverrides;
    }

    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Loads the content ad into the same layout used in onCreate.
        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        com.music.bts.AdLoader.loadAd(this, contentAdLayout, com.music.bts.AdConfig.AdPlacement.CONTENT);
    }

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {

            // Items are told apart by group id (1 for wallpaper, 3 for share), since every item id
            // is 0. onContextItemSelected switches on the group.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);

        }

        if (shareEnabled) {

            menu.add(3, 0, 0, R.string.photo_context_menu_share);

        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        int selection = pager.getCurrentItem();

        if (selection == -1) {
            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId()) {
            case 1:
                //Set as wallpaper
                if (wallpaperEnabled) {
                    // Uses the same permission-checked flow as the options-menu wallpaper item.
                    ensureStoragePermission();
                }
                break;

            case 2:
                // Group 2 is consumed with no action.
                break;

            case 3:
                //Share
                if (shareEnabled) {

                    Intent shareChooser = createShareChooser(selection);
                    if (shareChooser != null) {

                        startActivity(shareChooser);
                    }

                }

                break;

            default:
                return super.onContextItemSelected(item);
        }

        return true;

    } 

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {

            // The share item is added in code rather than by the menu resource and is always shown
            // as a toolbar action with the share icon.
            MenuItem share = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (share != null) {

                share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (share != null) {

                    share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    share.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.captions:
                boolean state = !captionsVisible;
                captionsVisible = state;
                // The new state is applied to the page currently shown, with animation.
                int selection = pager.getCurrentItem();

                setCaptionsForPage(selection, state, true);

                // The current page animates its change and the other live pages change without
                // animation. Pages not held in the map pick up the new state later through
                // captionsVisible in getItem.
                for (int index = 0; index < adapter.getCount(); ++index) {
                    WeakReference<Fragment> ref = adapter.fragments.get(index);
                    Fragment page = ref != null ? ref.get() : null;
                    if (index != selection && page != null) {
                        PhotoViewerFragment fragment = (PhotoViewerFragment)page;
                        fragment.setCaptionVisibility(state, false);
                    }
                }

                return true;

            case R.id.set_as_wallpaper:
                // Any permission grant is handled later in onRequestPermissionsResult.
                ensureStoragePermission();
                return true;

            case R.id.share:
                Intent chooser = createShareChooser(pager.getCurrentItem());
                if (chooser != null) {
                    startActivity(chooser);
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);

        }

    }

    public void onRequestPermissionsResult(int requestCode,
            String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Matches request code 2 from ensureStoragePermission. A cancelled request gives empty
            // grantResults, so nothing runs.
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // The wallpaper is taken from the page current when the grant arrives, not
                    // when it was requested.
                    int selection = pager.getCurrentItem();
                    setWallpaper(selection);

                }
                return;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    
    protected void setContentView() {
        // The layout has to contain the R.id.pager and R.id.contentAdLayout views looked up in
        // onCreate.
        setContentView(R.layout.photo_main);
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    public void onPause() {
        super.onPause();
    }

    public void onResume() {
        super.onResume();
    }

    public void onDestroy() {
        super.onDestroy();	
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() 
    {
        return true;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        // The same title resource that onCreate shows in the toolbar.
        return getString(R.string.Photogallery_1606192622_ffecfe525d_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        // A fixed type label for every instance of this activity.
        return "Photo";
    }

    @Override
    protected boolean isToolbarEnabled() {
		return true;
	}
}
