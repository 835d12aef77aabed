/*
 * Shows a grid of photo thumbnails read from bundled assets and lets the user open a photo, set it
 * as wallpaper, or share it. onCreate sizes the grid from the display and builds a PhotoAdapter.
 * Its view holders send taps to openPhotoDetail and fill the context menu with the action as the
 * group id and the adapter position as the item id. onContextItemSelected reads those back, and
 * the wallpaper action may first ask for storage permission, keeping the position in
 * selectedPosition so onRequestPermissionsResult can resume with setAsWallpaper. A wallpaper is
 * either streamed from the asset to WallpaperManager or copied into public Pictures, registered
 * with MediaStore and handed to a "set as" chooser. wallpaperPending links those paths to
 * WallpaperChangeReceiver, which shows a toast only for changes started here.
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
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
 * Acts as its own PhotoClickListener, so the adapter's view holders call back into
 * openPhotoDetail.
 */
public class Photogallery_1606192421_c210f9bded extends AndromoActivity implements PhotoClickListener {

    /**
     * Read once when the class loads, and static so the static nested PhotoViewHolder can check
     * it; it gates the wallpaper menu entry, the wallpaper action and both wallpaper methods.
     */
    private static boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
    /**
     * True and never reassigned here; it gates the share menu entry and the share action.
     */
    private static boolean shareEnabled = true;

    /**
     * One helper shared by all instances and used only by isParentReachable.
     */
    private static AndromoActivity.ParentNavigationHelper navHelper = new AndromoActivity.ParentNavigationHelper();

    protected RecyclerView recyclerView;
    PhotoAdapter adapter;
    protected RecyclerView.LayoutManager layoutManager;

    /**
     * -1 means not yet resolved; onCreate resolves it only while it still holds -1.
     */
    int themeId = -1;

    private int lastSelectedIndex = -1;

    //Context Menu Wallpaper
    int permissionRequestCode;
    /**
     * Adapter position picked from the context menu, kept so onRequestPermissionsResult can finish
     * the wallpaper action after the permission dialog returns.
     */
    private int selectedPosition;
    /**
     * Raised just before a wallpaper is written and lowered on failure or by
     * WallpaperChangeReceiver, so the success toast appears only for changes started from this
     * screen.
     */
    private boolean wallpaperPending = false;
    /**
     * Final so the same instance is registered in onCreate and unregistered in onDestroy.
     */
    private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperChangeReceiver();

    /**
     * Square thumbnail edge in pixels and grid column count, both worked out in onCreate from the
     * display size.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    /**
     * 1 selects a grid with spacing decoration; 0 or any other value selects a vertical list.
     * Nothing shown reassigns it.
     */
    private int layoutType = 1;

    /**
     * Copy the asset at the specified index to public external storage.
     */
    private Uri copyAssetToPictures(int index, boolean isWallpaper) {

        //Get the asset path of the photo.
        String srcUrl = getPhotoPath(index);
        // For a blank photo_files entry src stays null, so no file is made and null is returned.
        Uri src = null;
        if (srcUrl != "") {
            src = Uri.parse(srcUrl);
        }

        //Construct the new file's path.
        File dest = null;
        String filePath = null;
        Uri filePathUri = null;
        if (src != null) {

            // Determine the filename and extension specified by this resource ID.
            String filename = src.getLastPathSegment();
            String extension = filename.substring(filename.lastIndexOf("."));
            // Wallpaper copies take the base name "wallpaper" and keep the asset's extension, so
            // sunset.png is saved as wallpaper.png, or wallpaper1.png if that name is taken; other
            // copies keep the asset's own name.
            if (isWallpaper) {
                if ((filename == null) || ("".equals(filename))) {
                    extension = ".jpg";
                    filename = "wallpaper";
                } else {
                    extension = filename.substring(filename.lastIndexOf("."));
                    filename = "wallpaper";
                }
            } else {
                if ((filename == null) || ("".equals(filename))) {
                    extension = ".jpg";
                    filename = "image";
                }
            }

            // Locate the public Pictures directory, and create it if necessary.
            File path = null;
            // FROYO and later use the system public Pictures directory; older releases build a
            // Pictures path by hand under the external storage root.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                path = new File(Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                        File.separator + "BTS Songs and Wallpaper");
            } else {
                path = new File(Environment.getExternalStorageDirectory() +
                        File.separator + "Pictures" + File.separator + "BTS Songs and Wallpaper");
            }

            if (!path.exists()) {
                path.mkdirs();
            }

            filePath = path.getAbsolutePath();

            // Create a new uniquely-named file with the given name in that directory.
            if (filePath != null) {
                filePath = uniqueFileName(filePath, filename, extension);
            }

            if (filePath != null) {
                filePathUri = Uri.parse(filePath);
                if (filePathUri != null) {
                    dest = new File(filePathUri.getPath());
                }
            }
        }

        //Copy the asset into the new file.
        if (dest != null) {

            try {
                // Copy the bits from the asset into the new file.
                AssetFileDescriptor afd = getResources().getAssets().openFd(srcUrl);
                copyStream(afd, dest);

                //Indicate to the system that a new file exists.
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, filePathUri);
                sendBroadcast(mediaScanIntent);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return filePathUri;
    }

    /**
     * Retrieves the URI for an image file based upon the local path.
     */
    private static Uri getMediaUri(Context context, File path) {
        String filePath = path.getAbsolutePath();
        Uri uri = null;

        // Looks the file up in MediaStore by its DATA column; a match yields EXTERNAL_CONTENT_URI
        // with the row's _ID appended.
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);

        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        } else if (path.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filePath);
            uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        // The cursor is closed on both branches before returning.
        if (cursor != null) {
            cursor.close();
        }

        return uri;
    }

    /**
     * Attempts to save a file with the given name in the given directory. If that file name already
     * exists, a number is appended and a new, uniquely numbered filename is returned.
     * <p/>
     * The name and extension should be passed in as two separate strings, so that the uniquifying
     * number can be appended between them.
     */
    private static String uniqueFileName(String directoryPath, String filename, String extension) {

        // The simplest first guess is to use an unmodified filename.
        String candidateFilename = filename + extension;
        File candidateFile = new File(directoryPath, candidateFilename);

        // In case that's not unique, start numbering new files until we find a unique one.
        int index = 0;
        // Numbers start at 1 and go right after the base name: with wallpaper.jpg and
        // wallpaper1.jpg present, the result is wallpaper2.jpg.
        while (candidateFile.exists()) {

            index += 1;
            candidateFilename = filename + index + extension;
            candidateFile = new File(directoryPath, candidateFilename);
        }

        return "file://" + directoryPath + File.separator + candidateFilename;
    }

    /**
     * Copies the contents of an asset into the given file.
     */
    private static void copyStream(AssetFileDescriptor assetFileDescriptor, File rawOutputFile) throws IOException {

        // Copies in 8 KB chunks until read returns -1 at end of stream.
        final byte[] buffer = new byte[8192];

        InputStream input = null;
        OutputStream output = null;

        int numRead;
        try {
            input = new BufferedInputStream(assetFileDescriptor.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(rawOutputFile));

            while (((numRead = input.read(buffer)) != -1)) {

                output.write(buffer, 0, numRead);
            }
        } catch (IOException e) {

            // Printed and rethrown, so copyAssetToPictures skips its media scan broadcast.
            e.printStackTrace();
            throw e;

        } finally {
            // Both streams are closed whether or not the copy succeeded, and a close failure is
            // rethrown as well.
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Builds the asset-relative path of the full-size photo at position from the photo_files
     * array, for example entry a.jpg gives Photogallery_1606192421_c210f9bded/gallery_3/a.jpg. A
     * blank entry yields the empty string, which callers treat as no photo. The array is read
     * fresh on each call, and a position outside it throws ArrayIndexOutOfBoundsException.
     */
    private String getPhotoPath(int position) {

        String ret = "";
        String[] photoFiles = getResources().getStringArray(R.array.Photogallery_1606192421_c210f9bded_photo_files);
        if (!"".equals(photoFiles[position])) {

            ret = "Photogallery_1606192421_c210f9bded" + "/" + "gallery_3" + "/" + photoFiles[position];
        }

        return ret;
    }

    /**
     * Application has been granted storage permissions. Set the selected photo as the wallpaper.
     */
    private void setAsWallpaper(int selectedPos) {
        if (wallpaperEnabled) {
            // On API 9 and above, this always takes the "set as" chooser route. The direct
            // WallpaperManager path below runs only on older releases where prefersSetAsChooser() is
            // false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.prefersSetAsChooser()) {
                setAsImage(selectedPos);
                return;
            }

            String image = getPhotoPath(selectedPos);
            if (image != "") {

                try {
                    // Set the selected picture from Photo Index to be the new
                    // wallpaper.
                    wallpaperPending = true;

                    // The flag is raised before setStream so WallpaperChangeReceiver shows the
                    // success toast when the change arrives; try-with-resources closes the asset
                    // stream either way.
                    try (InputStream wallpaperStream = getResources().getAssets()
                            .open(image)) {
                        WallpaperManager.getInstance(this).setStream(wallpaperStream);
                    }
                    getActivityTitleForAnalytics();
                } catch (IOException e) {

                    // On failure the flag is lowered so a later, unrelated wallpaper change shows
                    // no toast.
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper,
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Copies the photo into shared storage, finds or creates its MediaStore content URI and offers
     * it to other apps through an ACTION_ATTACH_DATA chooser, the system "set as" route. The
     * isWallpaper argument is wallpaperEnabled, which is true inside the guard, so the copy is
     * named "wallpaper". A null content URI ends the action with no message.
     */
    private void setAsImage(int selectedPos) {

        if (wallpaperEnabled) {

            String image = getPhotoPath(selectedPos);
            if (image != "") {
                Uri imageUrl = copyAssetToPictures(selectedPos, wallpaperEnabled);
                Uri scheme = getMediaUri(this, new File(imageUrl.getPath()));
                if (scheme != null) {
                    // Create the system intent for setting the image.
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    // The mimeType extra and the read and write grant flags let the chosen app
                    // open the content URI.
                    intent.setDataAndType(scheme, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Intent openInChooser = Intent.createChooser(intent,
                            getString(R.string.set_as_chooser_title));
                    openInChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();

                    // If no activity can take the chooser, the helper's fallback runs when
                    // present; otherwise the asset is streamed straight to WallpaperManager, as in
                    // setAsWallpaper's direct path.
                    try {
                        startActivity(openInChooser);
                    } catch (ActivityNotFoundException e) {
                        //Fallback for devices that don't have a chooser that can handle this.
                        if (WallpaperHelper.hasWallpaperFallback()) {
                            WallpaperHelper.openWallpaperFallback(this);
                            return;
                        } else {
                            try {
                                if (image != "") {
                                    try {
                                        // Set the selected picture from Photo Index
                                        // to be the new
                                        // wallpaper.
                                        wallpaperPending = true;

                                        try (InputStream wallpaperStream = getResources().getAssets()
                                                .open(image)) {
                                            WallpaperManager.getInstance(this).setStream(wallpaperStream);
                                        }
                                        getActivityTitleForAnalytics();
                                    } catch (IOException e1) {

                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                                Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException npe) {
                                // Ignored; the wallpaper is simply not set.
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Inner rather than static so it can read and clear the activity's wallpaperPending flag. It
     * hears every wallpaper change but shows a toast only while a change started here is pending,
     * then clears the flag so later changes stay silent.
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Tell the user that the wallpaper has changed.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    @Override
    public final void openPhotoDetail(int position) {
        try {
            Class<?> clazz = Class.forName("com.music.bts.Photogallery_1606192421_c210f9bded_Content");
            Intent intent = new Intent(this, clazz);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);
            ActivityLauncher.launch(Photogallery_1606192421_c210f9bded.this, intent);
        } catch (ClassNotFoundException e) {
            // Failed to create the class if we get this. So no-op.
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Photogallery_1606192421_c210f9bded_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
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
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared navHelper with the fixed style key "material".
        return navHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // The context menu stores the adapter position as the item id and the action as the group
        // id. RecyclerView.NO_POSITION is what getAdapterPosition returns while the holder has no
        // position.
        int index = item.getItemId();

        if (index != RecyclerView.NO_POSITION) {

            int type = item.getGroupId();
            switch (type) {

                case 1: // Wallpaper
                    if (wallpaperEnabled) {
                        // The rationale dialog's listener reads permissionRequestCode and
                        // onRequestPermissionsResult reads selectedPosition, so both are stored
                        // before any request is made.
                        permissionRequestCode = 2;
                        selectedPosition = index;

                        // Write access is needed because setAsImage saves a copy into public
                        // Pictures; when it is already granted the action runs at once.
                        int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (permission != PackageManager.PERMISSION_GRANTED) {
                            // Permission is missing and must be requested.
                            boolean showRational = ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            // When a rationale should be shown, a dialog explains the request
                            // first; only OK sends it, while Cancel ends the action with no
                            // request.
                            if (showRational) {
                                String message = this.getString(R.string.file_save_permission_request);

                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            // Request this permission.
                                            ActivityCompat.requestPermissions(
                                                    Photogallery_1606192421_c210f9bded.this,
                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    permissionRequestCode);
                                        }
                                    }
                                };

                                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                builder.setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();

                            } else {
                                // Request this permission directly, the
                                // result
                                // will be received in onRequestPermissionsResult().
                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                            }
                        } else {
                            setAsWallpaper(selectedPosition);
                        }
                    }
                    break;
                // PhotoViewHolder never adds group 2; such an item is consumed with no action.
                case 2:
                    break;
                case 3: // Share
                    if (shareEnabled) {

                        Intent shareIntent = null;
                        if (shareEnabled) {
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/jpeg");
                            String image = getPhotoPath(index);
                            if (image != "") {

                                // The stream is a content URI made from the app's file asset
                                // provider authority plus the asset path, so sharing does not go
                                // through copyAssetToPictures.
                                shareIntent.putExtra(Intent.EXTRA_STREAM,
                                        Uri.parse("content://com.music.bts.provider.FileAssetProvider/"
                                                + image));
                                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                            } else {
                                // A blank photo entry leaves nothing to start.
                                shareIntent = null;
                            }
                        }
                        Intent openInChooser = shareIntent;

                        if (openInChooser != null) {
                            startActivity(openInChooser);
                        }
                    }

                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            // Every handled group reports the item as consumed, even when the permission dialog is
            // declined.
            return true;
        } else {

            // Items without a valid position go to the base class.
            return super.onContextItemSelected(item);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // We register a receiver to be notified when the wallpaper has changed and
        // display a toast.

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered before any wallpaper can be set from this screen, and paired with
        // unregisterReceiver in onDestroy.
        registerReceiver(wallpaperChangedReceiver, filter);
        if (themeId == -1) {
            themeId = ThemeResolver.resolveThemeId(this);
        }

        setToolbarTitle(R.string.Photogallery_1606192421_c210f9bded_activity_title);

        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {

            // Determine grid size
            Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Aims for about three cells across the shorter side. For 1080x1920: min(360, 640) =
            // 360, 1080 / 360 = 3 columns, no round-up, so cells are 360. For 1920x1080: min(640,
            // 360) = 360, 1920 / 360 = 5 but 5 < 5.33, so 6 columns of 1920 / 6 = 320.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / thumbnailSize;
            // Rounding the column count up and then dividing the width again makes the cells
            // shrink to fill the width exactly.
            if (columnCount < ((double) display.getWidth() / (double) thumbnailSize))
                columnCount++;
            thumbnailSize = display.getWidth() / columnCount;

            // this is a good optimization if all items in the list will have
            // the same size
            recyclerView.setHasFixedSize(true);

            // layoutType stays 1, so the grid branch is the one taken.
            switch (layoutType) {
                case 0: {
                    layoutManager = new LinearLayoutManager(this);
                    break;
                }
                case 1: {
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                }
                default: {
                    layoutManager = new LinearLayoutManager(this);
                    break;
                }
            }
            recyclerView.setLayoutManager(layoutManager);

            // specify an adapter
            adapter = new PhotoAdapter(this, thumbnailSize, this);
            // The spacing decoration is added only for the grid layout.
            if (layoutType == 1) {
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }

            recyclerView.setAdapter(adapter);

        }

        // Ads are loaded into contentAdLayout here and again from onDelayedAdLoad.
        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentAdLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentAdLayout);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregisters the receiver from onCreate, so no wallpaper toast can appear after this
        // point.
        unregisterReceiver(wallpaperChangedReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (requestCode == 2) {
            // Request code 2 is the WRITE_EXTERNAL_STORAGE request made for setting the wallpaper.
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                // An empty grantResults array, as Android sends when the request is interrupted,
                // or a denial ends the action with no message.
                setAsWallpaper(selectedPosition);
            }
        } else {
            // Other request codes belong to the base class.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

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
        // The layout supplies the recycler and contentAdLayout views that onCreate looks up;
        // without recycler the grid is not set up at all.
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Static, so all it depends on comes through the constructor: the context for resources and
     * the image loader, the square cell size and the click listener. It shows one cell per entry
     * of its thumbnail array.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {

        private final LayoutInflater inflater;
        private ImageLoader imageLoader = null;
        Resources resources;
        String[] photoFiles;
        /**
         * Position n here and position n in photo_files must name the same photo, because the grid
         * shows this array while the detail, wallpaper and share actions use that one.
         */
        int photoArrayId = R.array.Photogallery_1606192421_c210f9bded_photo_index_files;
        private int thumbSize;  // thumbnail target size in pixels (height, width)
        private PhotoClickListener clickListener;

        public PhotoAdapter(Context context, int thumbSize, PhotoClickListener clickListener) {
            this.inflater = LayoutInflater.from(context);
            this.imageLoader = ImageLoader.getInstance(context);

            resources = context.getResources();
            // Read once in the constructor, so the item count stays fixed for the adapter's life.
            photoFiles = resources.getStringArray(photoArrayId);

            this.thumbSize = thumbSize;
            this.clickListener = clickListener;
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PhotoViewHolder viewHolder = (PhotoViewHolder) holder;

            if ((viewHolder != null) && (viewHolder.thumbnail != null)) {
                // Thumbnails sit in the same asset folder as the full-size photos; this path is
                // both the loader key and the view's tag.
                String data = "Photogallery_1606192421_c210f9bded" + "/" + "gallery_3" + "/" + photoFiles[position];

                ImageLoadRequest request = new ImageLoadRequest(viewHolder.thumbnail, data);
                // The tag records which asset this reused view now expects; it is cleared below
                // only when a cached drawable is set directly.
                viewHolder.thumbnail.setTag(data);

                // Attempt to load the image from the cache.
                BitmapDrawable cachedBitmap = imageLoader.loadDrawable(data, request);
                // A null result means the image was not cached; the request passed in carries the
                // target view and path for loading it.
                if (cachedBitmap != null) {
                    // Image was cached, set it immediately.
                    viewHolder.thumbnail.setImageDrawable(cachedBitmap);

                    // Clear the tag now that the image is set.
                    viewHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each cell is inflated from index_grid_entry without being attached to parent; the
            // holder then sizes it.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);

            return new PhotoViewHolder(v, thumbSize, clickListener);
        }

        /**
         * Reads the outer class's static flags to decide whether a context menu is attached at
         * all.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView thumbnail = null;
            private PhotoClickListener listener;

            public PhotoViewHolder(View v, int thumbSize, PhotoClickListener clickListener) {

                super(v);
                this.listener = clickListener;

                v.setOnClickListener(this);
                // With both actions off no context menu listener is set, so a long press does
                // nothing.
                if (wallpaperEnabled || shareEnabled) {

                    v.setOnCreateContextMenuListener(this);
                }

                thumbnail = v.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Forces a thumbSize by thumbSize square, so the columns worked out in
                    // onCreate fill the width.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbSize, thumbSize));
                }
            }

            @Override
            public final void onClick(View v) {
                if (listener != null) {
                    // The holder's current adapter position goes to the activity, which opens the
                    // detail screen for it.
                    int position = getAdapterPosition();
                    listener.openPhotoDetail(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The position goes into each item's id and the action into its group id, so a
                // long press on the fifth cell adds Wallpaper as group 1, id 4 and Share as group
                // 3, id 4, which onContextItemSelected decodes.
                int position = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }

                if (shareEnabled) {

                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

}
