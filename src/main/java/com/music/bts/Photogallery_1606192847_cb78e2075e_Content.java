/*
 * Shows the gallery's photos, which are stored as app assets, in a swipeable pager. Each page is a
 * PhotoViewerFragment built from three parallel string-array resources holding file names, titles
 * and captions. One caption-visibility flag is shared by every page: it is saved and restored
 * across recreation, pushed to nearby fragments on scroll and select, and toggled from the options
 * menu through the adapter's weak-reference cache. Setting a wallpaper first checks storage
 * permission. It then either exports the asset to the public Pictures folder and offers its
 * media-store URI to an attach-data chooser, or streams the asset into WallpaperManager. A
 * receiver registered in onCreate and unregistered in onDestroy shows a toast for the change.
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
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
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
 * Pages through the photos of the Photogallery_1606192847_cb78e2075e/gallery_5 asset directory.
 */
public class Photogallery_1606192847_cb78e2075e_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

    /**
     * Parent activity checker
     */
    private static AndromoActivity.ParentNavigationHelper parentChecker = new AndromoActivity.ParentNavigationHelper();


	
    /**
     * Assigned 2 in checkStoragePermission; onRequestPermissionsResult matches that same literal
     * 2, so the two must change together.
     */
    private int permissionRequestCode;

    int selectedIndex = -1;

    /**
     * Set to <b>false</b> to open the activity with the first image selected.
     */
    private boolean openAtIndexEnabled = true;
    /**
     * Read once from the feature flag; it removes both wallpaper menu entries and makes
     * setWallpaper and attachWallpaperImage return at once.
     */
    private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
    private boolean shareEnabled = true;
    /**
     * Starting caption state when no saved state exists; when false, onCreateOptionsMenu also
     * removes the captions toggle.
     */
    private boolean captionsDefault = true;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it only listens while the activity
     * exists.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

    final class WallpaperChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The toast only appears for a change this activity started, because wallpaperPending
            // is set just before setStream. Clearing it means a second broadcast shows nothing.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Shared between the receiver and both direct setStream paths; those paths reset it to false
     * when opening or streaming the asset throws.
     */
    private boolean wallpaperPending = false;

    /**
     * Obtained in onCreate and handed to every fragment that getItem builds.
     */
    private ImageLoader imageLoader = null;
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager viewPager;

    /**
     * State of the 'captions mode' flag
     */
    private boolean captionsVisible = captionsDefault;

    /**
     * A {@link PagerAdapter} that returns a {@link PhotoViewerFragment} for each page.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Maps a page position to the fragment last instantiated there. Weak references let
         * onOptionsItemSelected reach live fragments without keeping them in memory; a destroyed
         * page keeps its map entry, but get() returns null.
         */
        Map<Integer, WeakReference<Fragment>> fragmentCache = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Stays null if resources or any of the three arrays are unavailable, and that null is
            // what the pager receives.
            Fragment fragment = null;

            Resources resources = getResources();
            if (resources != null) {
                String[] files = resources.getStringArray(
                        R.array.Photogallery_1606192847_cb78e2075e_photo_files);
                String[] titles = resources.getStringArray(
                        R.array.Photogallery_1606192847_cb78e2075e_photo_titles);
                String[] captions = resources.getStringArray(
                        R.array.Photogallery_1606192847_cb78e2075e_photo_captions);

                // All three arrays are indexed by the same position while getCount uses only the
                // files array, so titles and captions need at least as many entries as files.
                if ((files != null) && (titles != null) && (captions != null)) {
                    // The asset path is folder, then gallery, then file name; for example files[2]
                    // = "c.jpg" gives ".../gallery_5/c.jpg". The current captionsVisible is fixed
                    // into the fragment when it is created.
                    fragment = PhotoViewerFragment.newInstance(
                            "Photogallery_1606192847_cb78e2075e" + "/" + "gallery_5"
                                    + "/" + files[position], titles[position],
                            captions[position], captionsVisible, imageLoader);
                }
            }

            return fragment;
        }

        @Override
        public int getCount() {
            Resources resources = getResources();
            String[] photoFiles = resources
                    .getStringArray(R.array.Photogallery_1606192847_cb78e2075e_photo_files);
            // The page count is re-read from resources on every call and equals the number of
            // photo file names.
            return photoFiles.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns the fragment still held for this position or creates one
            // through getItem. That is why updateFragmentCaption can call this to reach a page.
            Object obj = super.instantiateItem(container, position);
            if (obj != null) {
                PhotoViewerFragment photoFragment = (PhotoViewerFragment) obj;
                // The old reference is cleared before it is replaced, so nothing else reading it
                // later gets a stale fragment.
                WeakReference<Fragment> existingReference = fragmentCache.get(position);
                if (existingReference != null) {
                    existingReference.clear();
                }
                fragmentCache.put(position, new WeakReference<Fragment>(photoFragment));
            }
            return obj;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // The entry is left in the map but cleared, so the caption loop in
            // onOptionsItemSelected skips it.
            WeakReference<Fragment> fragmentReference = fragmentCache.get(position);
            if (fragmentReference != null) {
                fragmentReference.clear();
            }
        }
    }

	@SuppressWarnings("deprecation")
	private Uri exportPhoto(int position, boolean isWallpaperSet) {
	    Uri imageUri = null;
	    File outputFile = null;
	    String assetPath = getPhotoPath(position);

	    if (assetPath != "") {
	        imageUri = Uri.parse(assetPath);
	
	        if (imageUri != null) {
	            String assetFileName = imageUri.getLastPathSegment();
	            String extension;
	
	            // The extension keeps its dot: "beach.png" gives ".png".
	            extension = assetFileName.substring(assetFileName.lastIndexOf("."));
	
	            // For a wallpaper, the base name becomes "wallpaper" and the original extension is
	            // kept. "beach.png" is written as wallpaper.png, then wallpaper1.png on the next
	            // export.
	            if (isWallpaperSet) {
	                if ((assetFileName == null) || "".equals(assetFileName)) {
	                    assetFileName = "wallpaper";
	                    extension = ".jpg";
	                } else {
	                    extension = assetFileName.substring(assetFileName.lastIndexOf("."));
	                    assetFileName = "wallpaper";
	                }
	            } else {
	                if ((assetFileName == null) || "".equals(assetFileName)) {
	                    assetFileName = "image";
	                    extension = ".jpg";
	                }
	            }
	
	            File exportDirectory;
	
	            // From API 8 the platform's public Pictures directory is used. Older builds
	            // assemble the same path from the external storage root; both end in the same app
	            // subfolder.
	            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
	                exportDirectory = new File(Environment.getExternalStoragePublicDirectory(
	                        Environment.DIRECTORY_PICTURES), File.separator + "BTS Songs and Wallpaper");
	            } else {
	                exportDirectory = new File(Environment.getExternalStorageDirectory()
	                        + File.separator + "Pictures" + File.separator + "BTS Songs and Wallpaper");
	            }
	
	            if (!exportDirectory.exists()) {
	                exportDirectory.mkdirs();
	            }
	
	            String exportDirectoryString = exportDirectory.getAbsolutePath();
	            String filePath = null;
	            if (exportDirectoryString != null) {
	                filePath = uniqueFilePath(exportDirectoryString, assetFileName, extension);
	            }
	
	            if (filePath != null) {
	                imageUri = Uri.parse(filePath);
	                if (imageUri != null) {
	                    outputFile = new File(imageUri.getPath());
	                } else {
	                    imageUri = null;
	                }
	            } else {
	                imageUri = null;
	            }
	
	            if (outputFile != null) {
	                try {
	                    AssetManager assetManager = getResources().getAssets();
	                    // openFd throws for assets stored compressed in the package. That
	                    // IOException is caught below and only printed.
	                    AssetFileDescriptor afd = assetManager.openFd(assetPath);
	                    copyStream(afd, outputFile);
	
	                    // The scan broadcast lets the new file appear in the device gallery and in
	                    // MediaStore queries.
	                    Intent mediaScannerIntent = new Intent(
	                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri);
	                    sendBroadcast(mediaScannerIntent);
	                } catch (IOException e) {
	                    e.printStackTrace();
	                }
	            }
	        }
	    }
	
	    return imageUri;
	}
	
	/**
	 * Finds the MediaStore content URI for a file by matching its absolute path against the DATA
	 * column. For example, row id 42 gives EXTERNAL_CONTENT_URI/42.
	 */
	private static Uri getMediaStoreUri(Context context, File image) {
	    String[] projection = { MediaStore.Images.Media._ID };
	    ContentResolver cr = context.getContentResolver();
	    String selection = MediaStore.Images.Media.DATA + "=? ";
	    String[] selectionArgs = new String[] { image.getAbsolutePath() };
	    Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection,
	            selectionArgs, null);
	    if (cursor != null && cursor.moveToFirst()) {
	        // The cursor is closed before the early return so it is released on both branches.
	        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
	        cursor.close();
	        Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	        return Uri.withAppendedPath(baseUri, String.valueOf(id));
	    } else {
	        if (cursor != null) {
	            cursor.close();
	        }
	        // The scan requested in exportPhoto is asynchronous, so the row may not exist yet.
	        // Inserting it here registers the file directly, provided the file was written.
	        if (image.exists()) {
	            ContentValues values = new ContentValues();
	            values.put(MediaStore.MediaColumns.DATA, image.getAbsolutePath());
	            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
	                    values);
	        } else {
	            return null;
	        }
	    }
	}

	/**
	 * Appends 1, 2, ... to the base name until no file exists. For example, with wallpaper.jpg and
	 * wallpaper1.jpg present, the result is wallpaper2.jpg. The check and the later write are
	 * separate steps.
	 */
	private static String uniqueFilePath(String directoryName, String baseFileName, 
			String fileExtension) {
	    String resultFileName = baseFileName + fileExtension;
	    File resultFile = new File(directoryName, resultFileName);
	    int attempt = 0;
	
	    while (resultFile.exists()) {
	        attempt++;
	        resultFileName = baseFileName + attempt + fileExtension;
	        resultFile = new File(directoryName, resultFileName);
	    }
	
	    return "file://" + directoryName + File.separator + resultFileName;
	}

	/**
	 * Only the wallpaper actions use this. With permission already granted it sets the wallpaper
	 * at once; otherwise the request's answer arrives in onRequestPermissionsResult under code 2.
	 */
	private void checkStoragePermission() {
	    permissionRequestCode = 2;
	
	    if (ContextCompat.checkSelfPermission(this,
	            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
	        if (ActivityCompat.shouldShowRequestPermissionRationale(this, 
	                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
	            showPermissionRationale(getString(R.string.file_save_permission_request), 
	                    new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                    // The rationale dialog passes this listener to both OK and Cancel, so only
	                    // the positive button goes on to request permission.
	                    if (which == DialogInterface.BUTTON_POSITIVE) {
	                        ActivityCompat.requestPermissions(Photogallery_1606192847_cb78e2075e_Content.this,
	                                new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
	                                permissionRequestCode);
	                    }
	                }
	            });
	        } else {
	            ActivityCompat.requestPermissions(this,
	                    new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
	                    permissionRequestCode);
	        }
	    } else {
	        // Uses the page showing when the check runs, not when the menu opened.
	        setWallpaper(viewPager.getCurrentItem());
	    }
	}

	private void updateFragmentCaption(int position, boolean captionVisibility, 
			boolean animate) {
	    PhotoViewerFragment fragment = null;
	
	    // The range check keeps instantiateItem from being asked for a page past either end, such
	    // as position + 1 on the last page.
	    if ((position >= 0) && (position < pagerAdapter.getCount())) {
	        // This may create the fragment if the pager does not hold it yet.
	        fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, position);
	
	        if (fragment != null) {
	            fragment.setCaptionVisibility(captionVisibility, animate);
	        }
	    }
	}

	@Override
	public void onPageScrollStateChanged(int i) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int offsetPixels) {
	    // During a drag both the current page and the next one are updated, so the incoming page's
	    // caption already matches when it slides in.
	    updateFragmentCaption(position, captionsVisible, false);
	    updateFragmentCaption(position + 1, captionsVisible, false);  
	}

	@Override
	public void onPageSelected(int position) {
	    viewPager.pendingSelection = null;
	    updateFragmentCaption(position, captionsVisible, false); 
	}

	private static void copyStream(AssetFileDescriptor assetData, 
			File outputFile) throws IOException {
	    InputStream assetInputStream = null;
	    OutputStream outputStream = null;
	
	    try {
	        // Copies an asset into a file through an 8 KB buffer; errors are printed and rethrown
	        // to the caller.
	        byte[] buffer = new byte[8192];
	        int bytesRead = 0;
	
	        assetInputStream = new BufferedInputStream(assetData.createInputStream());
	        outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));
	
	        // read returns -1 only at end of stream; a count of 0 still loops.
	        while ((bytesRead = assetInputStream.read(buffer)) != -1) {
	            outputStream.write(buffer, 0, bytesRead);
	        }
	    } catch (IOException e) {
	        e.printStackTrace();
	        throw e;
	    } finally {
	        try {
	            // Both streams are closed in finally, so the asset descriptor's stream is released
	            // even when the copy fails.
	            if (assetInputStream != null) {
	                assetInputStream.close();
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

	@Override
	protected String getActivityTitleForAnalytics() {
	    return getString(
	            R.string.Photogallery_1606192847_cb78e2075e_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
	    return "Photo";
	}

	@Override
	protected int getDetailOverridesResId() {
	    int resId = super.getDetailOverridesResId();
	    // Unpinned styles are swapped for their Pinned counterparts; any other style id is
	    // returned unchanged.
	    if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
	        resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
	    } else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
	        resId = R.style.DetailOverrides_PinnedNoImage;
	    }
	    return resId;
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
	    return parentChecker.isParentReachable(this, "material");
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
	 * The same listener handles OK and Cancel, so the caller's listener must check which button
	 * was pressed.
	 */
	private void showPermissionRationale(String reason, 
			final DialogInterface.OnClickListener action) {
	    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
	    builder.setMessage(reason);
	    builder.setPositiveButton(android.R.string.ok, action);
	    builder.setNegativeButton(android.R.string.cancel, action);
	    android.support.v7.app.AlertDialog dialog = builder.create();
	    dialog.show();
	}

	private Intent buildShareIntent(int position) {
	    // Returns null when sharing is disabled, the position has no asset, or any step of the
	    // copy or URI lookup throws.
	    Intent intent = null;
	
	    if (shareEnabled) {
	        String photoPath = getPhotoPath(position);
	        intent = new Intent(android.content.Intent.ACTION_SEND);
	        intent.setType("image/*");
	        
	        if (photoPath != "") {
	            String extension = photoPath.substring(photoPath.lastIndexOf("."));
	            // The copy is named by the current time in milliseconds plus the asset's
	            // extension, such as a millisecond count followed by ".jpg", so repeated shares do
	            // not overwrite each other.
	            String cacheFileName = System.currentTimeMillis() + extension;
	            File outFile = new File(getFilesDir(), cacheFileName);
	            
	            try {
	                try (InputStream in = getAssets().open(photoPath)) {
		                byte[] buffer = new byte[1024];
		                int read;
		                try (FileOutputStream fos = new FileOutputStream(outFile)) {
			                // Copying stops when read returns 0 or -1.
			                while ((read = in.read(buffer, 0, buffer.length)) > 0) {
			                    fos.write(buffer, 0, read);
			                }
		                }
	                }
	                
	                // FileProvider needs a provider declared with the authority package name +
	                // ".provider" whose paths cover getFilesDir(); otherwise it throws, the catch
	                // below runs, and null is returned.
	                Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), 
                            getPackageName() + ".provider", outFile);
	                
	                // The read grant lets the receiving app open the content URI without storage
	                // permission.
	                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	                intent.putExtra(Intent.EXTRA_STREAM, contentUri);
	            } catch (Exception e) {
	                intent = null; 
	            }
	        } else {
	            intent = null;
	        }
	    }
	
	    return intent;
	}

	/**
	 * Wraps the share intent in a chooser titled from resources; it returns null whenever
	 * buildShareIntent does.
	 */
	private Intent createShareChooser(int position) {
	    Intent chooser = null;

	    if (shareEnabled) {
	        Intent shareIntent = buildShareIntent(position);
	        if (shareIntent != null) {
	            String title = getString(R.string.share_using);
	            chooser = Intent.createChooser(shareIntent, title);
	        }
	    }

	    return chooser;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    int currentItem = viewPager.getCurrentItem();
	
	    if (currentItem != -1) {
	        // Group ids 1 and 3 match those added in onCreateContextMenu; group 2 is consumed
	        // without doing anything.
	        switch (item.getGroupId()) {
	            case (1): { /* Set wallpaper */
	                if (wallpaperEnabled) {
	                    checkStoragePermission();
	                }
	                break;
	            }
	            case (2): {
	                break;
	            }
	            case (3): { /* Share image */
	                if (shareEnabled) {
	                    Intent chooser = createShareChooser(currentItem);
	                    if (chooser != null) {
	                        startActivity(chooser);
	                    }
	                }
	                break;
	            }
	            default: {
	                return super.onContextItemSelected(item);
	            }
	        }
	        return true;
	
	    } else {
	        return super.onContextItemSelected(item);
	    }

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	
	    setToolbarTitle(R.string.Photogallery_1606192847_cb78e2075e_activity_title);
	
	    if (savedInstanceState != null) {
	        // Saved state takes precedence over the default; if the key is missing, captions are
	        // shown.
	        captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
	    } else {
	        captionsVisible = captionsDefault;
	    }
	
	    imageLoader = ImageLoader.getInstance(this);
	
	    IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
	    registerReceiver(wallpaperReceiver, wallpaperFilter);
	
	    pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
	    viewPager = findViewById(R.id.pager);
	    
	    // Converts 16 dp to pixels for the gap between pages; at density 2.0 this gives 32 px.
	    int pageMargin =
	            (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
	            16, getResources().getDisplayMetrics());
	    
	    viewPager.setPageMargin(pageMargin);
	    // The adapter is set before setCurrentItem below, so the requested index refers to an
	    // existing page.
	    viewPager.setAdapter(pagerAdapter);
	    viewPager.setOnPageChangeListener(this);
	
	    if (openAtIndexEnabled) {
	        int indexPosition = -1;
	        Bundle extras = getIntent().getExtras();
	        if (extras != null) {
	            // A caller can open a given photo through the "index_position" extra; -1 means
	            // none. The pager jumps there without a smooth scroll.
	            indexPosition = extras.getInt("index_position", -1);
	        }
	        if (indexPosition != -1) {
	            viewPager.setCurrentItem(indexPosition, false);
	        }
	    }
	
	    AdConfig.AdPlacement adPlacement = AdConfig.AdPlacement.CONTENT;
	    LinearLayout linearLayout = findViewById(R.id.contentAdLayout);
	    // The same ad load is repeated in onDelayedAdLoad.
	    AdLoader.loadAd(this, linearLayout, adPlacement);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
	        ContextMenu.ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, v, menuInfo);
	    menu.setHeaderTitle(R.string.photo_context_menu_title);
	    // These group ids are what onContextItemSelected switches on; every item uses id 0 and
	    // order 0.
	    final int setWallpaper = 1;
	    final int share = 3;
	
	    if (wallpaperEnabled) {
	        menu.add(setWallpaper, 0, 0, R.string.photo_context_menu_wallpaper);
	    }
	    if (shareEnabled) {
	        menu.add(share, 0, 0, R.string.photo_context_menu_share);
	    }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.photo_viewer_options_menu, menu);
	
	    if (menu != null) {
	        if (!captionsDefault) {
	            menu.removeItem(R.id.captions);
	        }
	        if (!wallpaperEnabled) {
	            menu.removeItem(R.id.set_as_wallpaper);
	        }
	    }
	
	    // Share is added in code with id R.id.share, which onOptionsItemSelected handles, and is
	    // always shown as an action with an icon.
	    if (shareEnabled) {
	        MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
	        if (item != null) {
	            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

	            if (item != null) {
	                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	                item.setIcon(R.drawable.ic_share_black_24dp);
	            }
	        }
	    }
	
	    return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad() {
	    super.onDelayedAdLoad();
	    AdConfig.AdPlacement adPlacement = AdConfig.AdPlacement.CONTENT;
	    LinearLayout linearLayout = findViewById(R.id.contentAdLayout);
	    AdLoader.loadAd(this, linearLayout, adPlacement);
	}

	@Override
	public void onDestroy() {
	    super.onDestroy();
	    unregisterReceiver(wallpaperReceiver);
	}

	/**
	 * The current page is updated with animate set to true. Every other page still held in
	 * fragmentCache gets false. Pages whose fragments are gone pick up captionsVisible when
	 * getItem recreates them.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case R.id.captions: {
	            // The flag is flipped first, so the current page, the cached pages and any page
	            // getItem builds later all use the new value.
	            captionsVisible = !captionsVisible;

	            int currentPageIndex = viewPager.getCurrentItem();

	            updateFragmentCaption(currentPageIndex, captionsVisible, true);

	            // The loop covers every position but only reaches fragments still held in
	            // fragmentCache. The current page is skipped because it was already updated with
	            // animation.
	            for (int index = 0; index < pagerAdapter.getCount(); ++index) {

	                Fragment existingFragment = null;
	                WeakReference<Fragment> fragmentReference = pagerAdapter.fragmentCache.get(index);
	                if (fragmentReference != null) {
	                    existingFragment = fragmentReference.get();
	                }
	                PhotoViewerFragment existingViewerFragment = (PhotoViewerFragment) existingFragment;
	                if (index != currentPageIndex) {
	                    if (existingViewerFragment != null) {
	                        existingViewerFragment.setCaptionVisibility(captionsVisible, false);
	                    }
	                }
	            }

	            return true;
	        }
	        case R.id.set_as_wallpaper: {
	            checkStoragePermission();
	            return true;
	        }
	        case R.id.share: {
	            int position = viewPager.getCurrentItem();
	            Intent chooser = createShareChooser(position);
	            if (chooser != null) {
	                startActivity(chooser);
	            }
	            return true;
	        }
	        default: {
	            return super.onOptionsItemSelected(item);
	        }
	    }
	}

	@Override
	public void onPause() {
	    super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
	    switch (requestCode) {
	        case 2: {
	            // The grant array can be empty when the permission request was interrupted, and
	            // then nothing happens.
	            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	                setWallpaper(viewPager.getCurrentItem());
	            }
	            break;
	        }
	        default: {
	            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	        }
	    }
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    if (savedInstanceState != null) {
	        // Uses the same "CaptionState" key written in onSaveInstanceState.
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
	        // This key is read back in both onCreate and onRestoreInstanceState.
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

	private String getPhotoPath(int position) {
	    // Returns "" for an out-of-range position or an empty file entry, and callers treat "" as
	    // no photo. Position 0 with "a.jpg" gives ".../gallery_5/a.jpg".
	    Resources resources = getResources();
	    String result = "";
	    String[] photoFiles = resources
	            .getStringArray(R.array.Photogallery_1606192847_cb78e2075e_photo_files);
	    
	    if (position >= 0 && position < photoFiles.length) {
	        if (!"".equals(photoFiles[position])) {
	            result = "Photogallery_1606192847_cb78e2075e" + "/" + "gallery_5" + "/" + photoFiles[position];
	        }
	    }
	    
	    return result;
	}

	/**
	 * From Gingerbread up, or when WallpaperHelper.prefersSetAsChooser() is true, this goes through
	 * export and a chooser. Otherwise the asset is streamed straight into WallpaperManager.
	 */
	@SuppressWarnings("deprecation")
	private void setWallpaper(int galleryPosition) {
	    
	    if (!wallpaperEnabled) {
	        return;
	    }
	
	    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || WallpaperHelper.prefersSetAsChooser()) {
	        attachWallpaperImage(galleryPosition);
	    } else {
	        String assetPath = getPhotoPath(galleryPosition);
	        if (assetPath != "") {
	            try {
	                // Pending is set before the stream is applied so the resulting broadcast
	                // triggers the success toast; it is reset if opening or streaming throws.
	                wallpaperPending = true;
	                try (InputStream in = getResources().getAssets().open(assetPath)) {
		                WallpaperManager.getInstance(this).setStream(in);
	                }
	                getActivityTitleForAnalytics();
	            } catch (IOException e) {
	                wallpaperPending = false;
	                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
	            }
	        }
	    }
	}

	private void attachWallpaperImage(int position) {
	    
	    if (!wallpaperEnabled) {
	        return;
	    }
	
	    String assetPath = getPhotoPath(position);
	    if (assetPath != "") {
	        // wallpaperEnabled is true here because of the early return, so the export always uses
	        // the "wallpaper" file name.
	        Uri uri = exportPhoto(position, wallpaperEnabled);
	        Uri wallpaperMediaStoreUri = getMediaStoreUri(this, new File(uri.getPath()));
	        if (wallpaperMediaStoreUri != null) {
	            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
	            intent.setDataAndType(wallpaperMediaStoreUri, "image/*");
	            // The "mimeType" extra repeats the intent's type for receivers that read it from
	            // the extras.
	            intent.putExtra("mimeType", "image/*");
	
	            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
	
	            Intent chooserIntent = Intent.createChooser(intent,
	                    getString(R.string.set_as_chooser_title));
	            // NEW_TASK lets the chosen app start in its own task.
	            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	
	            getActivityTitleForAnalytics();
	
	            try {
	                startActivity(chooserIntent);
	            } catch (ActivityNotFoundException e0) {
	                // When no app can take the image, the helper's fallback is used if it has one;
	                // otherwise the asset is streamed straight into WallpaperManager, as in
	                // setWallpaper.
	                if (WallpaperHelper.hasWallpaperFallback()) {
	                    WallpaperHelper.openWallpaperFallback(this);
	                } else {
	                    try {
	                        if (assetPath != "") {
	                            try {
	                                wallpaperPending = true;
	                                try (InputStream in = getResources().getAssets().open(assetPath)) {
		                                WallpaperManager.getInstance(this).setStream(in);
	                                }
	                                getActivityTitleForAnalytics();
	                            } catch (IOException e) {
	                                wallpaperPending = false;
	                                Toast.makeText(this, R.string.failed_to_set_wallpaper,
	                                        Toast.LENGTH_LONG).show();
	                            }
	                        }
	                    } catch (NullPointerException e1) {
	                    }
	                }
	            }
	        }
	    }

	}

	@Override
	protected void setContentView() {
	    // The photo_main layout must contain the pager and contentAdLayout views that onCreate
	    // looks up.
	    setContentView(R.layout.photo_main);
	}
	

	
}
