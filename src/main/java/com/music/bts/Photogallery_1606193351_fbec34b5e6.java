/*
 * Shows a scrollable grid of image thumbnails from the app's asset folder, and lets the user open
 * a photo, set it as wallpaper or share it. PhotoAdapter reads a string array of file names and
 * loads each thumbnail through ImageLoader, while its view holders report taps to openPhotoDetail
 * and build a long-press menu whose item id is the adapter position. Choosing wallpaper first
 * ensures WRITE_EXTERNAL_STORAGE is granted, storing the chosen position in pendingItemId so the
 * permission callback can resume. applyWallpaper then either copies the asset to public storage,
 * registers it in MediaStore and offers it to a "set as" chooser, or streams the asset straight
 * into WallpaperManager. The wallpaperPending flag links those direct calls to
 * WallpaperChangeReceiver, which shows a success toast when the system reports the change.
 */
package com.music.bts;

import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Implements PhotoClickListener so that the adapter's view holders can call back into this
 * activity with the tapped position.
 */
public class Photogallery_1606193351_fbec34b5e6 extends AndromoActivity implements PhotoClickListener
{
    // flags to control the availability of photo context menu actions
    private static boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
    /**
     * Both flags are static so the static nested PhotoViewHolder can read them when it decides
     * whether to attach a context menu listener and which entries to add.
     */
    private static boolean shareEnabled = true;

    /**
     * A single helper is shared by every instance of this activity; isParentReachable delegates to
     * it.
     */
    private static AndromoActivity.ParentNavigationHelper navHelper = new AndromoActivity.ParentNavigationHelper();
    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult to tell this request
     * apart from ones the superclass handles.
     */
    private static final int REQUEST_PERMISSIONS_WALLPAPER_CONTEXT_ITEM = 2;
    protected RecyclerView recyclerView;
    PhotoAdapter adapter;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * -1 means no theme has been resolved yet; onCreate resolves it only in that case.
     */
    int themeId = -1;
    private int lastIndex = -1;
    /**
     * Set to true just before a direct WallpaperManager call, and cleared either when that call
     * fails or by the receiver after it shows the success toast, so the toast appears only for
     * changes this screen started.
     */
    private boolean wallpaperPending = false;
    /**
     * An inner (non-static) receiver so it can read and clear wallpaperPending; it is registered
     * in onCreate and unregistered in onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

    // thumbnail grid dimensions
    private int thumbnailSize = 0;
    /**
     * Computed in onCreate from the display size; it becomes the column count of the grid layout
     * manager.
     */
    private int spanCount = 0;

    // layout type
    private int layoutType = 1;

    // context menu selection waiting for a permission request
    private int pendingItemId;
    /**
     * Both pending fields are set before the permission check: the rationale dialog listener reads
     * pendingRequestCode, and onRequestPermissionsResult reads pendingItemId to carry on with the
     * same photo.
     */
    int pendingRequestCode;

    /**
     * Saves the image file from the application's assets folder to external storage
     * given the index position.
     * @param index The zero-based index position of the image in the gallery.
     * @param forWallpaper Specifies whether the image is saved for setting wallpaper or not.
     * @return The Uri of the saved image file or null if no file path could be determined.
     */
    private Uri saveImageToGallery(int index, boolean forWallpaper)
    {
        Uri imageUri = null; // Uri of the asset image
        File outFile = null; // File object of the saved image file

        // getPhotoPath returns an empty string for an empty array entry, and in that case the
        // method falls through to return null.
        String imagePath = getPhotoPath(index); // path to photo asset
        if (imagePath != "")
        {
            Resources res = getResources();

            // The relative asset path is parsed only so that its last path segment can be used as
            // the file name.
            imageUri = Uri.parse(imagePath); // for images from the assets folder

            if (imageUri != null)
            {
                String origFileName = imageUri.getLastPathSegment();
                // The extension keeps its dot, so "photo.png" gives ".png"; the name must contain
                // a dot for this substring to be valid.
                String fileExtension = origFileName.substring(origFileName.lastIndexOf("."));
                String saveFileName = "";
                // For wallpaper saves the base name is "wallpaper" plus the original extension, so
                // "photo.png" becomes wallpaper.png, and uniqueFilePath turns later saves into
                // wallpaper1.png, wallpaper2.png and so on.
                if (forWallpaper)
                {
                    // sets the name of the saved image file to 'wallpaper' for
                    // the photos saved for setting device wallpaper.
                    if (origFileName == null || "".equals(origFileName))
                    {
                        saveFileName = "wallpaper";
                        fileExtension = ".jpg";
                    }
                    else
                    {
                        fileExtension = origFileName.substring(origFileName.lastIndexOf("."));
                        saveFileName = "wallpaper";
                    }
                }
                else
                {
                    if (origFileName == null || "".equals(origFileName))
                    {
                        saveFileName = "image";
                        fileExtension = ".jpg";
                    }
                    else
                    {
                        saveFileName = origFileName;
                    }
                }

                // determine the target folder on external storage
                File saveDir;
                // The public Pictures directory call exists from API 8; older platforms build the
                // same Pictures subfolder path from the storage root by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                {
                    saveDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "BTS Songs and Wallpaper");
                }
                else
                {
                    saveDir = new File(Environment.getExternalStorageDirectory() + File.separator +
                            "Pictures" + File.separator + "BTS Songs and Wallpaper");
                }

                // On the first save this creates the app folder and any missing parents.
                if (!saveDir.exists())
                {
                    saveDir.mkdirs();
                }

                String filePath = saveDir.getAbsolutePath();
                // unique file path for the saved image
                String saveImageFileName = null;
                // Uri of the saved file which will be sent to the default image app
                Uri sendImageUri = null;

                // find an available file name for the image
                if (filePath != null)
                {
                    saveImageFileName = uniqueFilePath(filePath, saveFileName, fileExtension);
                }

                if (saveImageFileName != null)
                {
                    // create a new File object using the generated unique file name
                    sendImageUri = Uri.parse(saveImageFileName);
                    if (sendImageUri != null)
                    {
                        // getPath drops the file scheme and leaves the absolute path, which
                        // becomes the copy target.
                        outFile = new File(sendImageUri.getPath());
                    }
                }

                if (outFile != null)
                {
                    // save image to external storage
                    try
                    {
                        // openFd works only for assets that are stored uncompressed and throws an
                        // IOException otherwise. After a successful copy, the media-scan broadcast
                        // lets gallery apps index the new file.
                        copyAssetToFile(res.getAssets().openFd(imagePath), outFile);

                        // notify the media scanner that the file has been saved
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, sendImageUri));
                    }
                    catch (IOException e)
                    {
                        // A failed copy is only logged; the generated Uri is still returned below.
                        e.printStackTrace();
                    }
                }

                // Returned whenever a target name was generated, whether or not the copy
                // succeeded.
                return sendImageUri;
            }
        }

        return null;
    }

    /**
     * Returns a MediaStore content Uri for the file: it reuses the row whose DATA column equals
     * the absolute path if there is one, inserts a new row if the file exists, and otherwise
     * returns null. The chooser needs a content Uri so that the read-grant flags can apply.
     */
    private static Uri insertMediaUri(Context context, File file)
    {
        final String path = file.getAbsolutePath();
        final ContentResolver resolver = context.getContentResolver();
        final Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                new String[]{path}, null);

        // Only the first matching row is used, and the cursor is closed before returning.
        if (cursor != null && cursor.moveToFirst())
        {
            final int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
        }
        if (cursor != null)
        {
            cursor.close();
        }
        // A row is inserted only for a file that is actually on disk, so a failed copy yields null
        // here.
        if (file.exists())
        {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, path);
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        else
        {
            return null;
        }
    }

    // unique file name generation
    private static String uniqueFilePath(String parentPath, String fileName, String fileExtension)
    {
        // Example: if wallpaper.jpg exists, the loop tries wallpaper1.jpg, then wallpaper2.jpg,
        // and stops at the first name that is free.
        File file = new File(parentPath, fileName + fileExtension);
        int i = 0;
        while (file.exists())
        {
            i++;
            file = new File(parentPath, fileName + i + fileExtension);
        }
        // The suffix is added only when i > 0, so the result matches the file name found by the
        // loop.
        return "file://" + parentPath + File.separator + fileName + ((i > 0) ? String.valueOf(i) : "") + fileExtension;
    }

    // file copy operation
    private static void copyAssetToFile(AssetFileDescriptor afd, File file) throws IOException
    {
        InputStream is = null;
        OutputStream os = null;
        try
        {
            is = new BufferedInputStream(afd.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(file));
            // Copies in 8 KB chunks until read returns -1 at end of stream.
            byte[] buffer = new byte[8192];
            int length;
            while ((length = is.read(buffer)) != -1)
            {
                os.write(buffer, 0, length);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            // Logs the error and rethrows it so that saveImageToGallery's catch sees the failure.
            throw e;
        }
        finally
        {
            // Closing the buffered output stream also flushes its last partial buffer to the file,
            // so closing here is what completes the copy.
            try
            {
                if (is != null)
                {
                    is.close();
                }
                if (os != null)
                {
                    os.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
                throw e;
            }
        }
    }

    // obtains the photo path given the photo index
    private String getPhotoPath(int index)
    {
        Resources res = getResources();
        // The array is read again on every call; index must be within its bounds. Adapter
        // positions index a different array (photo_index_files), so the two arrays must line up
        // entry for entry.
        String[] photoEntryFiles = res.getStringArray(R.array.Photogallery_1606193351_fbec34b5e6_photo_files);
        if (!"".equals(photoEntryFiles[index]))
        {
            return "Photogallery_1606193351_fbec34b5e6" + "/" + "gallery_7" + "/" + photoEntryFiles[index];
        }
        else
        {
            return "";
        }
    }

    // applies the context item selection as the wallpaper,
    // either through a chooser or directly through the wallpaper manager
    private void applyWallpaper(int itemId)
    {
        // Returns early when wallpaper is disabled, so neither the chooser path nor the direct
        // path runs.
        if (!wallpaperEnabled)
        {
            return;
        }

        String path;

        // On API 9 and later, or whenever the helper prefers the chooser, the chooser path is
        // used; the direct stream is used only on older platforms without that preference.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.prefersSetAsChooser())
        {
            setWallpaperWithChooser(itemId);
        }
        else
        {
            path = getPhotoPath(itemId);
            if (path != "")
            {
                try
                {
                    // Set before setStream so that the change broadcast, which can arrive soon
                    // after, finds the flag already true.
                    wallpaperPending = true;
                    // try-with-resources closes the asset stream after WallpaperManager has read
                    // it.
                    try (InputStream inputStream = getResources().getAssets().open(path))
                    {
                        WallpaperManager.getInstance(this).setStream(inputStream);
                    }

                    getActivityTitleForAnalytics();
                }
                catch (IOException e)
                {
                    // Reset on failure so that a later unrelated wallpaper change does not show a
                    // success toast.
                    wallpaperPending = false;
                    android.widget.Toast.makeText(this, R.string.failed_to_set_wallpaper, android.widget.Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Saves a copy of the photo, registers it in MediaStore, and sends an ACTION_ATTACH_DATA
     * chooser so that another app can apply it. If no app can handle the chooser, it falls back to
     * a helper screen or to setting the wallpaper directly.
     */
    @SuppressWarnings("deprecation")
    private void setWallpaperWithChooser(int index)
    {
        if (!wallpaperEnabled)
        {
            return;
        }

        // gets the path to the image for the specified index
        String photoPath = getPhotoPath(index);
        String path = null;

        if (photoPath != "")
        {
            // save the file to external storage and send its Uri to the default image app
            // in order to set the current photo as wallpaper
            Uri photoUri = saveImageToGallery(index, wallpaperEnabled);
            // Converts the saved file Uri back into a File so that insertMediaUri can look it up
            // or add it by absolute path.
            Uri mediaImageUri = insertMediaUri(Photogallery_1606193351_fbec34b5e6.this, new File(photoUri.getPath()));

            if (mediaImageUri != null)
            {
                // ACTION_ATTACH_DATA asks the chosen app to use the image somewhere, such as for
                // wallpaper; the data is the MediaStore content Uri.
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.setDataAndType(mediaImageUri, "image/*");
                intent.putExtra("mimeType", "image/*");
                // These grant flags let the receiving app open the content Uri without holding its
                // own storage permission.
                intent.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION | android.content.Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                // NEW_TASK starts the chooser in its own task.
                chooserIntent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);

                getActivityTitleForAnalytics();

                try
                {
                    startActivity(chooserIntent);
                }
                catch (android.content.ActivityNotFoundException e)
                {
                    // Reached only when no activity can handle the chooser intent.
                    if (WallpaperHelper.hasWallpaperFallback())
                    {
                        WallpaperHelper.openWallpaperFallback(this);
                    }
                    else
                    {
                        // no app handles the chooser; set the wallpaper directly
                        try
                        {
                            path = getPhotoPath(index);
                            if (path != "")
                            {
                                try
                                {
                                    // The same direct sequence as in applyWallpaper: set the
                                    // pending flag, stream the asset into WallpaperManager, and
                                    // clear the flag with a toast on failure.
                                    wallpaperPending = true;
                                    try (InputStream inputStream = getResources().getAssets().open(path))
                                    {
                                        WallpaperManager.getInstance(this).setStream(inputStream);
                                    }

                                    getActivityTitleForAnalytics();
                                }
                                catch (IOException ioe)
                                {
                                    wallpaperPending = false;
                                    android.widget.Toast.makeText(this, R.string.failed_to_set_wallpaper, android.widget.Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        catch (NullPointerException npe)
                        {
                            // no-op
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads the detail activity by class name and passes the tapped position as "index_position".
     * CLEAR_TOP brings an existing instance in the back stack to the front instead of stacking
     * another one. If the class cannot be found, the tap does nothing.
     */
    @Override
    public final void openPhotoDetail(int index)
    {
        try
        {
            Class clazz = Class.forName("com.music.bts.Photogallery_1606193351_fbec34b5e6_Content");
            Intent intent = new Intent(this, clazz);
            intent.addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", index);
            ActivityLauncher.launch(this, intent);
        }
        catch (ClassNotFoundException e)
        {
        }
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        // The activity title string, which is also used as the toolbar title in onCreate.
        return getString(R.string.Photogallery_1606193351_fbec34b5e6_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    /**
     * The parent activities are listed in a resource array rather than in code.
     */
    @Override
    public String[] getParentClassNamesArray()
    {
        // returns the parent class names defined in the resources of the application
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

    @Override
    protected boolean isParentReachable()
    {
        // Delegates to the shared helper, passing this activity and the "material" key.
        return navHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();
        // NO_POSITION is what getAdapterPosition returns when the holder had no position as the
        // menu was built, so there is no photo to act on.
        if (itemId == RecyclerView.NO_POSITION) return super.onContextItemSelected(item);

        // The group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is share.
        switch (item.getGroupId())
        {
            // set as wallpaper
            case 1:
                if (wallpaperEnabled)
                {
                    // Stored before the permission check so that every route (already granted,
                    // rationale dialog, or direct request) ends at applyWallpaper with the same
                    // position.
                    pendingRequestCode = REQUEST_PERMISSIONS_WALLPAPER_CONTEXT_ITEM;
                    pendingItemId = itemId;
                    // check whether the permission is granted
                    if (android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED)
                    {
                        // if the storage permission is not granted, check whether to show a rationale for why it is needed.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
                        {
                            // One listener serves both buttons; only the positive button sends the
                            // request again, and cancel simply closes the dialog.
                            DialogInterface.OnClickListener listener;

                            String message = getString(R.string.file_save_permission_request);
                            // once the user taps the positive button in this rationale alert dialog,
                            // the permission request is sent again.
                            listener = new DialogInterface.OnClickListener()
                            {
                                @Override
                                public final void onClick(DialogInterface dialog, int which)
                                {
                                    if (which == DialogInterface.BUTTON_POSITIVE)
                                    {
                                        ActivityCompat.requestPermissions(
                                                Photogallery_1606193351_fbec34b5e6.this,
                                                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingRequestCode);
                                    }
                                }
                            };

                            new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
                        }
                        else
                        {
                            // no rationale needs to be shown for this, directly send the permission request.
                            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    REQUEST_PERMISSIONS_WALLPAPER_CONTEXT_ITEM);
                        }
                    }
                    else
                    {
                        // permission has already been granted
                        applyWallpaper(pendingItemId);
                    }
                }
                // The selection counts as handled even when wallpaper is disabled and nothing
                // happens.
                return true;
            case 2:
                return true;
            // share
            case 3:
                if (shareEnabled)
                {
                    Intent shareIntent = null;
                    if (shareEnabled)
                    {
                        String path = null;
                        shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                        // Declared as JPEG whatever the asset's real extension is.
                        shareIntent.setType("image/jpeg");
                        path = getPhotoPath(itemId);
                        if (path != "")
                        {
                            // The stream Uri is the provider's authority followed by the asset
                            // path, so the provider serves the file straight from assets without
                            // copying it.
                            shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("content://com.music.bts.provider.FileAssetProvider/".concat(String.valueOf(path))));
                            shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                        }
                        else
                        {
                            // An empty array entry leaves no intent, so nothing is started.
                            shareIntent = null;
                        }
                    }
                    if (shareIntent != null) startActivity(shareIntent);
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // register wallpaper change broadcast receiver
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered before any wallpaper action can run, so the broadcast from a direct set is
        // not missed.
        registerReceiver(wallpaperReceiver, filter);

        // Resolves the theme only if no theme id has been set yet.
        if (themeId == -1) themeId = ThemeResolver.resolveThemeId(this);

        // set toolbar title
        setToolbarTitle(R.string.Photogallery_1606193351_fbec34b5e6_activity_title);

        recyclerView = findViewById(R.id.recycler);

        if (recyclerView != null)
        {
            // obtain the display size
            Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

            // calculates the minimum number of columns that will result in a thumbnail
            // that fits in the viewing area.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            // These two lines compute the column count as the ceiling of width / thumbnailSize.
            // Example: for a 1000x1600 display the starting size is min(333, 533) = 333; 1000/333
            // = 3, and 3 < 3.003, so the grid gets 4 columns and the final thumbnail size is
            // 1000/4 = 250. For 1080x1920 the result is exactly 3 columns of 360.
            spanCount = display.getWidth() / thumbnailSize;
            if (spanCount < ((double) display.getWidth() / thumbnailSize)) spanCount++;
            // assume the calculated number of columns, calculate the final thumbnail size
            thumbnailSize = display.getWidth() / spanCount;

            // use this setting to improve performance if you know that changes
            // in content do not change the layout size of the RecyclerView
            recyclerView.setHasFixedSize(true);

            // choose the layout manager for the layout type
            switch (layoutType)
            {
                // layoutType is fixed at 1, so the grid branch is the one used; 0 and any other
                // value give a single-column list.
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);

            // specify an adapter
            adapter = new PhotoAdapter(this, thumbnailSize, this);

            // grid spacing
            if (layoutType == 1) recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));

            // The adapter is attached after the layout manager and the spacing decoration are in
            // place.
            recyclerView.setAdapter(adapter);
        }

        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        // The ad is loaded into this container here, and loaded again when onDelayedAdLoad runs.
        AdLoader.loadAd(this, adLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();

        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // unregister wallpaper change receiver
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    // permission handling for saving the wallpaper image, which needs WRITE_EXTERNAL_STORAGE.
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantedResults)
    {
        if (requestCode == REQUEST_PERMISSIONS_WALLPAPER_CONTEXT_ITEM)
        {
            // An empty results array, as when the request is interrupted, is treated as a denial.
            if (grantedResults.length > 0 && grantedResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                // the requested permission is now granted, continue the process
                applyWallpaper(pendingItemId);
            }
            else
            {
                // permission refused, no-op
                return;
            }
        }
        else
        {
            super.onRequestPermissionsResult(requestCode, permissions, grantedResults);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    protected void setContentView()
    {
        // The layout should provide the recycler and contentAdLayout views; onCreate skips the
        // grid setup when the recycler is absent.
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Produces one square thumbnail cell per entry of the photo_index_files array and passes the
     * click listener and size on to every holder.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter
    {
        private ImageLoader imageLoader = null;
        private int thumbnailSize;
        private PhotoClickListener listener;
        private final LayoutInflater inflater;
        int resourceArrayId = R.array.Photogallery_1606193351_fbec34b5e6_photo_index_files;
        String[] photoFiles;
        Resources resources;

        public PhotoAdapter(Context context, int thumbnailSize, PhotoClickListener listener)
        {
            // set the layout inflater
            inflater = LayoutInflater.from(context);
            // get the image loader
            imageLoader = ImageLoader.getInstance(context);
            resources = context.getResources();
            // The file list is read once in the constructor, so the item count stays fixed for the
            // adapter's lifetime.
            photoFiles = resources.getStringArray(resourceArrayId);
            this.thumbnailSize = thumbnailSize;
            this.listener = listener;
        }

        @Override
        public final int getItemCount()
        {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            // bind the holder data
            PhotoViewHolder photoHolder = (PhotoViewHolder) holder;
            // bind the data if the holder has a thumbnail view
            if (photoHolder != null && photoHolder.thumbnail != null)
            {
                // The path form must match getPhotoPath's, since a cell's position is later used
                // to look up the full photo.
                String assetPath = "Photogallery_1606193351_fbec34b5e6" + "/" + "gallery_7" + "/" + photoFiles[position];
                ImageLoadRequest loadRequest = new ImageLoadRequest(photoHolder.thumbnail, assetPath);
                photoHolder.thumbnail.setTag(assetPath); // tag the view with the asset path while the image loads
                BitmapDrawable drawable = imageLoader.loadDrawable(assetPath, loadRequest);
                if (drawable != null)
                {
                    // A drawable returned at once is shown immediately and the tag is cleared; a
                    // null result leaves the view tagged with the path.
                    photoHolder.thumbnail.setImageDrawable(drawable);
                    photoHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // attachToRoot is false because RecyclerView attaches the item view itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(v, thumbnailSize, listener);
        }

        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener
        {
            private PhotoClickListener listener;
            ImageView thumbnail = null;

            /**
             * Each holder keeps the listener and sizes its thumbnail once, when the view is
             * created.
             */
            public PhotoViewHolder(View itemView, int thumbnailSize, PhotoClickListener listener)
            {
                super(itemView);
                this.listener = listener;
                itemView.setOnClickListener(this);

                // The context menu listener is attached only when at least one action is enabled,
                // so an empty menu never appears.
                if (wallpaperEnabled || shareEnabled)
                    itemView.setOnCreateContextMenuListener(this);

                thumbnail = itemView.findViewById(R.id.thumbnail);

                if (thumbnail != null)
                {
                    // Makes the thumbnail square at the computed size; these params assume the
                    // thumbnail's parent in index_grid_entry is a LinearLayout.
                    android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
                    thumbnail.setLayoutParams(params);
                }
            }

            @Override
            public final void onClick(View v)
            {
                if (listener != null)
                {
                    // The position is read when the click happens, so it reflects the adapter's
                    // current order.
                    int pos = getAdapterPosition();
                    listener.openPhotoDetail(pos);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu contextMenu, View v, ContextMenu.ContextMenuInfo contextMenuInfo)
            {
                // The adapter position becomes the menu item id, and onContextItemSelected reads
                // it back to know which photo was pressed.
                int itemId = getAdapterPosition();
                contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
                // the group ID is used later to be able to distinguish among the selected items
                if (wallpaperEnabled)
                    contextMenu.add(1, itemId, 0, R.string.photo_context_menu_wallpaper);
                if (shareEnabled)
                    contextMenu.add(3, itemId, 0, R.string.photo_context_menu_share);
            }
        }
    }

    /**
     * Handles the system's wallpaper-changed broadcast for this activity.
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver
    {
        private WallpaperChangeReceiver()
        {
            super();
        }

        @Override
        public final void onReceive(Context context, Intent intent)
        {
            // The broadcast is sent for any wallpaper change, so the toast is shown only when this
            // screen set the pending flag.
            if (wallpaperPending)
            {
                android.widget.Toast.makeText(context, R.string.wallpaper_set_successfully, android.widget.Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}
