/*
 * Shows a swipeable, full-screen photo gallery. The file names come from a string array of assets,
 * and titles and captions come from parallel arrays. One PhotoViewerFragment per page is supplied
 * by a FragmentStatePagerAdapter, which also keeps weak references so the activity can reach live
 * fragments. A shared captionState flag is saved across recreation and pushed to fragments from
 * the options menu and from pager callbacks. Sharing copies the current asset into private files
 * and sends it through a FileProvider URI. Setting a wallpaper first checks write-storage
 * permission, then either streams the asset to WallpaperManager or copies it into public Pictures,
 * registers it with MediaStore and offers an ACTION_ATTACH_DATA chooser. A receiver registered in
 * onCreate and unregistered in onDestroy turns wallpaper-changed broadcasts into a success toast.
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
import android.support.v7.app.AlertDialog;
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
 * The activity implements OnPageChangeListener itself, so the pager's scroll and selection
 * callbacks below arrive here and keep captions in step with captionState.
 */
public class Photogallery_1606192421_c210f9bded_Content
    extends AndromoActivity
    implements ViewPager.OnPageChangeListener
{

  // State vars
  int currentIndex = -1;
  /**
   * Created in onCreate before any callback runs; the caption toggle also reads its
   * fragmentReferences map directly.
   */
  PhotoPagerAdapter pagerAdapter;

  // UI vars
  PhotoViewPager viewPager;

  // Param vars
  private boolean useIntentIndex = true;
  /**
   * Fixed when the activity is constructed; it gates the wallpaper menu items and both
   * setAsWallpaper and setAsImage.
   */
  private boolean wallpaperEnabled = !(FeatureFlags.isWallpaperDisabled());
  private boolean shareEnabled = true;
  private boolean captionsEnabled = true;

  // Wallpaper set completion receiver (used to parse ambiguous wallpaper set results)
  private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();
  /**
   * Set to true just before a direct WallpaperManager.setStream call and reset on failure, so only
   * wallpaper changes started here produce the success toast.
   */
  private boolean wallpaperPending = false;
  /**
   * Receives the system's wallpaper-changed broadcast; it acts only while a wallpaper change
   * started by this activity is pending.
   */
  final class WallpaperChangedReceiver
      extends BroadcastReceiver
  {

    @Override
    public final void onReceive(Context context, Intent intent)
    {
      if (wallpaperPending)
      {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        // Cleared after one toast so later wallpaper changes made elsewhere stay silent.
        wallpaperPending = false;
      }
    }
  }

  // Adapter that provides pager views
  public final class PhotoPagerAdapter
      extends FragmentStatePagerAdapter
  {

    public PhotoPagerAdapter(FragmentManager fragmentManager)
    {
      super(fragmentManager);
    }

    /**
     * Keyed by page position and holding weak references, so the map never keeps a fragment alive.
     * destroyItem clears the reference but leaves the key, so a lookup can return a reference
     * whose get() is null.
     */
    Map<Integer, WeakReference<Fragment>> fragmentReferences = new HashMap<Integer, WeakReference<Fragment>>();

    @Override
    public final int getCount()
    {
      // The page count comes only from the files array; getItem indexes titles and captions with
      // the same position, so those arrays must be at least as long.
      return getResources().getStringArray(R.array.Photogallery_1606192421_c210f9bded_photo_files).length;
    }

    @Override
    public final Fragment getItem(int position)
    {
      Fragment fragment = null;
      final Resources res = getResources();
      if (res != null)
      {
        final String[] files = res.getStringArray(R.array.Photogallery_1606192421_c210f9bded_photo_files);
        final String[] titles = res.getStringArray(R.array.Photogallery_1606192421_c210f9bded_photo_titles);
        final String[] captions = res.getStringArray(R.array.Photogallery_1606192421_c210f9bded_photo_captions);
        if (files != null && titles != null && captions != null)
        {
          // The asset path uses the same folder prefix as getPhotoPath. The current captionState
          // is passed so a newly created page starts with the visibility already chosen.
          fragment = PhotoViewerFragment
              .newInstance("Photogallery_1606192421_c210f9bded/gallery_3/" + files[position], titles[position],
                  captions[position], captionState, imageLoader);
        }
      }

      return fragment;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position)
    {
      // The base adapter returns the fragment it already holds for this position when there is
      // one, and otherwise calls getItem to create it.
      PhotoViewerFragment fragment = (PhotoViewerFragment) super.instantiateItem(container, position);
      if (fragment != null)
      {
        // Drop the reference to any earlier fragment at this position
        WeakReference<Fragment> ref = fragmentReferences.get(position);
        if (ref != null)
        {
          Fragment oldFragment = ref.get();
          if (oldFragment != null)
          {
            ref.clear();
          }
        }

        // Records the latest fragment for the position, replacing any earlier reference.
        ref = new WeakReference<Fragment>(fragment);
        fragmentReferences.put(position, ref);
      }

      return fragment;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object)
    {
      super.destroyItem(container, position, object);

      WeakReference<Fragment> ref = fragmentReferences.get(position);
      if (ref != null)
      {
        // Clearing here makes the caption toggle skip pages the adapter has torn down.
        ref.clear();
      }
    }
  }

  // Adapt fragments as pages change to change captions
  boolean captionState = captionsEnabled;
  /**
   * Assigned in onCreate before the adapter exists, so every getItem call passes a non-null
   * loader.
   */
  private ImageLoader imageLoader = null;

  // onCreate
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // Set title
    setToolbarTitle(R.string.Photogallery_1606192421_c210f9bded_activity_title);

    // Retrieve saved state, if it's available
    if (savedInstanceState != null)
    {
      // The key must match the one written in onSaveInstanceState; a missing key means captions
      // are shown.
      captionState = savedInstanceState.getBoolean("CaptionState", true);
    }

    // Get ImageLoader instance
    imageLoader = ImageLoader.getInstance(this);

    // Set up wallpaper event broadcast receiver
    IntentFilter wallpaperIntent = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    // Must stay paired with the unregisterReceiver call in onDestroy.
    registerReceiver(wallpaperReceiver, wallpaperIntent);

    // Set up the view pager
    pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
    viewPager = findViewById(R.id.pager);
    // Converts 16 dp to pixels for the gap between pages; for example, at a display density of 2.0
    // this gives 32 px.
    int intPageMargin = (int) TypedValue
        .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
    viewPager.setPageMargin(intPageMargin);
    viewPager.setAdapter(pagerAdapter);
    // This activity is the listener, so swipes reach onPageScrolled and onPageSelected.
    viewPager.setOnPageChangeListener(this);

    // Check intent for index parameter to scroll to
    if (useIntentIndex)
    {
      int index = -1;
      Bundle extras = getIntent().getExtras();
      if (extras != null)
      {
        // A caller can open a specific photo; for example, index_position 3 jumps without
        // animation to the fourth page. -1, whether sent or defaulted, keeps the first page.
        index = extras.getInt("index_position", -1);
      }

      if (index != -1)
      {
        viewPager.setCurrentItem(index, false);
      }
    }

    // Load ads
    LinearLayout bannerContainer = findViewById(R.id.contentAdLayout);
    // Loads the banner into the content layout; onDelayedAdLoad repeats the same call.
    AdLoader.loadAd(this, bannerContainer, AdConfig.AdPlacement.CONTENT);
  }

  // Options Menu
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.photo_viewer_options_menu, menu);

    if (menu != null)
    {
      // The captions and wallpaper items come from the inflated menu resource and are removed when
      // their features are off.
      if (!captionsEnabled)
      {
        menu.removeItem(R.id.captions);
      }

      if (!(wallpaperEnabled))
      {
        menu.removeItem(R.id.set_as_wallpaper);
      }

    }

    // The share item is added in code rather than inflated; its id R.id.share is what
    // onOptionsItemSelected switches on.
    if (shareEnabled)
    {
      MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
      if (shareItem != null)
      {
        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (shareItem != null)
        {
          shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
          shareItem.setIcon(R.drawable.ic_share_black_24dp);
        }
      }
    }

    return super.onCreateOptionsMenu(menu);
  }

  // Context menu
  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
  {
    super.onCreateContextMenu(menu, v, menuInfo);

    // Set menu items
    menu.setHeaderTitle(R.string.photo_context_menu_title);
    // Context items are told apart only by group id: 1 is wallpaper and 3 is share. Every item id
    // is 0, which is why onContextItemSelected switches on getGroupId.
    if (wallpaperEnabled)
    {
      menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
    }

    if (shareEnabled)
    {
      menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }

  }

  // Intercept context menu selections
  @Override
  public boolean onContextItemSelected(MenuItem menuItem)
  {
    int index = viewPager.getCurrentItem();
    if (index != -1)
    {
      switch (menuItem.getGroupId())
      {
        case 1:
        {
          if (wallpaperEnabled)
          {
            checkStoragePermission();
          }
          return true;
        }
        // No item is added in group 2, so this case only consumes the event.
        case 2:
        {
          return true;
        }
        case 3:
        {
          if (shareEnabled)
          {
            // Create intent and launch it
            Intent intent = createShareChooser(index);
            // createShareChooser returns null when sharing is off or the copy fails; in that case
            // nothing is launched.
            if (intent != null)
            {
              startActivity(intent);
            }
          }
          return true;
        }
      }
    }

    // Groups other than 1, 2 and 3 go to the base class.
    return super.onContextItemSelected(menuItem);
  }

  // Pause/Resume activity, e.g., as when screen rotates
  @Override
  public void onPause()
  {
    super.onPause();
  }

  @Override
  public void onResume()
  {
    super.onResume();
  }

  // Start
  @Override
  public void onStart()
  {
    super.onStart();
  }

  // Stop
  @Override
  public void onStop()
  {
    super.onStop();
  }

  // Save state changes
  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    if (outState != null)
    {
      // Written under the same key that onCreate and onRestoreInstanceState read.
      outState.putBoolean("CaptionState", captionState);
    }
  }

  // Retrieving saved state
  protected void onRestoreInstanceState(Bundle savedInstanceState)
  {
    if (savedInstanceState != null)
    {
      // Read again here, with the same default of true as in onCreate, before the base class
      // restores view state.
      captionState = savedInstanceState.getBoolean("CaptionState", true);
    }
    super.onRestoreInstanceState(savedInstanceState);
  }

  // Destroy a context
  public void onDestroy()
  {
    super.onDestroy();
    // Undoes the registration made in onCreate.
    unregisterReceiver(wallpaperReceiver);
  }

  // Options item selection
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId())
    {
      case R.id.set_as_wallpaper:
      {
        checkStoragePermission();
        return true;
      }
      case R.id.share:
      {
        // Create intent and launch it
        Intent chooser = createShareChooser(viewPager.getCurrentItem());
        if (chooser != null)
        {
          startActivity(chooser);
        }
        return true;
      }
      case R.id.captions:
      {
        // Toggle caption state
        captionState = !captionState;

        // Show/hide current view caption
        int currentIndex = viewPager.getCurrentItem();
        setFragmentCaptions(currentIndex, captionState, true);

        // Traverse and set states for all unselected items
        for (int index = 0; index < pagerAdapter.getCount(); index++)
        {
          PhotoViewerFragment f = null;
          WeakReference<Fragment> ref = pagerAdapter.fragmentReferences.get(index);
          if (ref != null)
          {
            f = (PhotoViewerFragment) ref.get();
          }

          if (index != currentIndex && f != null)
          {
            f.setCaptionVisibility(captionState, false);
          }
        }

        return true;
      }
      default:
      {
        return super.onOptionsItemSelected(item);
      }
    }
  }

  // Request runtime permissions
  private int permissionRequestCode;

  private void checkStoragePermission()
  {
    // Request code 2 is matched by case 2 in onRequestPermissionsResult; the direct request below
    // passes the same literal.
    permissionRequestCode = 2;

    // Check for permission to write to external storage
    if (ContextCompat.checkSelfPermission(this,
        Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
        PackageManager.PERMISSION_GRANTED)
    {
      // Permission was denied before
      if (ActivityCompat.shouldShowRequestPermissionRationale(this,
          Manifest.permission.WRITE_EXTERNAL_STORAGE))
      {
        // Explain to the user why we need this permission
        showPermissionRationale(getString(R.string.file_save_permission_request),
            new DialogInterface.OnClickListener()
            {
              @Override
              public final void onClick(DialogInterface dialogInterface,
                  int which)
              {
                // Prompt the user once explanation has been shown
                if (which == DialogInterface.BUTTON_POSITIVE)
                {
                  ActivityCompat.requestPermissions(Photogallery_1606192421_c210f9bded_Content.this,
                      new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                      permissionRequestCode);
                }
              }
            });
      }
      // All other cases -- without prompting, just request the permission
      else
      {
        ActivityCompat.requestPermissions(this,
            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
            2 /* Permission code */);
      }
    }
    // Permission already granted
    else
    {
      // Set the current photo as wallpaper
      setAsWallpaper(viewPager.getCurrentItem());
    }
  }

  // Request permission results callback
  @Override
  public void onRequestPermissionsResult(int requestCode,
      String[] permissions,
      int[] grantResults)
  {
    switch (requestCode)
    {
      case 2:
      {
        // If request is cancelled, result arrays are empty
        if (grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
          // Set the current photo as wallpaper
          setAsWallpaper(viewPager.getCurrentItem());
        }
      }
      // Ends case 2 so a handled result does not fall through to the base class.
      break;
      default:
      {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      }
    }
  }

  // Helper method to display a settings rationale dialog box
  private void showPermissionRationale(String message, DialogInterface.OnClickListener onClickListener)
  {
    // OK and Cancel share one listener; the caller decides from the button value what to do.
    AlertDialog alertDialog = new AlertDialog.Builder(this)
        .setMessage(message)
        .setPositiveButton(android.R.string.ok, onClickListener)
        .setNegativeButton(android.R.string.cancel, onClickListener)
        .create();
    alertDialog.show();
  }

  // UI mode
  protected boolean getHandleCustomWindowColor()
  {
    return false;
  }

  // Back
  @Override
  public void onBackPressed()
  {
    super.onBackPressed();
  }

  // Layout
  @Override
  protected void setContentView()
  {
    setContentView(R.layout.photo_main);
  }

  // Activity title
  protected String getActivityTitleForAnalytics()
  {
    return getString(R.string.Photogallery_1606192421_c210f9bded_activity_title);
  }

  // Copy asset to file
  private static void copyAssetToFile(AssetFileDescriptor assetFile, File file)
      throws IOException
  {
    InputStream fin = null;
    OutputStream fout = null;
    try {
      // Streams the asset in 8 KB chunks until read returns -1. Any IOException is printed and
      // rethrown, so the caller's catch sees the failure.
      final byte[] buffer = new byte[8192];
      int read;
      fin = new BufferedInputStream(assetFile.createInputStream());
      fout = new BufferedOutputStream(new FileOutputStream(file));
      while (true) {
        read = fin.read(buffer);
        if (read == -1) {
          break;
        }
        fout.write(buffer, 0, read);
      }
      fin.close();
      fout.close();
    }
    catch (IOException ex)
    {
      ex.printStackTrace();
      throw ex;

    }
    finally
    {
      // Closes whichever streams were opened, so the input is closed even when opening the output
      // failed.
      try
      {
        if (fin != null)
        {
          fin.close();
        }

        if (fout != null)
        {
          fout.close();
        }
      }
      catch (IOException ex)
      {
        ex.printStackTrace();
        throw ex;
      }
    }
  }

  // Prepare sharing intent for any external handler
  private Intent createShareIntent(int index)
  {
    if (!shareEnabled)
    {
      return null;
    }

    Intent shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.setType("image/*");

    // getPhotoPath yields an empty string for an index with no photo, in which case the method
    // returns null.
    String assetPath = getPhotoPath(index);
    if (assetPath != "")
    {
      // Get extension from path
      String ext = assetPath.substring(assetPath.lastIndexOf("."));
      String newFileName = System.currentTimeMillis() + ext;

      // Create a new file in files directory
      File file = new File(getFilesDir(), newFileName);
      try
      {
        // Copy the asset into the file
        try (InputStream in = getAssets().open(assetPath))
        {
          byte[] buf = new byte[1024];
          int len;
          try (FileOutputStream regularFileOutputStream = new FileOutputStream(file))
          {
            // Copies in 1 KB reads until the stream reports no more bytes.
            while ((len = in.read(buf, 0, 1024)) > 0)
            {
              regularFileOutputStream.write(buf, 0, len);
            }
          }
        }

        // Share the file through a FileProvider URI with read permission
        Uri contentUri = FileProvider
            .getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
        // The receiving app gets read access to this one content URI only, through the granted
        // flag.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
      }
      catch (Exception ex)
      {
        // Any failure during copy or URI creation yields null, and callers skip startActivity.
        shareIntent = null;
      }
    }
    else
    {
      shareIntent = null;
    }

    return shareIntent;
  }

  // Create share chooser
  private Intent createShareChooser(int index)
  {
    if (!shareEnabled)
    {
      return null;
    }

    Intent intent = createShareIntent(index);
    if (intent != null)
    {
      // Wraps the send intent in a chooser so the user picks the target app.
      return Intent.createChooser(intent,
          getString(R.string.share_using));
    }
    return null;
  }

  // Get asset path for file
  private String getPhotoPath(int index)
  {
    // Returns the asset path for a valid index with a non-empty file name and an empty string
    // otherwise; for example, index 5 with three files gives an empty string.
    final String[] files = getResources().getStringArray(R.array.Photogallery_1606192421_c210f9bded_photo_files);
    int filesLen = files.length;

    String path = "";
    if (index >= 0 && index < filesLen && !"".equals(files[index]))
    {
      path = "Photogallery_1606192421_c210f9bded/gallery_3/" + files[index];
    }

    return path;
  }

  // Copy out file, but with unique name, and return its file Uri
  private Uri copyAssetToPictures(int index, boolean isWallpaper)
  {
    String assetPath = getPhotoPath(index);
    Uri copiedUri = null;
    File copiedFile = null;
    String fileNamePrefix = "";
    String fileNameExt = "";
    if (assetPath != "")
    {
      // The relative asset path is parsed as a URI only to get its last segment, the bare file
      // name.
      Uri assetUri = Uri.parse(assetPath);
      if (assetUri != null)
      {
        // Get extension from path
        String baseName = assetUri.getLastPathSegment();
        fileNameExt = baseName.substring(baseName.lastIndexOf("."));

        // Wallpaper copies are named with the prefix "wallpaper" plus the original extension, for
        // example wallpaper.jpg.
        if (isWallpaper)
        {
          if (baseName == null || "".equals(baseName))
          {
            fileNamePrefix = "wallpaper";
            fileNameExt = ".jpg";
          }
          else
          {
            fileNamePrefix = "wallpaper";
            fileNameExt = baseName.substring(baseName.lastIndexOf("."));
          }
        }
        else
        {
          if (baseName == null || "".equals(baseName))
          {
            fileNamePrefix = "image";
            fileNameExt = ".jpg";
          }
          else
          {
            fileNamePrefix = baseName;
          }
        }

        // Get path
        File picturesDirectory = null;
        // From API 8 the public Pictures directory API is used; older releases build the same
        // Pictures path by hand under external storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
        {
          picturesDirectory = new File(Environment
              .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
              File.separator + "BTS Songs and Wallpaper");
        }
        else
        {
          picturesDirectory = new File(
              Environment.getExternalStorageDirectory() +
                  File.separator + "Pictures" + File.separator + "BTS Songs and Wallpaper");
        }

        // Create directory
        if (!picturesDirectory.exists())
        {
          // The folder is created on first use so uniqueFilePath can probe names inside it.
          picturesDirectory.mkdirs();
        }

        // Scan for available file name
        String directoryName = picturesDirectory.getAbsolutePath();
        if (directoryName != null)
        {
          directoryName = uniqueFilePath(directoryName, fileNamePrefix, fileNameExt);
        }

        // Convert path to file
        if (directoryName != null)
        {
          copiedUri = Uri.parse(directoryName);
          if (copiedUri != null)
          {
            copiedFile = new File(copiedUri.getPath());
          }
        }

        // Copy file
        if (copiedFile != null)
        {
          try
          {
            AssetFileDescriptor assetDescriptor =
                getResources().getAssets().openFd(assetPath);
            // After the copy, a media-scanner broadcast for the new file makes it visible to
            // gallery apps.
            copyAssetToFile(assetDescriptor, copiedFile);

            // Notify media scanner
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                copiedUri));
          }
          catch (IOException ex)
          {
            ex.printStackTrace();
          }
        }
      }
    }

    return copiedUri;
  }

  // getMediaUri
  private static Uri getMediaUri(Context context, File file)
  {
    // Looks the file up in MediaStore by its DATA path and builds a content URI from the row's
    // _ID; for example, id 42 gives EXTERNAL_CONTENT_URI/42. Otherwise it inserts a new row when
    // the file exists, and returns null when neither applies.
    String filePath = file.getAbsolutePath();

    //check whether file path exist in media store
    String[] projection = {MediaStore.Images.Media._ID};
    Cursor cursor = context.getContentResolver()
        .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
            MediaStore.Images.Media.DATA + "=? ",
            new String[]{filePath}, null);

    // Set mediaURI as null is not in media store
    Uri mediaURI = null;

    // If a row is returned,
    // its file Path can be converted to Media URI
    if (cursor != null && cursor.moveToFirst())
    {
      // URI of any existing file
      int idx =
          cursor.getColumnIndex(MediaStore.Images.Media._ID);
      int id = cursor.getInt(idx);
      String strId = String.valueOf(id);
      Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
      mediaURI = Uri.withAppendedPath(baseUri, strId);

    } else if (file.exists())
    {
      // Register new file, if not exist in media store
      ContentValues values = new ContentValues();
      values.put(MediaStore.Images.Media.DATA, filePath);
      mediaURI = context.getContentResolver().insert
          (MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }
    // The cursor is closed on every path once the URI has been built.
    if (cursor != null)
    {
      cursor.close();
    }

    return mediaURI;
  }

  // uniqueFilePath
  private static String uniqueFilePath(String path, String name, String extension)
  {
    int counter = 0;
    String fileName = null;
    do {
      if (counter == 0) {
        fileName = name + extension;
      } else {
        fileName = name + counter + extension;
      }
      counter++;
    } while (new File(path, fileName).exists());
    return "file://" + path + File.separator + fileName;
  }

  // Set wallpaper based on index
  private void setAsWallpaper(int index)
  {
    // Streams the asset straight to WallpaperManager only below API 9, and only when
    // WallpaperHelper does not prefer the chooser; every other case goes through setAsImage.
    if (!(wallpaperEnabled))
    {
      return;
    }

    // Below API 9, set the wallpaper directly
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD &&
        !WallpaperHelper.prefersSetAsChooser())
    {
      String assetPath = getPhotoPath(index);
      if (assetPath != "")
      {

        try
        {
          // Set pending state and open input stream for source image
          wallpaperPending = true;
          // wallpaperPending is raised before setStream, so the broadcast that setStream triggers
          // finds it set.
          try (InputStream inStream = getResources().getAssets().open(assetPath))
          {
            WallpaperManager manager = WallpaperManager.getInstance(this);

            // Set wallpaper
            manager.setStream(inStream);
          }

          // Log
          getActivityTitleForAnalytics();
        }
        catch (IOException ex)
        {
          // Reset pending state on exception and notify user
          wallpaperPending = false;
          Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
              .show();
        }
      }
    }
    else
    {
      setAsImage(index);
    }
  }

  // Offer the photo to other apps through a "set as" chooser
  private void setAsImage(int index)
  {
    if (!(wallpaperEnabled))
    {
      return;
    }

    String assetPath = getPhotoPath(index);
    if (assetPath != "")
    {
      // Try getting content URI
      Uri mediaUri = null;

      // Copy the asset out and look up its media URI
      Uri sourceUri = copyAssetToPictures(index, wallpaperEnabled);
      mediaUri = getMediaUri(this, new File(sourceUri.getPath()));

      if (mediaUri != null)
      {
        // Intent
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        intent.setDataAndType(mediaUri, "image/*");
        intent.putExtra("mimeType", "image/*");

        // Grant expected permissions
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
            Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        // Create chooser
        Intent intentChooser = Intent.createChooser(intent,
            getString(R.string.set_as_chooser_title));
        // The chooser is started as a new task.
        intentChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Log
        getActivityTitleForAnalytics();

        // Show chooser
        try
        {
          startActivity(intentChooser);
        }
        catch (ActivityNotFoundException ex)
        {
          // Use the wallpaper picker if available, otherwise set the wallpaper directly
          if (WallpaperHelper.hasWallpaperFallback())
          {
            WallpaperHelper.openWallpaperFallback(this);
          }
          else
          {
            try
            {
              if (assetPath != "")
              {
                try
                {
                  // Set pending state and open input stream for source image
                  wallpaperPending = true;
                  try (InputStream inStream = getResources().getAssets().open(assetPath))
                  {
                    WallpaperManager manager = WallpaperManager.getInstance(this);

                    // Set wallpaper
                    manager.setStream(inStream);
                  }

                  // Log
                  getActivityTitleForAnalytics();
                }
                catch (IOException ioex)
                {
                  // Reset pending state on exception and notify user
                  wallpaperPending = false;
                  Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
                      .show();
                }
              }
            }
            catch (NullPointerException npex)
            {

            }
          }
        }
      }
    }
  }

  // Page change callbacks, used to keep fragment captions in sync
  @Override
  public final void onPageScrollStateChanged(int state)
  {

  }

  // Page scrolled
  @Override
  public final void onPageScrolled(int position, float positionOffset, int offsetPixels)
  {
    // While a swipe is in progress, both visible pages, position and position + 1, get the current
    // caption state. setFragmentCaptions ignores position + 1 past the last page.
    setFragmentCaptions(position, captionState, false);
    setFragmentCaptions(position + 1, captionState, false);
  }

  // Page selected
  @Override
  public final void onPageSelected(int position)
  {
    viewPager.pendingSelection = null;
    // Applies the caption state without animation to the page that has just settled.
    setFragmentCaptions(position, captionState, false);
  }

  // Show or hide the caption of the fragment at the given page
  private void setFragmentCaptions(int index, boolean state, boolean animate)
  {
    // Within boundaries?
    if (index >= 0 && index < pagerAdapter.getCount())
    {
      // instantiateItem serves as a lookup here: it returns the existing fragment for the index,
      // or creates one, and refreshes fragmentReferences either way.
      PhotoViewerFragment f = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, index);
      if (f != null)
      {
        f.setCaptionVisibility(state, animate);
      }
    }
  }

  // Activity type for analytics
  protected String getActivityTypeForAnalytics()
  {
    return "Photo";
  }

  // Use the pinned variants of the detail styles
  protected int getDetailOverridesResId()
  {
    // Swaps the two unpinned detail styles for their pinned versions; any other style id passes
    // through unchanged.
    int resId = super.getDetailOverridesResId();
    if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
    {
      resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
    }
    else if (resId == R.style.DetailOverrides_UnpinnedNoImage)
    {
      resId = R.style.DetailOverrides_PinnedNoImage;
    }
    return resId;
  }

  // Inherited for details/chromeless activities etc.
  protected boolean isDetailActivity()
  {
    return true;
  }

  // Must enable parent reachable behavior
  protected boolean isParentReachable()
  {
    // parentHelper is static, so every instance shares one helper.
    return parentHelper.isParentReachable(this, "material");
  }

  // Must enable toolbar
  protected boolean isToolbarEnabled()
  {
    return true;
  }

  // Up navigation helper
  private static AndromoActivity.ParentNavigationHelper parentHelper = new AndromoActivity.ParentNavigationHelper();

  public String[] getParentClassNamesArray()
  {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  // AdLoader delayed ad load
  public void onDelayedAdLoad()
  {
    super.onDelayedAdLoad();

    // Load ads
    LinearLayout bannerContainer = findViewById(R.id.contentAdLayout);
    // Repeats the banner load from onCreate when ads load late.
    AdLoader.loadAd(this, bannerContainer, AdConfig.AdPlacement.CONTENT);
  }

}
