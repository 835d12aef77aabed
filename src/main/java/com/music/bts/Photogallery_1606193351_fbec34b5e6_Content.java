/*
 * Shows one photo gallery as a horizontally swiped pager of viewer fragments built from three
 * parallel string-array resources (asset file names, titles, captions), and offers caption
 * toggling, sharing and setting a photo as wallpaper from the options and context menus. onCreate
 * restores the caption flag, registers the wallpaper-changed receiver, wires the adapter and
 * page-change listener, and jumps to the page index passed in the launching intent; onDestroy
 * unregisters that receiver. Caption visibility is one activity-wide flag pushed to fragments on
 * each scroll, selection and toggle. Sharing copies the asset into internal storage behind a
 * FileProvider, while the wallpaper path first obtains the external-storage write permission, then
 * either streams the asset to WallpaperManager or copies it to the public Pictures folder and
 * sends an attach-data chooser.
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

public class Photogallery_1606193351_fbec34b5e6_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
  @Override
  protected boolean isParentReachable() {
    // Delegates to the static helper shared by every instance of this activity, passing the fixed
    // key "material".
    return parentChecker.isParentReachable(this, "material");
  }

  private static AndromoActivity.ParentNavigationHelper parentChecker = new AndromoActivity.ParentNavigationHelper();
  int pendingIndex = -1;

  /* scroll to the index passed in the launching intent */
  private boolean readIndexExtra = true;
  /**
   * Read once when the activity is constructed; when false, the wallpaper entries are dropped from
   * both menus and setAsWallpaper and setAsImage return without acting.
   */
  private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
  /**
   * When false, no share item is added to either menu and buildShareIntent and createShareChooser
   * return null.
   */
  private boolean shareEnabled = true;
  private boolean captionsAllowed = true;

  @Override
  protected String getActivityTypeForAnalytics() {
    return "Photo";
  }

  @Override
  protected int getDetailOverridesResId() {
    int res = super.getDetailOverridesResId();
    // Swaps either unpinned detail style for its pinned counterpart; any other style id, such as
    // one already pinned, is returned unchanged.
    if (res == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
      res = R.style.DetailOverrides_PinnedWithBackgroundImage;
    } else if (res == R.style.DetailOverrides_UnpinnedNoImage) {
      res = R.style.DetailOverrides_PinnedNoImage;
    }
    return res;
  }

  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Photogallery_1606193351_fbec34b5e6_activity_title);
  }

  @Override
  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();
    AdLoader.loadAd(
        this,
        findViewById(R.id.contentAdLayout),
        AdConfig.AdPlacement.CONTENT);
  }

  /**
   * Runs on every ACTION_WALLPAPER_CHANGED broadcast, but toasts success only while
   * wallpaperPending is set by this activity's own WallpaperManager call, then clears it so later
   * wallpaper changes stay silent.
   */
  final class WallpaperReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
      if (wallpaperPending) {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        wallpaperPending = false;
      }
    }
  }

  private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
  private boolean wallpaperPending = false;
  /**
   * Only the construction-time value; onCreate overwrites it from the saved state or from
   * captionsAllowed.
   */
  private boolean captionsVisible = captionsAllowed;
  /**
   * Obtained in onCreate and handed to every fragment the adapter creates, so it is null before
   * onCreate.
   */
  private ImageLoader imageLoader = null;

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  /**
   * Supplies one PhotoViewerFragment per entry of the photo-files array and keeps weak references
   * to the live fragments by position, so the caption toggle can reach pages built earlier without
   * holding destroyed ones.
   */
  public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Position to fragment; entries are cleared but never removed, so a stale key yields a
     * reference whose get() returns null.
     */
    Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

    public PhotoPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public final int getCount() {
      // The page count comes from the files array alone; getItem indexes titles and captions with
      // the same position, so those arrays need at least as many entries.
      return getResources().getStringArray(
              R.array.Photogallery_1606193351_fbec34b5e6_photo_files).length;
    }

    @Override
    public final Fragment getItem(int position) {
      Fragment fragment = null;
      Resources r = getResources();
      if (r != null) {
        String[] photoFiles = r.getStringArray(R.array.Photogallery_1606193351_fbec34b5e6_photo_files);
        String[] photoTitles = r.getStringArray(R.array.Photogallery_1606193351_fbec34b5e6_photo_titles);
        String[] photoCaptions = r.getStringArray(R.array.Photogallery_1606193351_fbec34b5e6_photo_captions);
        if ((photoFiles != null) && (photoTitles != null) && (photoCaptions != null)) {
          // The asset path is the gallery folder prefix plus the file name, and the current
          // captionsVisible is passed so a newly built page starts in the same caption state as
          // the others.
          fragment = PhotoViewerFragment.newInstance(
              "Photogallery_1606193351_fbec34b5e6/gallery_7/" + photoFiles[position],
              photoTitles[position],
              photoCaptions[position],
              captionsVisible,
              imageLoader);
        }
      }
      // Null only when the resources or one of the arrays is missing.
      return fragment;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
      // The base class returns the fragment it already holds for this position, otherwise builds
      // one through getItem, which is why applyCaptionState can call this just to look a page up.
      Object fragment = super.instantiateItem(container, position);
      if (fragment != null) {
        // The cast relies on getItem producing only PhotoViewerFragment instances.
        final PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) fragment;
        final WeakReference<Fragment> existingFragmentRef = fragmentRefs.get(position);

        // clear out the previous reference for this position if present
        if (existingFragmentRef != null) {
          existingFragmentRef.clear();
        }

        // save a reference to the fragment
        fragmentRefs.put(position, new WeakReference<>(photoViewerFragment));
      }

      return fragment;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
      super.destroyItem(container, position, object);

      // Only the weak reference is cleared; the key stays and is replaced when this position is
      // instantiated again.
      WeakReference<Fragment> existingFragmentRef = fragmentRefs.get(position);
      if (existingFragmentRef != null) {
        existingFragmentRef.clear();
      }

    }
  }

  PhotoPagerAdapter pagerAdapter;
  PhotoViewPager pager;

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Pairs with the single registerReceiver call in onCreate.
    unregisterReceiver(wallpaperReceiver);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setToolbarTitle(R.string.Photogallery_1606193351_fbec34b5e6_activity_title);
    if (savedInstanceState != null)
    {
      // Defaults to true when the bundle has no "CaptionState" entry.
      captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
    }
    else
    {
      captionsVisible = captionsAllowed;
    }

    // Initialize the image loader once for the Activity's context.
    imageLoader = ImageLoader.getInstance(this);

    IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    // Registered before any wallpaper can be set, so the receiver can toast after a successful
    // WallpaperManager call.
    registerReceiver(wallpaperReceiver, intentFilter);

    pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
    pager = findViewById(R.id.pager);
    // A 16 dp gap between pages converted to pixels for the screen density, e.g. 32 px at a
    // density factor of 2.
    pager.setPageMargin((int) TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
    pager.setAdapter(pagerAdapter);
    // The activity itself takes page events, which push the caption flag to pages as they come
    // into view.
    pager.setOnPageChangeListener(this);

    if (readIndexExtra) {
      // get the offset to the page we should scroll to
      // and set the current index. -1 means that no
      // index was passed in.
      int i = -1;
      Bundle extras = getIntent().getExtras();
      if (extras != null) {
        i = extras.getInt("index_position", -1);
      }
      if (i != -1) {
        // false jumps straight to the page without the scroll animation.
        pager.setCurrentItem(i, false);
      }
    }

    AdLoader.loadAd(this,
        findViewById(R.id.contentAdLayout),
        AdConfig.AdPlacement.CONTENT);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (outState != null) {
      // Same key that onCreate and onRestoreInstanceState read back.
      outState.putBoolean("CaptionState", captionsVisible);
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      // Reads the flag again, defaulting to true, before the superclass restores the rest of the
      // state.
      captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
    }
    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  protected void setContentView() {
    setContentView(R.layout.photo_main);
  }

  @Override
  protected boolean isDetailActivity() {
    return true;
  }

  @Override
  public String[] getParentClassNamesArray() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }

  @Override
  protected boolean getHandleCustomWindowColor() {
    return false;
  }

  ///////////////////////////////////////
  /// START OF page change listener
  ///////////////////////////////////////
  @Override
  public final void onPageScrollStateChanged(int state) {

  }

  @Override
  public final void onPageScrolled(int position, float positionOffset, int offsetPixels) {
    // During a drag, position is the page on the left and position + 1 the one sliding in, so both
    // get the flag without animation; on the last page position + 1 equals the count and
    // applyCaptionState ignores it.
    applyCaptionState(position, captionsVisible, false);
    applyCaptionState(position + 1, captionsVisible, false);
  }

  /**
   * Ignores positions outside 0 to count - 1 (e.g. -1 or count itself), then fetches that page's
   * fragment through the adapter and sets its caption visibility.
   */
  private void applyCaptionState(int position, boolean visible, boolean animate) {
    if (position >= 0 && position < pagerAdapter.getCount()) {
      PhotoViewerFragment viewerFragment =
          (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);
      if (viewerFragment != null) {
        viewerFragment.setCaptionVisibility(visible, animate);
      }
    }
  }

  @Override
  public final void onPageSelected(int position) {
    pager.pendingSelection = null;
    // The newly selected page gets the flag without animation, in case it was built before the
    // last toggle.
    applyCaptionState(position, captionsVisible, false);
  }
  ///////////////////////////////////////
  /// END OF page change listener
  ///////////////////////////////////////

  @Override
  public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, view, menuInfo);
    menu.setHeaderTitle(R.string.photo_context_menu_title);
    // menu group ids: 1 = set as wallpaper, 3 = share
    if (wallpaperEnabled) {
      menu.add(1, Menu.NONE, Menu.NONE, R.string.photo_context_menu_wallpaper);
    }
    if (shareEnabled) {
      menu.add(3, Menu.NONE, Menu.NONE, R.string.photo_context_menu_share);
    }
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    // The current page is checked against -1 before dispatch: group 1 starts the permission flow
    // that leads to setAsWallpaper, group 3 opens a share chooser, group 2 is consumed without
    // action, and other groups go to the superclass.
    int currentPage = pager.getCurrentItem();
    if (currentPage != -1) {
      switch (item.getGroupId()) {
        case 1:
          if (wallpaperEnabled) {
            ensureStoragePermission();
          }
          break;
        case 2:
          break;
        case 3:
          if (shareEnabled) {
            Intent shareChooser = createShareChooser(currentPage);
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
    return super.onContextItemSelected(item);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // inflate the menu for hamburger overflow and menu icons
    getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
    // Menu items that are switched off are removed from the inflated menu rather than hidden.
    if (menu != null) {
      if (!captionsAllowed) {
        menu.removeItem(R.id.captions);
      }
      if (!wallpaperEnabled) {
        menu.removeItem(R.id.set_as_wallpaper);
      }
    }
    if (shareEnabled) {
      // Share is added in code under id R.id.share, which onOptionsItemSelected handles.
      MenuItem menuItem = menu.add(
          Menu.NONE,
          R.id.share,
          Menu.NONE,
          R.string.options_menu_share);
      if (menuItem != null) {
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        if (menuItem != null) {
          menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
          menuItem.setIcon(R.drawable.ic_share_black_24dp);
        }
      }
    }

    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.set_as_wallpaper:
        ensureStoragePermission();
        return true;

      case R.id.captions:
        // Flips the activity-wide flag, animates the change only on the visible page, then updates
        // every other page still held in fragmentRefs without animation; pages not held pick the
        // flag up from getItem or the next scroll.
        captionsVisible = !captionsVisible;
        final int currentPage = pager.getCurrentItem();
        applyCaptionState(currentPage, captionsVisible, true);
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
          Fragment fragment = null;
          WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentRefs.get(i);
          if (fragmentRef != null) {
            fragment = fragmentRef.get();
          }
          // Casting null is allowed; cleared or missing references are skipped by the next check.
          final PhotoViewerFragment otherFrag = (PhotoViewerFragment) fragment;
          if (i != currentPage && otherFrag != null) {
            otherFrag.setCaptionVisibility(captionsVisible, false);
          }
        }
        return true;

      case R.id.share:
        Intent chooser = createShareChooser(pager.getCurrentItem());
        if (chooser != null)
        {
          startActivity(chooser);
        }
        return true;

      default:
        return super.onOptionsItemSelected(item);
    }
  }

  /**
   * Set to 2 before every request and passed to the rationale dialog's request;
   * onRequestPermissionsResult handles only code 2.
   */
  private int permissionRequestCode;

  @Override
  public void onRequestPermissionsResult(
          int requestCode, String[] permissions, int[] grantResults) {
    switch (requestCode) {
      // Code 2 is the storage request for the wallpaper; a grant sets whatever page is current
      // when the result arrives, not necessarily the one shown when the request started.
      case 2: {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setAsWallpaper(pager.getCurrentItem());
        }

        break;
      }
      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  /**
   * Routes a wallpaper request through the runtime permission flow: if already granted the current
   * page is set at once, otherwise the permission is requested, after a rationale dialog when the
   * platform asks for one, and the answer arrives in onRequestPermissionsResult.
   */
  private void ensureStoragePermission() {
    permissionRequestCode = 2;
    if (ContextCompat.checkSelfPermission(
            this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED) {
      // Permission is not granted
      // Should we show an explanation?
      if (ActivityCompat.shouldShowRequestPermissionRationale(this,
              android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        // Show an explanation to the user *asynchronously* -- don't block
        // this thread waiting for the user's response! After the user
        // sees the explanation, try again to request the permission.

        // Build the alert dialog
        showDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // OK and Cancel share this listener, so only the positive button triggers the request.
            if (which == DialogInterface.BUTTON_POSITIVE) {
              ActivityCompat.requestPermissions(Photogallery_1606193351_fbec34b5e6_Content.this,
                      new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                      permissionRequestCode);
            }
          }
        });
      } else {
        // No explanation needed, we can request the permission.
        ActivityCompat.requestPermissions(this,
                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                2);
      }
    } else {
      // Permission has already been granted
      setAsWallpaper(pager.getCurrentItem());
    }
  }

  /**
   * Copies the asset in 8 KB chunks until read returns -1; errors are printed and rethrown, and
   * the finally block closes input then output, which flushes the buffered output's remaining
   * bytes.
   */
  private static void copyAssetToFile(AssetFileDescriptor srcAsset, File dest) throws IOException {
    InputStream in = null;
    OutputStream out = null;
    try {
      byte [] buffer = new byte[8192];
      in = new BufferedInputStream (srcAsset.createInputStream());
      out = new BufferedOutputStream (new FileOutputStream(dest));

      int len;
      while ((len = in.read(buffer)) != -1){
        out.write(buffer, 0, len);
      }
    } catch (IOException e) {
      e.printStackTrace();
      throw e;
    } finally {
      try {
        if (in != null) in.close();
        if (out != null) out.close();
      } catch (IOException e) {
        e.printStackTrace();
        throw e;
      }
    }
  }

  /**
   * Builds a unique file name in the given folder from the given base name
   * and extension. Thus, if the base name is "image" and the extension ".jpg",
   * "image.jpg", "image1.jpg", "image2.jpg".. etc. will be returned depending
   * on which of them exist already in the folder.
   *
   * @param folder The folder containing the file
   * @param baseFileNameWithoutExtension the base file name (e.g. "image")
   * @param extension the extension including the dot (e.g. ".jpg")
   * @return a string prefixed "file://" which contains the File's path
   */
  private static String makeUniqueFileUri(String folder, String baseFileNameWithoutExtension,
      String extension) {
    String composedFileName = baseFileNameWithoutExtension + extension;
    File f = new File(folder, composedFileName);
    // The update step runs i++ before building the next name, so numbering starts at 1: with
    // image.jpg and image1.jpg present, the loop stops at image2.jpg.
    for (int i = 0; f.exists(); i++, composedFileName = baseFileNameWithoutExtension + i
        + extension,
        f = new File(folder, composedFileName)) {
      ;
    }
    // copyToPictures turns this string back into a File through Uri.parse and getPath.
    return "file://" + folder + File.separator + composedFileName;

  }

  /**
   * One callback for both buttons; callers tell them apart by the which argument.
   */
  private void showDialog(String message, DialogInterface.OnClickListener callback) {
    android.support.v7.app.AlertDialog.Builder builder =
        new android.support.v7.app.AlertDialog.Builder(this);
    builder.setMessage(message)
        .setPositiveButton(android.R.string.ok, callback)
        .setNegativeButton(android.R.string.cancel, callback);

    builder.create().show();
  }

  /**
   * Returns the full asset path for an index inside the files array whose name is non-empty,
   * otherwise an empty string.
   */
  private String getPhotoAssetPath(int index) {
    String[] photos = getResources()
        .getStringArray(R.array.Photogallery_1606193351_fbec34b5e6_photo_files);
    if (index >= 0 && index < photos.length) {
      String photoAssetName = photos[index];
      if (!"".equals(photoAssetName)) {
        return "Photogallery_1606193351_fbec34b5e6/gallery_7/" + photoAssetName;
      }
    }
    return "";
  }

  /**
   * Copies the asset into the app's internal files directory as the current time in milliseconds
   * plus its extension, e.g. <millis>.png, and attaches it as a content URI from the FileProvider
   * authority packageName + ".provider"; returns null when sharing is off, the path is empty or
   * any step throws.
   */
  private Intent buildShareIntent(int selectedIndex) {
    if (shareEnabled) {
      Intent share = new Intent(Intent.ACTION_SEND);
      share.setType("image/*");

      String photoAssetName = getPhotoAssetPath(selectedIndex);
      if (photoAssetName != "") {
        // The extension runs from the last dot, so "a.b.png" gives ".png".
        String fileExtension = photoAssetName.substring(photoAssetName.lastIndexOf("."));
        String tempFileName = System.currentTimeMillis() + fileExtension;
        File file = new File(getFilesDir(), tempFileName);
        try {
          AssetManager assetManager = getAssets();
          try (InputStream inputStream = assetManager.open(photoAssetName)) {
            byte[] buffer = new byte[1024];

            try (FileOutputStream fout = new FileOutputStream(file)) {

              int n;
              // Stops when read returns 0 or -1.
              while ((n = inputStream.read(buffer, 0, 1024)) > 0) {
                fout.write(buffer, 0, n);
              }

            }
          }

          Uri uri = FileProvider.getUriForFile(
              this.getApplicationContext(),
              this.getPackageName() + ".provider",
              file);
          // Lets the receiving app open the content URI without its own storage permission.
          share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
          share.putExtra(Intent.EXTRA_STREAM, uri);
        } catch (Exception e) {
          share = null;
        }

        return share;
      }
    }
    return null;
  }

  /**
   * Wraps the share intent in a titled chooser, or returns null when there is nothing to share.
   */
  private Intent createShareChooser(int selectedIndex) {
    if (shareEnabled) {
      Intent share = buildShareIntent(selectedIndex);
      if (share != null) {
        final String chooserDialogTitle = getString(R.string.share_using);
        return Intent.createChooser(share, chooserDialogTitle);
      }
    }
    return null;
  }

  @SuppressWarnings("deprecation")
  private void setAsWallpaper(int selectedIndex) {
    if (wallpaperEnabled) {
      // Streams the asset straight to WallpaperManager only below Gingerbread when the helper does
      // not prefer the chooser; every other case goes through setAsImage.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.prefersSetAsChooser()) {
        String photoAssetName = getPhotoAssetPath(selectedIndex);
        if (photoAssetName != "") {
          try {
            // Set before setStream so the WALLPAPER_CHANGED broadcast that follows shows the
            // success toast; reset on failure so no toast appears.
            wallpaperPending = true;
            try (InputStream inputStream = getResources().getAssets().open(photoAssetName)) {
              WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
              wallpaperManager.setStream(inputStream);
            }
            getActivityTitleForAnalytics();
          } catch (IOException e) {
            // No wallpaper is set
            wallpaperPending = false;
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          }
        }
      } else {
        setAsImage(selectedIndex);
      }
    }
  }

  /**
   * Copies the photo to public Pictures, resolves a MediaStore content URI for it and offers it
   * through an ACTION_ATTACH_DATA chooser in a new task; if no activity takes the chooser it opens
   * the helper's fallback or, without one, streams the asset to WallpaperManager.
   */
  private void setAsImage(int selectedIndex) {
    if (wallpaperEnabled) {
      String photoAssetName = getPhotoAssetPath(selectedIndex);
      if (photoAssetName != "") {
        Uri photoUri = copyToPictures(selectedIndex, wallpaperEnabled);
        photoUri = getMediaStoreUri(this, new File(photoUri.getPath()));
        if (photoUri != null) {
          Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
          String newMime = "image/*";

          intent.setDataAndType(photoUri, newMime);
          intent.putExtra("mimeType", newMime);
          intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
              | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
          intent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

          getActivityTitleForAnalytics();

          try {
            startActivity(intent);
          } catch (ActivityNotFoundException e) {
            if (WallpaperHelper.hasWallpaperFallback()) {
              WallpaperHelper.openWallpaperFallback(this);
            } else {
              // No activity handles the chooser, so set
              // the wallpaper directly.
              try {
                // Same pending-flag handling as the direct path in setAsWallpaper.
                wallpaperPending = true;
                try (InputStream inputStream = getResources().getAssets().open(photoAssetName)) {
                  WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                  wallpaperManager.setStream(inputStream);
                }
                getActivityTitleForAnalytics();
              } catch (IOException ioe) {
                // No wallpaper is set
                wallpaperPending = false;
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
              } catch (NullPointerException e2) {
                ; // nothing to do
              }
            }
          }
        }
      }
    }
  }

  private Uri copyToPictures(int selectedIndex, boolean isWallpaper) {
    String photoAssetName = getPhotoAssetPath(selectedIndex);
    File dest = null;
    String path = null;
    if (photoAssetName != "") {
      Uri assetUri = Uri.parse(photoAssetName);
      if (assetUri != null) {
        String fileNameFromAsset = assetUri.getLastPathSegment();
        String fileExtensionWithDot = fileNameFromAsset.substring(fileNameFromAsset.lastIndexOf("."));
        String folderName = "BTS Songs and Wallpaper";
        String baseFileName = fileNameFromAsset;
        if (isWallpaper) {
          if (fileNameFromAsset != null && !"".equals(fileNameFromAsset)) {
            fileExtensionWithDot = fileNameFromAsset.substring(fileNameFromAsset.lastIndexOf("."));
            baseFileName = "wallpaper";
          } else {
            fileExtensionWithDot = ".jpg";
            baseFileName = "wallpaper";
          }
        } else if (fileNameFromAsset == null || "".equals(fileNameFromAsset)) {
          baseFileName = "image";
          fileExtensionWithDot = ".jpg";
        }
        // determine the directory on external storage to put the file in
        File picturesFolder;
        // Below Froyo the Pictures path is assembled by hand under the external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
          picturesFolder = new File(Environment.getExternalStoragePublicDirectory(
              Environment.DIRECTORY_PICTURES), File.separator + folderName);
        } else {
          picturesFolder = new File(Environment.getExternalStorageDirectory()
              + File.separator + "Pictures" + File.separator + folderName);
        }
        if (!picturesFolder.exists()) {
          // Creates the whole missing folder chain.
          picturesFolder.mkdirs();
        }
        String folderPath = picturesFolder.getAbsolutePath();
        if (folderPath != null) {
          path = makeUniqueFileUri(folderPath, baseFileName, fileExtensionWithDot);
        }
        Uri uri = null;
        if (path != null) {
          uri = Uri.parse(path);
          if (uri != null) {
            dest = new File(uri.getPath());
          }
        }

        // Copy from the asset to external storage
        if (dest != null) {
          try {
            AssetFileDescriptor assetDescriptor = getResources().getAssets().openFd(photoAssetName);
            copyAssetToFile(assetDescriptor, dest);
            // getMediaStoreUri inserts a row itself whenever its query finds none for this path.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
            sendBroadcast(mediaScanIntent);
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
        return uri;
      }
    }
    return null;
  }

  /**
   * Helper method to get MediaStore URI for a given image file.
   *
   * @param context the context reference.
   * @param imageFile the image file.
   * @return the URI or null if the file was not found
   */
  private static Uri getMediaStoreUri(Context context, File imageFile) {

    // Looks the image up by absolute path in the DATA column: a match gives EXTERNAL_CONTENT_URI
    // plus the id (id 42 gives .../42), no match with an existing file inserts a row holding only
    // that path and returns the insert result, and otherwise null; the cursor is closed on both
    // branches.
    String filePath = imageFile.getAbsolutePath();
    Cursor cursor = context.getContentResolver().query(
        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
        new String[] { MediaStore.Images.Media._ID },
        MediaStore.Images.Media.DATA + "=? ",
        new String[] { filePath },
        null);

    if (cursor != null && cursor.moveToFirst()) {
      int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
      cursor.close();
      return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
    } else {
      if (cursor != null) {
        cursor.close();
      }
      if (imageFile.exists()) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, filePath);
        return context.getContentResolver().insert(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
      } else {
        return null;
      }
    }
  }
}
