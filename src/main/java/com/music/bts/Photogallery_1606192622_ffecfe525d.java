/*
 * Shows a scrolling grid of square thumbnails for the bundled asset images named in a string
 * array, and opens a content screen at the tapped position. A long press opens a context menu that
 * can set an image as wallpaper or share it. Setting a wallpaper needs write-storage permission,
 * so the chosen position waits in pendingMenuItemId until the permission is held, and then
 * setWallpaper runs. setWallpaper either copies the asset to public storage and offers a "set as"
 * chooser through setAsImage, or writes the asset straight to WallpaperManager. A receiver
 * registered in onCreate and removed in onDestroy uses the wallpaperPending flag to toast only
 * after changes this screen started.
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

/**
 * Implements PhotoClickListener so each view holder can call openPhotoDetail with its adapter
 * position.
 */
public class Photogallery_1606192622_ffecfe525d extends AndromoActivity implements PhotoClickListener {
    /**
     * Static so the static nested view holder can read it when it builds its context menu; it is
     * computed once, when the class loads.
     */
    private static boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
    private static boolean shareEnabled = true;
    private static AndromoActivity.ParentNavigationHelper parentNavigator = new AndromoActivity.ParentNavigationHelper();
    /**
     * Used directly for the request without a rationale, and through permissionRequestCode from
     * the rationale dialog; onRequestPermissionsResult acts only on this value.
     */
    private static final int REQUEST_CODE_FILE_SAVE = 2;
    /**
     * Set just before the rationale dialog is shown, because the dialog's listener reads this
     * field later rather than a local.
     */
    int permissionRequestCode;
    /**
     * Adapter position of the image waiting for permission; onRequestPermissionsResult passes it
     * to setWallpaper after a grant.
     */
    private int pendingMenuItemId;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    ThumbnailAdapter adapter;
    int themeId = -1;
    private int unusedIndex = -1;
    /**
     * True only between the start of a direct WallpaperManager write and either the resulting
     * change broadcast or a write failure.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * Both stay 0 until onCreate measures the display, and both are set only when the recycler
     * view is found.
     */
    private int thumbSize = 0;
    private int columnCount = 0;
    /**
     * 1 selects a grid with spacing decoration; 0 or any other value gives a plain vertical list.
     */
    private int layoutMode = 1;

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean isParentReachable() {
        return this.parentNavigator.isParentReachable(this, "material");
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Photogallery_1606192622_ffecfe525d_activity_title);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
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
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Binds one cell per entry of the photo index array: the item count is the array length, and
     * each position indexes that array.
     */
    public static final class ThumbnailAdapter extends RecyclerView.Adapter {
        private ImageLoader imageCache = null;
        private final LayoutInflater inflater;
        Resources resources;
        /**
         * Sharing and wallpaper look up the same position in a separate photo_files array through
         * getPhotoPath, so the two arrays must line up by index.
         */
        int photoIndexArrayId = R.array.Photogallery_1606192622_ffecfe525d_photo_index_files;
        String[] photoFiles;
        private int cellSize;
        private PhotoClickListener clickListener;

        /**
         * Forwards a tap to the click listener and builds the long-press menu for its own
         * position.
         */
        public static final class ThumbnailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private PhotoClickListener clickListener;

            public ThumbnailViewHolder(View itemView, int cellSize, PhotoClickListener listener) {
                super(itemView);
                clickListener = listener;
                itemView.setOnClickListener(this);
                // The context menu listener is attached only when at least one action is enabled,
                // so a cell never opens a menu with a header and no items.
                if (Photogallery_1606192622_ffecfe525d.wallpaperEnabled || Photogallery_1606192622_ffecfe525d.shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                this.thumbnail = itemView.findViewById(R.id.thumbnail);
                if (this.thumbnail != null) {
                    // Forces a square cell of cellSize pixels on each side, overriding the size
                    // given in the inflated layout.
                    this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(cellSize, cellSize));
                }
            }

            @Override
            public final void onClick(View v) {
                if (clickListener != null) {
                    // getAdapterPosition can be RecyclerView.NO_POSITION if the holder is no
                    // longer bound; the value is passed on unchanged.
                    int position = getAdapterPosition();
                    clickListener.openPhotoDetail(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (Photogallery_1606192622_ffecfe525d.wallpaperEnabled) {
                    // The item id carries the adapter position and the group id picks the action
                    // (1 wallpaper, 3 share); onContextItemSelected decodes both.
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (Photogallery_1606192622_ffecfe525d.shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }

        public ThumbnailAdapter(Context context, int cellSize, PhotoClickListener listener) {
            this.inflater = LayoutInflater.from(context);
            this.imageCache = ImageLoader.getInstance(context);
            this.resources = context.getResources();
            // The array is read once here; later changes to the resource are not seen while this
            // adapter lives.
            this.photoFiles = this.resources.getStringArray(this.photoIndexArrayId);
            this.cellSize = cellSize;
            this.clickListener = listener;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the item view to its parent itself.
            return new ThumbnailViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false), this.cellSize, this.clickListener);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ThumbnailViewHolder viewHolder = (ThumbnailViewHolder) holder;
            if (viewHolder != null && viewHolder.thumbnail != null) {
                // Builds an asset-relative path; an entry "x.jpg" becomes
                // "Photogallery_1606192622_ffecfe525d/gallery_4/x.jpg".
                String location = "Photogallery_1606192622_ffecfe525d/gallery_4/" + this.photoFiles[position];
                ImageLoadRequest request = new ImageLoadRequest(viewHolder.thumbnail, location);
                // The tag records which path this view is waiting for. If loadDrawable returns a
                // drawable at once, the tag is cleared; otherwise it stays set and the request
                // holds the view and path.
                viewHolder.thumbnail.setTag(location);
                BitmapDrawable photo = this.imageCache.loadDrawable(location, request);
                if (photo != null) {
                    viewHolder.thumbnail.setImageDrawable(photo);
                    viewHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final int getItemCount() {
            return this.photoFiles.length;
        }
    }

    @Override
    public void openPhotoDetail(int itemId) {
        try {
            Class<?> clazz = Class.forName("com.music.bts.Photogallery_1606192622_ffecfe525d_Content");
            Intent launchIntent = new Intent(this, clazz);
            // CLEAR_TOP reuses an existing content screen instead of stacking another.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            launchIntent.putExtra("index_position", itemId);
            ActivityLauncher.launch(this, launchIntent);
        } catch (ClassNotFoundException e) {
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        Intent pick = null;
        // getAdapterPosition returns RecyclerView.NO_POSITION when the holder has no current
        // position. Such items go to the superclass.
        if (itemId != RecyclerView.NO_POSITION) {
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        // Both values are stored before any branch, because the rationale dialog,
                        // the permission callback and the direct call below all read the fields.
                        permissionRequestCode = REQUEST_CODE_FILE_SAVE;
                        pendingMenuItemId = itemId;
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // True when the user has already denied the permission once, so an
                            // explanation dialog comes first; otherwise the system prompt is shown
                            // at once.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                String permissionRequestWrite = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialog, int which) {
                                        // Only the positive button requests the permission.
                                        // Any other leaves it unrequested and nothing is set.
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            ActivityCompat.requestPermissions(Photogallery_1606192622_ffecfe525d.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Photogallery_1606192622_ffecfe525d.this.permissionRequestCode);
                                        }
                                    }
                                };
                                new AlertDialog.Builder(this).setMessage(permissionRequestWrite).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
                            } else {
                                // The request code must match the case handled in
                                // onRequestPermissionsResult.
                                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_FILE_SAVE);
                            }
                        } else {
                            // The permission is already held, so the wallpaper is set now using
                            // the position just stored.
                            setWallpaper(pendingMenuItemId);
                        }
                    }
                    // Returns true even when wallpaper is disabled, so the event is consumed
                    // either way.
                    return true;
                case 2:
                    return true;
                case 3:
                    if (shareEnabled) {
                        if (shareEnabled) {
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            // The MIME type is declared as JPEG whatever the asset's extension.
                            shareIntent.setType("image/jpeg");
                            String location = getPhotoPath(itemId);
                            if (location != "") {
                                // Points the stream at the asset path under the app's provider
                                // authority, so the receiving app reads it through that provider;
                                // no file is copied to storage here.
                                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.music.bts.provider.FileAssetProvider/" + location));
                                pick = Intent.createChooser(shareIntent, getString(R.string.share_using));
                            }
                        }
                        // pick stays null when getPhotoPath gave an empty path, and then nothing
                        // is started.
                        if (pick != null) {
                            startActivity(pick);
                        }
                    }
                    return true;
                default:
                    return super.onContextItemSelected(item);
            }
        } else {
            return super.onContextItemSelected(item);
        }
    }

    /**
     * Runs on every wallpaper change while registered. It shows one toast only when this screen
     * started the change, then clears the flag so a later change does not toast again.
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (Photogallery_1606192622_ffecfe525d.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Photogallery_1606192622_ffecfe525d.this.wallpaperPending = false;
            }
        }
    }

    /**
     * Maps a position to an asset path through the photo_files array; an empty entry yields "",
     * which every caller treats as "no file". A position outside the array throws
     * ArrayIndexOutOfBoundsException.
     */
    private String getPhotoPath(int position) {
        String location;
        String[] files = getResources().getStringArray(R.array.Photogallery_1606192622_ffecfe525d_photo_files);
        if (!"".equals(files[position])) {
            location = "Photogallery_1606192622_ffecfe525d/gallery_4/" + files[position];
        } else {
            location = "";
        }
        return location;
    }

    private Uri exportImage(int position, boolean isSetAs) {
        String fileName;
        String location = getPhotoPath(position);
        String extension;
        File output = null;
        if (location != "") {
            Uri assetUri = Uri.parse(location);
            if (assetUri != null) {
                fileName = assetUri.getLastPathSegment();
                // The extension keeps its dot, so "x.png" gives ".png".
                extension = fileName.substring(fileName.lastIndexOf("."));
                // For "set as", the base name becomes "wallpaper" with the asset's extension kept,
                // so "x.png" is saved as "wallpaper.png", or "wallpaper1.png" if that already
                // exists.
                if (isSetAs) {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "wallpaper";
                        extension = ".jpg";
                    } else {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    }
                } else if (fileName == null || "".equals(fileName)) {
                    fileName = "image";
                    extension = ".jpg";
                }
                File path;
                // FROYO and later ask the platform for the public Pictures directory; older builds
                // build the same location by hand from the storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "BTS Songs and Wallpaper");
                } else {
                    path = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "BTS Songs and Wallpaper");
                }
                if (!path.exists()) {
                    // Creates the folder and any missing parent folders on first use.
                    path.mkdirs();
                }
                String parentPath = path.getAbsolutePath();
                if (parentPath != null) {
                    parentPath = uniqueFilePath(parentPath, fileName, extension);
                }
                Uri fileUri;
                if (parentPath != null) {
                    fileUri = Uri.parse(parentPath);
                    if (fileUri != null) {
                        output = new File(fileUri.getPath());
                    }
                } else {
                    fileUri = null;
                }
                if (output != null) {
                    try {
                        // A copy failure is printed and swallowed, so the Uri is still returned
                        // even though the file may be missing or partial.
                        copyStream(getResources().getAssets().openFd(location), output);
                        // The scan broadcast lets gallery apps see the new file; findMediaUri can
                        // also insert the row itself if the scan has not finished.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return fileUri;
            }
        }
        return null;
    }

    /**
     * Copies in 8 KB chunks until read returns -1. Both streams are closed on success and on
     * failure, and a failure is rethrown after closing.
     */
    private static void copyStream(AssetFileDescriptor input, File output) throws IOException {
        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            byte[] buffer = new byte[8192];
            bufferedInputStream = new BufferedInputStream(input.createInputStream());
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(output));
            while (true) {
                int count = bufferedInputStream.read(buffer);
                if (count == -1) {
                    break;
                }
                bufferedOutputStream.write(buffer, 0, count);
            }
        } catch (Throwable th) {
            // Only IOExceptions are printed, but every Throwable is rethrown after the close
            // attempt. If a close itself fails, that IOException is thrown instead of the
            // original.
            if (th instanceof IOException) {
                th.printStackTrace();
            }
            // Close whatever was opened, then pass the original failure on
            try {
                if (bufferedInputStream != null) {
                    bufferedInputStream.close();
                }
                if (bufferedOutputStream != null) {
                    bufferedOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
            throw th;
        }
        // Closing the buffered output flushes its last bytes, so the file is complete only after
        // this close succeeds.
        try {
            bufferedInputStream.close();
            bufferedOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    // Appends a counter to the file name until no file of that name exists
    private static String uniqueFilePath(String parentPath, String fileName, String extension) {
        String name = fileName + extension;
        File output = new File(parentPath, name);
        int fileIndex = 0;
        while (output.exists()) {
            fileIndex++;
            name = fileName + fileIndex + extension;
            output = new File(parentPath, name);
        }
        return "file://" + parentPath + File.separator + name;
    }

    /**
     * Finds the MediaStore image row whose DATA column equals the file's absolute path. If there
     * is none and the file exists, it inserts a row holding only that path. It returns null when
     * neither happens, and the cursor is closed in both cases.
     */
    private static Uri findMediaUri(Context context, File imageFile) {
        String imagePath = imageFile.getAbsolutePath();
        Uri uri = null;
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{imagePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int rowId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            // The content Uri is the images collection Uri with the row id appended, such as row
            // 42 giving ".../images/media/42".
            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(rowId));
        } else if (imageFile.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, imagePath);
            uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        if (cursor != null) {
            cursor.close();
        }
        return uri;
    }

    /**
     * Exports the image, turns it into a MediaStore Uri and offers an ATTACH_DATA chooser so
     * another app can apply it. If no activity can take the chooser, it falls back to a system
     * wallpaper helper or a direct write.
     */
    private void setAsImage(int relativeImageOrdinal) {
        if (wallpaperEnabled) {
            String relativeImageUrl = getPhotoPath(relativeImageOrdinal);
            if (relativeImageUrl != "") {
                // wallpaperEnabled is true inside this block, so the export is named "wallpaper"
                // plus the asset's extension.
                Uri imageUri = exportImage(relativeImageOrdinal, wallpaperEnabled);
                Uri mediaUri = findMediaUri(this, new File(imageUri.getPath()));
                // Without a MediaStore Uri no chooser is shown and the method ends silently.
                if (mediaUri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(mediaUri, "image/*");
                    // The type is also given as a "mimeType" extra, alongside the one set by
                    // setDataAndType.
                    intent.putExtra("mimeType", "image/*");
                    // So the chosen app can use the media URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException e) {
                        // When WallpaperHelper reports a fallback, that is opened instead;
                        // otherwise the asset stream is written straight to WallpaperManager.
                        if (!WallpaperHelper.hasWallpaperFallback()) {
                            try {
                                if (relativeImageUrl != "") {
                                    // Set before the write so that the change broadcast which
                                    // follows finds the flag and shows the success toast.
                                    this.wallpaperPending = true;
                                    try (InputStream wallpaperStream = getResources().getAssets().open(relativeImageUrl)) {
                                        WallpaperManager.getInstance(this).setStream(wallpaperStream);
                                    }
                                    getActivityTitleForAnalytics();
                                }
                            } catch (NullPointerException e2) {
                                return;
                            } catch (IOException e3) {
                                // Clearing the flag on failure keeps a later unrelated wallpaper
                                // change from showing the success toast.
                                this.wallpaperPending = false;
                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            WallpaperHelper.openWallpaperFallback(this);
                        }
                    }
                }
            }
        }
    }

    /**
     * On GINGERBREAD and later, or when WallpaperHelper prefers a chooser, this goes through
     * setAsImage. Only older builds write the asset directly, and try-with-resources closes the
     * stream after the write.
     */
    private void setWallpaper(int relativeImageOrdinal) {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.prefersSetAsChooser()) {
                setAsImage(relativeImageOrdinal);
                return;
            }
            String relativeImageUrl = getPhotoPath(relativeImageOrdinal);
            if (relativeImageUrl != "") {
                try {
                    this.wallpaperPending = true;
                    try (InputStream wallpaperStream = getResources().getAssets().open(relativeImageUrl)) {
                        WallpaperManager.getInstance(this).setStream(wallpaperStream);
                    }
                    getActivityTitleForAnalytics();
                } catch (IOException e) {
                    this.wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole life of the activity and paired with unregisterReceiver in
        // onDestroy; registering it anywhere else would break that pairing.
        registerReceiver(this.wallpaperReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));
        // -1 means the theme has not been resolved yet.
        if (this.themeId == -1) {
            this.themeId = ThemeResolver.resolveThemeId(this);
        }
        setToolbarTitle(R.string.Photogallery_1606192622_ffecfe525d_activity_title);
        this.recyclerView = findViewById(R.id.recycler);
        if (this.recyclerView != null) {
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Fit at least three thumbnails across the shorter screen side
            this.thumbSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            // For a 1080x1920 display: thumb 360, columns 1080/360 = 3, no round-up, final thumb
            // 360. For 1920x1080: thumb 360, columns 1920/360 = 5, 5 < 5.33 so 6, final thumb
            // 1920/6 = 320.
            this.columnCount = display.getWidth() / this.thumbSize;
            // Integer division drops the remainder, so one column is added whenever the width
            // isn't an exact multiple of the first cell size.
            if (((double) this.columnCount) < ((double) display.getWidth()) / ((double) this.thumbSize)) {
                this.columnCount++;
            }
            // The cell size is recomputed from the final column count, so the columns fill the
            // width without going over it.
            this.thumbSize = display.getWidth() / this.columnCount;
            // Allowed because the item count is fixed when the adapter is built and never changes
            // afterwards.
            this.recyclerView.setHasFixedSize(true);
            switch (this.layoutMode) {
                case 0:
                    this.layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    this.layoutManager = new GridLayoutManager(this, this.columnCount);
                    break;
                default:
                    this.layoutManager = new LinearLayoutManager(this);
                    break;
            }
            this.recyclerView.setLayoutManager(this.layoutManager);
            this.adapter = new ThumbnailAdapter(this, this.thumbSize, this);
            // Spacing decoration is added only in grid mode.
            if (this.layoutMode == 1) {
                this.recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }
            this.recyclerView.setAdapter(this.adapter);
        }
        // Loads an ad into the content ad container; onDelayedAdLoad loads again into the same
        // container.
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
    }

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
        // Matches the registration in onCreate; without it the activity would leak the receiver.
        unregisterReceiver(this.wallpaperReceiver);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the file-save request is handled here; any other code goes to the superclass.
        switch (requestCode) {
            case REQUEST_CODE_FILE_SAVE:
                // A denial or an empty result, as from a cancelled request, sets nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Uses the position stored when the menu item was chosen, because the result
                    // callback carries no image position.
                    setWallpaper(this.pendingMenuItemId);
                    return;
                }
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
        }
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
    }
}
