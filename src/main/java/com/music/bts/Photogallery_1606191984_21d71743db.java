package com.music.bts;

import android.Manifest;
import android.app.WallpaperManager;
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Images;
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
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Photo gallery app activity containing index of photos and launching detail pages
 */
public class Photogallery_1606191984_21d71743db
        extends AndromoActivity
        implements PhotoClickListener
{
    // Feature switches
    private static boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
    /**
     * These flags are static so the static nested view holder can read them. Every instance of the
     * activity shares them.
     */
    private static boolean shareEnabled = true;

    // Parent activity checker, cached in a static field so it is only created once.
    private static AndromoActivity.ParentNavigationHelper parentChecker = new AndromoActivity.ParentNavigationHelper();

    int themeId = -1;

    // Layout type constants
    private static final int VERTICAL_LIST = 0;
    private static final int VERTICAL_GRID = 1;

    private int lastIndex = -1;

    // Wallpaper set pending
    private boolean wallpaperPending = false;

    // Wallpaper set broadcast receiver
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

    /**
     * The adapter used for the list and grid views in the current layout
     */
    GalleryAdapter adapter;

    /**
     * View for the grid of thumbnails
     */
    protected RecyclerView recyclerView;

    /**
     * Layout manager object the view is using
     */
    protected RecyclerView.LayoutManager layoutManager;

    /**
     * Thumbnail size
     */
    private int thumbnailSize = 0;

    /**
     * Span count for the grid
     */
    private int spanCount = 0;

    /**
     * Tracks the required layout type for the current form factor
     */
    private int layoutType = VERTICAL_GRID;

    /**
     * Our request code to use when asking for storage permission.
     */
    int storagePermissionRequestCode;

    /**
     * The last requested photo position saved so we can reference it after the permission request callback.
     */
    private int pendingPosition;

    public static final class GalleryAdapter
            extends RecyclerView.Adapter
    {
        // The current image loader instance
        private ImageLoader imageCache = null;

        /**
         * View holder class used for grid layouts
         */
        public static final class ThumbnailViewHolder
                extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener
        {
            // Thumbnail view
            ImageView thumbnail = null;

            // Click listener
            private PhotoClickListener clickListener;

            /**
             * Constructor for thumbnail view holder; the layout is expected to contain an ImageView with ID
             * R.id.thumbnail.
             */
            public ThumbnailViewHolder(View layoutRoot,
                                       int thumbnailSize,
                                       PhotoClickListener clickListener)
            {
                super(layoutRoot);

                // Handle clicks
                this.clickListener = clickListener;
                layoutRoot.setOnClickListener(this);

                // Handle context menu requests for wallpaper and social sharing
                if (wallpaperEnabled || shareEnabled)
                {
                    // The listener is attached only when at least one menu item would be added.
                    // With both features off, a long press shows no menu.
                    layoutRoot.setOnCreateContextMenuListener(this);
                }

                // Size the thumbnail view
                thumbnail = layoutRoot.findViewById(R.id.thumbnail);
                if (thumbnail != null)
                {
                    // These are LinearLayout params, so the thumbnail's parent in index_grid_entry
                    // has to be a LinearLayout. The view is forced to be square.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public void onClick(View view)
            {
                if (clickListener != null)
                {
                    // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the holder is
                    // detached or a layout is pending. The value is passed on unchanged.
                    int position = getAdapterPosition();
                    clickListener.openPhotoDetail(position);
                }
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
            {
                // Get the index that was clicked and add menu items based on supported capabilities.
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled)
                {
                    // The group id (1 for wallpaper, 3 for share) picks the case in
                    // onContextItemSelected. The item id carries the adapter position, which
                    // onContextItemSelected reads back as the photo index.
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled)
                {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }

        // Photo index string array id
        int photoIndexArrayId = R.array.Photogallery_1606191984_21d71743db_photo_index_files;

        // Resources instance
        Resources resources;

        /**
         * Copy of the name list
         */
        String[] photoNames;

        /**
         * Thumbnail size used by this instance
         */
        private int thumbnailSize;

        /**
         * Layout inflater for the given context
         */
        private final LayoutInflater inflater;

        /**
         * Click listener
         */
        private PhotoClickListener clickListener;

        /**
         * Creates a new adapter instance
         */
        public GalleryAdapter(Context context,
                              int thumbnailSize,
                              PhotoClickListener clickListener)
        {
            inflater = LayoutInflater.from(context);
            imageCache = ImageLoader.getInstance(context);

            // Cache the resources and the photo names array
            resources = context.getResources();
            // getItemCount returns the length of this array. An empty array gives an empty grid.
            photoNames = resources.getStringArray(photoIndexArrayId);
            this.thumbnailSize = thumbnailSize;
            this.clickListener = clickListener;
        }

        @Override
        public int getItemCount()
        {
            return photoNames.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            ThumbnailViewHolder viewHolder = (ThumbnailViewHolder) holder;
            if (viewHolder != null &&
                viewHolder.thumbnail != null)
            {
                // Thumbnails come from the photo_index_files array, but the full images
                // (getPhotoPath) come from photo_files. Both arrays are read with the same
                // position, so they must stay the same length and the same order.
                String url = "Photogallery_1606191984_21d71743db/gallery_1/" + photoNames[position];
                ImageLoadRequest imageLoadRequest =
                        new ImageLoadRequest(
                                viewHolder.thumbnail,
                                url);
                // The tag marks the view as waiting for this URL. It is cleared below when the
                // cache returns the drawable at once.
                viewHolder.thumbnail.setTag(url);

                BitmapDrawable drawable = imageCache.loadDrawable(url, imageLoadRequest);
                if (drawable != null)
                {
                    viewHolder.thumbnail.setImageDrawable(drawable);
                    viewHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
        {
            // attachToRoot is false because RecyclerView attaches the item view itself.
            View view = LayoutInflater.
                    from(viewGroup.getContext()).
                    inflate(R.layout.index_grid_entry, viewGroup, false);
            return new ThumbnailViewHolder(view, thumbnailSize, clickListener);
        }
    }

    /**
     * Copies an asset to the photo gallery directory and returns the file URI of the copy.
     * <p/>
     * If the asset path or the target path could not be resolved then null is returned.
     *
     * @param photoIndex           The index of the photo
     * @param impersonateWallpaper Whether the copy is named "wallpaper"
     *
     * @return Uri file Uri of photo in the gallery; null if there was an error.
     */
    private Uri saveAssetToGallery(int photoIndex,
                                   boolean impersonateWallpaper)
    {
        // Get the file path for this photo; if we don't have one then return null.
        String sourcePath = getPhotoPath(photoIndex);
        if (sourcePath == "")
        {
            return null;
        }

        // Get the target name for this photo. We normally use the same file name as the source.
        Uri target = Uri.parse(sourcePath);
        if (target == null)
        {
            return null;
        }
        String targetName = target.getLastPathSegment();
        // The extension keeps the dot and everything after the last one. For example, "photo.jpg"
        // gives ".jpg" and "a.b.png" gives ".png".
        String targetExtension = targetName.substring(targetName.lastIndexOf("."));

        // When saving for use as a wallpaper the copy is named "wallpaper"
        if (impersonateWallpaper)
        {
            if (targetName != null && !"".equals(targetName))
            {
                targetExtension = targetName.substring(targetName.lastIndexOf("."));
                // The copy becomes "wallpaper" plus the source extension, for example
                // wallpaper.jpg. If that file exists, uniqueFilePath turns the name into
                // wallpaper1.jpg.
                targetName = "wallpaper";
            }
            else
            {
                targetName = "wallpaper";
                targetExtension = ".jpg";
            }
        }
        else if (targetName == null || "".equals(targetName))
        {
            targetName = "image";
            targetExtension = ".jpg";
        }

        // Create our gallery directory if it doesn't already exist
        File rootDir;
        // Environment.getExternalStoragePublicDirectory exists only from API 8 (FROYO). Older
        // builds build the Pictures path by hand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
        {
            rootDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                               File.separator + "BTS Songs and Wallpaper");
        }
        else
        {
            rootDir = new File(Environment.getExternalStorageDirectory() +
                               File.separator + "Pictures" + File.separator + "BTS Songs and Wallpaper");
        }
        if (!rootDir.exists())
        {
            rootDir.mkdirs();
        }

        // Generate a unique file path name for the image file
        String targetFile = rootDir.getAbsolutePath();
        if (targetFile != null)
        {
            targetFile = uniqueFilePath(targetFile, targetName, targetExtension);
        }
        Uri targetFileUri = null;
        if (targetFile != null)
        {
            targetFileUri = Uri.parse(targetFile);
        }

        // Now copy the resource to the target file
        File targetFileFile = null;
        if (targetFileUri != null)
        {
            targetFileFile = new File(targetFileUri.getPath());
        }

        // Actually copy the asset
        if (targetFileFile != null)
        {
            try
            {
                copyAssetToFile(this.getResources().getAssets().openFd(sourcePath), targetFileFile);

                // Attempt to tell the media scanner to pick up the new photo
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetFileUri));
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        // The URI is returned even when the copy threw. Callers may get a path to a file that does
        // not exist.
        return targetFileUri;
    }

    /**
     * Finds the content URI in the provider for the given file object
     *
     * @return non-null if uri was found or inserted in to the media database otherwise null.
     */
    private static Uri findOrInsertMediaUri(Context context, File file)
    {
        // Locate the resource within the Media store for this file.  If it doesn't exist then insert a new
        // entry so we can use it with the ATTACH_DATA action.
        //
        // The query we use looks for an exact match of "file" against the _data column and uses no wild
        // cards.
        String filePath = file.getAbsolutePath();
        // The file path is passed as a selection argument and matched with "=", so characters in
        // the path are never treated as SQL or wildcards.
        Cursor mediaCursor =
                context.getContentResolver().query(
                        Images.Media.EXTERNAL_CONTENT_URI,
                        new String[] { Images.Media._ID },
                        Images.Media.DATA + "=? ",
                        new String[] { filePath },
                        null);
        Uri mediaUri = null;
        if (mediaCursor != null && mediaCursor.moveToFirst())
        {
            int columnIndex = mediaCursor.getColumnIndex(Images.Media._ID);
            // The first matching row is used. The resulting URI is the images content URI with the
            // row id appended.
            int rowId = mediaCursor.getInt(columnIndex);

            // Use the existing entry for our ATTACH_DATA intent
            mediaUri = Uri.withAppendedPath(Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(rowId));
        }
        else if (file.exists())
        {
            // Create a new entry
            ContentValues contentValues = new ContentValues();
            // A new row is inserted only for a file that exists. When insert fails, the null
            // result makes the caller stop.
            contentValues.put(Images.Media.DATA, filePath);
            mediaUri =
                    context.getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        }
        if (mediaCursor != null)
        {
            mediaCursor.close();
        }
        return mediaUri;
    }

    /**
     * Generates a unique file name for a file based on the passed in file name. The unique file name
     * is generated by appending a numeric index to the file name if the new file name conflicts with
     * an existing file name.
     *
     * @return the file path as a "file://" URI string
     */
    private static String uniqueFilePath(String rootDir, String preferredFileName, String fileExtension)
    {
        // Generate a unique file name for the param
        String targetFileName = preferredFileName + fileExtension;

        // We keep doing this until we find a unique file path.
        int appender = 0;
        File targetFile = new File(rootDir, targetFileName);
        while (targetFile.exists())
        {
            appender++;
            // The counter grows until a free name is found: image.jpg, then image1.jpg, then
            // image2.jpg. Existing files are never overwritten.
            targetFileName = preferredFileName + appender + fileExtension;
            targetFile = new File(rootDir, targetFileName);
        }

        // Return the file path as a URI at this point
        return "file://" + rootDir + File.separator + targetFileName;
    }

    /**
     * Copies an asset file to a destination file.
     */
    private static void copyAssetToFile(AssetFileDescriptor sourceAssetFd,
                                        File destinationFile)
            throws IOException
    {
        OutputStream outStream = null;
        InputStream inStream = null;
        try
        {
            // Reads go in chunks of up to 8192 bytes, and only the bytes actually read are
            // written. A 10000-byte asset is written as 8192 bytes and then 1808 bytes.
            byte[] buffer = new byte[8192];
            inStream = new BufferedInputStream(sourceAssetFd.createInputStream());
            outStream = new BufferedOutputStream(new FileOutputStream(destinationFile));
            int bytesRead = 0;
            while ((bytesRead = inStream.read(buffer)) != -1)
            {
                outStream.write(buffer, 0, bytesRead);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw e;
        }
        finally
        {
            try
            {
                if (inStream != null)
                {
                    inStream.close();
                }
                if (outStream != null)
                {
                    // Closing the buffered output stream also flushes its buffer. Without this,
                    // the last partial chunk would never reach the file.
                    outStream.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Formats a path to the requested photo.
     *
     * @return the asset path of the photo, or "" if it has no file name
     */
    private String getPhotoPath(int photoIndex)
    {
        // Build the path to the image file
        String [] photoNames = this.getResources().getStringArray(R.array.Photogallery_1606191984_21d71743db_photo_files);
        if (!"".equals(photoNames[photoIndex]))
        {
            return "Photogallery_1606191984_21d71743db/gallery_1/" + photoNames[photoIndex];
        }
        return "";
    }

    /**
     * Sets the desired wallpaper as the wallpaper by calling the platform API with the current stream
     * resource.
     */
    private void setAsWallpaper(int photoIndex)
    {
        if (wallpaperEnabled)
        {
            // Only builds below API 9 (GINGERBREAD) write the stream directly, and only if the
            // helper does not prefer the chooser. Every other case goes through the
            // ACTION_ATTACH_DATA chooser.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD &&
                !WallpaperHelper.prefersSetAsChooser())
            {
                // Get the asset path of the photo
                String path = getPhotoPath(photoIndex);
                if (path == "")
                {
                    return;
                }

                try
                {
                    // Set this flag so the wallpaper change receiver reports success.
                    wallpaperPending = true;

                    // Next load the image from the path into the stream
                    try (InputStream st = this.getResources().getAssets().open(path))
                    {
                        // Now set this stream as the current wallpaper
                        WallpaperManager.getInstance(this).setStream(st);
                    }

                    // Title lookup for analytics; the result is not used
                    getActivityTitleForAnalytics();
                }
                catch (IOException e)
                {
                    wallpaperPending = false;

                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                showSetAsChooser(photoIndex);
            }
        }
    }

    /**
     * Shows the system set-as chooser for the given photo.
     */
    private void showSetAsChooser(int photoIndex)
    {
        if (wallpaperEnabled)
        {
            // Get the asset path of the photo
            String path = getPhotoPath(photoIndex);
            if (path == "")
            {
                return;
            }

            // Ensure the assets have been copied to the photo gallery
            Uri targetUri = saveAssetToGallery(photoIndex, wallpaperEnabled);
            File file = new File(targetUri.getPath());
            // ACTION_ATTACH_DATA receivers get a media store content URI rather than the file
            // path.
            targetUri = findOrInsertMediaUri(this, file);
            if (targetUri == null)
            {
                // Something went wrong, the user may have not given us permission to write data
                // to the user storage.
                return;
            }

            // Construct a new intent to launch the Set-As dialog using the URI of the photo
            Intent viewImageIntent = new Intent(Intent.ACTION_ATTACH_DATA);
            viewImageIntent.setDataAndType(targetUri, "image/*");
            viewImageIntent.putExtra("mimeType", "image/*");
            // These flags let the chosen app open the content URI even without its own storage
            // permission.
            viewImageIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                     Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            // Wrap the image view intent with a chooser for it
            Intent launchIntent = Intent.createChooser(viewImageIntent,
                                                       getString(R.string.set_as_chooser_title));
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Title lookup for analytics; the result is not used
            getActivityTitleForAnalytics();
            try
            {
                startActivity(launchIntent);
            }
            catch (android.content.ActivityNotFoundException e)
            {
                // No activity handles the chooser; use the fallback handler if there is one,
                // otherwise set the wallpaper directly.
                if (WallpaperHelper.hasWallpaperFallback())
                {
                    WallpaperHelper.openWallpaperFallback(this);
                    return;
                }
                try
                {
                    if (path != "")
                    {
                        try
                        {
                            // Set this flag so the wallpaper change receiver reports success.
                            wallpaperPending = true;

                            // Next load the image from the path into the stream
                            try (InputStream st = this.getResources().getAssets().open(path))
                            {
                                // Now set this stream as the current wallpaper
                                WallpaperManager.getInstance(this).setStream(st);
                            }

                            // Title lookup for analytics; the result is not used
                            getActivityTitleForAnalytics();
                        }
                        catch (IOException e1)
                        {
                            wallpaperPending = false;
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                catch (NullPointerException e1)
                {
                    return;
                }
            }
        }
    }

    /**
     * Callback when an item is clicked inside the widget.  This is basically the callback that lets us
     * know the user intends to move to deeper content.
     *
     * @param position
     */
    @Override
    public final void openPhotoDetail(int position)
    {
        Intent detailIntent = null;
        try
        {
            // The detail activity is looked up by name. If it cannot be found, the click does
            // nothing.
            Class contentClazz = Class.forName("com.music.bts.Photogallery_1606191984_21d71743db_Content");
            detailIntent = new Intent(this, contentClazz);
        }
        catch (ClassNotFoundException e)
        {
            // Should this happen, just exit as the app is corrupted.
            return;
        }
        // CLEAR_TOP reuses an existing detail activity instead of stacking a new one. The detail
        // page reads the clicked position from "index_position".
        detailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        detailIntent.putExtra("index_position", position);
        ActivityLauncher.launch(this, detailIntent);
    }

    /**
     * @return non-null String containing the display title of the activity
     */
    @Override
    protected String getActivityTitleForAnalytics()
    {
        return this.getString(R.string.Photogallery_1606191984_21d71743db_activity_title);
    }

    /**
     * @return the command set type for this activity
     */
    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Photo Index";
    }

    /**
     * @return false; this activity does not handle setting a custom window color
     */
    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    /**
     * @return an array of strings containing the parent class names
     */
    @Override
    public String[] getParentClassNamesArray()
    {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * @return false; this is not a detail activity
     */
    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

    /**
     * @return true if the parent activity is reachable/enabled
     */
    @Override
    protected boolean isParentReachable()
    {
        return parentChecker.isParentReachable(this, "material");
    }

    /**
     * @return true if the toolbar is enabled or not
     */
    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    /**
     * Called when the user taps the back button.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Called when a context menu item is clicked; handles required behaviors so we don't have to
     * make tiny individual context menu implementation classes
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // Determine what was selected based on the item select and
        // the group bits.
        int photoIndex = item.getItemId();
        // An item id of NO_POSITION comes from a holder that had no adapter position. It is not a
        // photo, so the superclass handles it.
        if (photoIndex == RecyclerView.NO_POSITION)
        {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId())
        {
            case 1: // WALLPAPER_MENU_GROUP:
            {
                if (wallpaperEnabled)
                {
                    // Writing the wallpaper copy needs the storage permission; request it first if needed.
                    storagePermissionRequestCode = 2;
                    pendingPosition = photoIndex;
                    if (android.support.v4.content.ContextCompat.checkSelfPermission(
                            this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED)
                    {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(
                                this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                        {
                            // Show an explanation to the user *asynchronously* -- don't
                            // block this thread waiting for the user's response! After the
                            // user sees the explanation, try again to request the permission.

                            // Construct and show the dialog
                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dlg, int which)
                                {
                                    // Only the positive button requests the permission. The
                                    // negative button leaves the wallpaper unset, and
                                    // pendingPosition is simply overwritten on the next selection.
                                    switch (which)
                                    {
                                        case DialogInterface.BUTTON_POSITIVE:
                                        {
                                            // Launch request
                                            ActivityCompat.requestPermissions(
                                                    Photogallery_1606191984_21d71743db.this,
                                                    new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                                    storagePermissionRequestCode);
                                            break;
                                        }
                                        case DialogInterface.BUTTON_NEGATIVE:
                                        {
                                            // Do nothing
                                            break;
                                        }
                                    }
                                }
                            };
                            android.support.v7.app.AlertDialog.Builder alertDialogBuilder =
                                    new android.support.v7.app.AlertDialog.Builder(this);
                            alertDialogBuilder
                                    .setMessage(getString(R.string.file_save_permission_request))
                                    .setPositiveButton(android.R.string.ok, dialogClickListener)
                                    .setNegativeButton(android.R.string.cancel, dialogClickListener)
                                    .create()
                                    .show();
                        }
                        else
                        {
                            // No explanation needed, we can request the permission.
                            ActivityCompat.requestPermissions(
                                    this,
                                    new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                    2);
                        }
                    }
                    else
                    {
                        setAsWallpaper(photoIndex);
                    }
                }
                break;
            }
            // This group adds no menu items, but the selection is still reported as handled.
            case 2:
            {
                break;
            }
            case 3: // SHARE_MENU_GROUP:
            {
                if (shareEnabled)
                {
                    // Construct an ACTION_SEND intent for the share.
                    Intent shareTarget = null;
                    if (shareEnabled)
                    {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        // The MIME type is always image/jpeg, whatever the file's extension is.
                        shareIntent.setType("image/jpeg");

                        // Get the asset path of the photo
                        String path = getPhotoPath(photoIndex);
                        if (path != "")
                        {
                            // Share the asset through the app's file asset content provider.
                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.music.bts.provider.FileAssetProvider/" + path));
                            shareTarget = Intent.createChooser(shareIntent, this.getString(R.string.share_using));
                        }

                        // If we have a share target at this point launch it
                        if (shareTarget != null)
                        {
                            startActivity(shareTarget);
                        }
                    }
                }
                break;
            }
            default:
            {
                return super.onContextItemSelected(item);
            }
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstance)
    {
        super.onCreate(savedInstance);

        // Create our broadcast receiver which is used to report when the wallpaper has been set. After that
        // is done we can pop up a toast telling the user we changed their wallpaper.
        IntentFilter pendingIntentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // The receiver is registered here and unregistered in onDestroy, and the two calls must
        // stay paired. Unregistering a receiver that was never registered throws
        // IllegalArgumentException.
        this.registerReceiver(wallpaperReceiver, pendingIntentFilter);

        // themeId is -1 only until the first resolve for this instance.
        if (themeId == -1)
        {
            themeId = ThemeResolver.resolveThemeId(this);
        }
        this.setToolbarTitle(R.string.Photogallery_1606191984_21d71743db_activity_title);

        // Initialize the recycler view
        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null)
        {
            // Calculate a thumbnail size based on the display size.
            Display display = ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Worked example for a 1000x700 display: min(333, 233) = 233, so the first thumbnail
            // size is 233. The display width and height need to be at least 3 pixels, otherwise
            // the size is 0 and the division below throws ArithmeticException.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);

            // Get the span count based on the grid size and the screen width
            spanCount = display.getWidth() / thumbnailSize;
            if (spanCount < ((double)display.getWidth()) / ((double)thumbnailSize))
            {
                spanCount += 1;
            }

            // We need to scale the thumbnail size so we get the "correct" span
            thumbnailSize = display.getWidth() / spanCount;

            // We don't expect the dimensions of the recycler view to alter
            recyclerView.setHasFixedSize(true);

            // Depending on the layout type set the layout manger appropriately
            switch (layoutType)
            {
                // Any unknown layout type falls back to the vertical list. layoutType starts as
                // VERTICAL_GRID and is not changed in this class.
                default:
                case VERTICAL_LIST:
                {
                    // We are using the default vertical linear layout manager
                    layoutManager = new LinearLayoutManager(this);
                    break;
                }
                case VERTICAL_GRID:
                {
                    // Grid with the computed span count
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                }
            }
            recyclerView.setLayoutManager(layoutManager);

            // Set the adapter on the recycler view
            adapter = new GalleryAdapter(this, thumbnailSize, this);
            // The spacing decoration is added only for the grid layout.
            if (layoutType == VERTICAL_GRID)
            {
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(adapter);
        }

        // Attempt to load the ad if provided
        LinearLayout adLayout = this.findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout);
    }

    /**
     * Initialize the contents of the Activity's options menu.
     *
     * @param menu The Options Menu to inflate.
     * @return the result of the superclass implementation.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Called for a delayed ad load; reloads the ad into the content layout.
     */
    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();

        // Load the ad into the content layout
        LinearLayout adLayout = this.findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Unregister the wallpaper change receiver we had set up
        this.unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    /**
     * Callback invoked when the user responds an app-level permission request.  At this time we
     * look for our storage request code and set the pending wallpaper if the permission was granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[],
                                           int[] grantResults)
    {
        switch (requestCode)
        {
            default:
            {
                // Call the superclass handler for the super class to handle the request result.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
            case 2:
            {
                // grantResults is empty when the request is interrupted, so the length is checked
                // before reading the first entry.
                if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // Set as wallpaper
                    setAsWallpaper(pendingPosition);
                }
                break;
            }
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


    /**
     * Sets the content view for the activity to the main layout.
     */
    @Override
    protected void setContentView()
    {
        this.setContentView(R.layout.photo_index_main);
    }


    /**
     * Broadcast receiver class for wallpaper change broadcasts
     */
    final class WallpaperChangeReceiver
            extends BroadcastReceiver
    {
        @Override
        public final void onReceive(Context context, Intent state)
        {
            // Wallpaper changes made outside this activity's own setStream calls leave the flag
            // false, so no toast is shown for them.
            if (wallpaperPending)
            {
                // The wallpaper we set has been applied; tell the user.
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}
