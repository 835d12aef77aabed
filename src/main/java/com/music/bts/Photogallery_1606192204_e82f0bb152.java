/*
 * Shows a scrollable grid of photo thumbnails taken from bundled assets, and lets the user open a
 * photo, share it or set it as wallpaper. onCreate sizes square cells from the display, picks a
 * grid or list layout and attaches PhotoIndexAdapter. Its view holders send taps to
 * openPhotoDetail and build a long-press menu whose item ids are adapter positions.
 * onContextItemSelected passes the wallpaper entry through a storage-permission check to
 * setWallpaperFromAsset, which either streams the asset straight to WallpaperManager or, through
 * launchSetAs, copies it into public Pictures storage, registers it with MediaStore and offers a
 * "set as" chooser. The wallpaperPending flag ties a direct wallpaper write to
 * WallpaperSetReceiver, which is registered in onCreate and unregistered in onDestroy.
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
 * Implements PhotoClickListener so that its own openPhotoDetail receives the taps forwarded by the
 * adapter's view holders.
 */
public class Photogallery_1606192204_e82f0bb152 extends AndromoActivity implements PhotoClickListener
{
	/**
	 * Read once when the class loads; it gates the wallpaper menu entry, whether holders register
	 * a context menu, and both wallpaper methods.
	 */
	private static boolean canSetWallpaper = !FeatureFlags.isWallpaperDisabled();
	/**
	 * Together with canSetWallpaper, decides whether view holders register a long-press context
	 * menu at all.
	 */
	private static boolean canShare = true;
	private static AndromoActivity.ParentNavigationHelper navHelper;
	static
	{
		navHelper = new AndromoActivity.ParentNavigationHelper();
	}

	PhotoIndexAdapter photoAdapter;
	int permissionRequestCode;
	/**
	 * Adapter position of the photo whose wallpaper request is waiting on the storage permission;
	 * onRequestPermissionsResult reads it back.
	 */
	private int pendingItemId;
	int themeId = -1;
	private int savedPosition = -1;
	/**
	 * Set just before a direct WallpaperManager write, so the success toast appears only for a
	 * change started here; it is cleared on failure or after the toast.
	 */
	private boolean wallpaperPending = false;
	/**
	 * Created with the activity so the same instance is registered in onCreate and unregistered in
	 * onDestroy.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
	/**
	 * Both sizes stay 0 until onCreate finds the recycler view and computes them from the display.
	 */
	private int thumbnailSize = 0;
	private int columnCount = 0;
	/**
	 * 1 selects a GridLayoutManager with spacing decoration; 0 or any other value falls back to a
	 * vertical LinearLayoutManager.
	 */
	private int gridMode = 1;
    protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;

	@Override
	protected void setContentView()
	{
		setContentView(R.layout.photo_index_main);
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Photo Index";
	}

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Photogallery_1606192204_e82f0bb152_activity_title);
	}

	@Override
	protected boolean isDetailActivity()
	{
		return false;
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isParentReachable()
	{
		return navHelper.isParentReachable(this, "material");
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Registered here and unregistered in onDestroy; the calls must stay paired, because
		// unregisterReceiver throws for a receiver that was never registered.
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, filter);

		// -1 marks the theme as not yet resolved.
		if(themeId == -1)
		{
			themeId = ThemeResolver.resolveThemeId(this);
		}
		
		setToolbarTitle(R.string.Photogallery_1606192204_e82f0bb152_activity_title);
		
		recyclerView = findViewById(R.id.recycler);
        if(recyclerView != null)
		{
			WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();

			// Fit roughly three thumbnails across the shorter screen side, then fill the width exactly
			thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			// Example on a 1000x1800 display: size = min(333, 600) = 333, columns = 1000 / 333 =
			// 3, and since 3 < 3.003 the next check raises it to 4, giving cells of 1000 / 4 =
			// 250. On 1080x1920 the division is exact, giving 3 columns of 360.
			columnCount = display.getWidth() / thumbnailSize;

            // Rounds the column count up whenever the width is not an exact multiple of the size,
            // so cells shrink instead of leaving a gap at the right edge.
            if((double)columnCount < (double)display.getWidth() / (double)thumbnailSize)
			{
				columnCount++;
			}

            // Recomputed after the column count so that columns times size fills the width, short
            // only by the remainder of the integer division.
            thumbnailSize = display.getWidth() / columnCount;
			
			recyclerView.setHasFixedSize(true);

			switch(gridMode)
            {
                case 0: layoutManager = new LinearLayoutManager(this); break;
                case 1: layoutManager = new GridLayoutManager(this, columnCount); break;
                default: layoutManager = new LinearLayoutManager(this); break;
            }

			recyclerView.setLayoutManager(layoutManager);

			// The activity passes itself as the click listener, so cell taps come back to
			// openPhotoDetail.
			photoAdapter = new PhotoIndexAdapter(this, thumbnailSize, this);
			
			// The spacing decoration is only used with the grid layout.
			if(gridMode == 1)
			{
				recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f));
			}
			
			recyclerView.setAdapter(photoAdapter);
		}
		
		// The same ad load runs again from onDelayedAdLoad.
		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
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

		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onStop()
	{
		super.onStop();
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
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Code 2 is the one used for the storage permission in onContextItemSelected. A denial or
		// an empty result array drops the pending wallpaper request without any message.
		if(requestCode == 2)
		{
			if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				setWallpaperFromAsset(pendingItemId);
			}
		}
		else
		{
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		// The item id carries the adapter position given to menu.add. An item with
		// RecyclerView.NO_POSITION goes to the superclass.
		if(id != RecyclerView.NO_POSITION)
		{
			// Group ids match those passed to menu.add in onCreateContextMenu: 1 for wallpaper and
			// 3 for share. Group 2 is never added there and only returns true.
			switch(item.getGroupId())
			{
				case 1:
				{
					if(canSetWallpaper == true)
					{
                        // permissionRequestCode is 2 here, so the dialog path and the direct
                        // request both report back under the code that onRequestPermissionsResult
                        // checks.
                        permissionRequestCode = 2;
                        pendingItemId = id;

                        if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                        {
                            // When a rationale should be shown, the request is made only if the
                            // user presses OK; cancel leaves the wallpaper unset with no further
                            // action.
                            if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                            {
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                        @Override
                                        public final void onClick(DialogInterface dialog, int which)
                                        {
                                            if(which == DialogInterface.BUTTON_POSITIVE)
                                            {
                                                ActivityCompat.requestPermissions(Photogallery_1606192204_e82f0bb152.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                            }
                                        }
                                    };

                                String fileSavePermissionRequestMessage = getString(R.string.file_save_permission_request);
                                new android.support.v7.app.AlertDialog.Builder(this).setMessage(fileSavePermissionRequestMessage).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
                            }
                            else
                            {
                                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
                            }
                        }
                        else
                        {
                            // With the permission already granted, the wallpaper is applied at
                            // once without any request round trip.
                            setWallpaperFromAsset(pendingItemId);
                        }
					}

					break;
				}

				case 2:
				{
					break;
				}


				case 3:
				{
					if(canShare == true)
					{
						Intent intent = null;

						if(canShare)
						{
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("image/jpeg");
							// An empty path means the photo_files entry for this position is
							// empty, and no share intent is started.
							String assetPath = getPhotoAssetPath(id);

							if(assetPath != "")
							{
								// The asset is shared as a content URI made of the provider
								// authority followed by the asset path, so nothing is copied to
								// storage first.
								Uri uri = Uri.parse("content://com.music.bts.provider.FileAssetProvider/" + assetPath);
								intent.putExtra(Intent.EXTRA_STREAM, uri);
								// Wrapping in a chooser lets the user pick the receiving app each
								// time.
								intent = Intent.createChooser(intent, getString(R.string.share_using));
							}
							else
							{
								intent = null;
							}
						}

						if(intent != null)
						{
							startActivity(intent);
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
		else
		{
			return super.onContextItemSelected(item);
		}
	}

	/**
	 * Supplies one square thumbnail cell per entry of the photo_index_files array. The array is
	 * read once in the constructor, and its length is the item count.
	 */
	public static final class PhotoIndexAdapter extends RecyclerView.Adapter
	{
		private ImageLoader imageLoader = null;
		String[] photoFiles;
		Resources resources;
		int indexArrayId = R.array.Photogallery_1606192204_e82f0bb152_photo_index_files;
		private final LayoutInflater inflater;
		private PhotoClickListener clickListener;
		private int thumbnailSize;
		
		public PhotoIndexAdapter(Context context, int thumbnailSize, PhotoClickListener clickListener)
		{
			inflater = LayoutInflater.from(context);
			imageLoader = ImageLoader.getInstance(context);
			resources = context.getResources();
			photoFiles = resources.getStringArray(indexArrayId);
			this.thumbnailSize = thumbnailSize;
			this.clickListener = clickListener;
		}

        @Override
        public int getItemCount()
        {
            return photoFiles.length;
        }

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index)
		{
			PhotoViewHolder holder = (PhotoViewHolder)viewHolder;
			
			if(holder != null && holder.thumbnail != null)
			{
				// Thumbnail paths come from the index-array entry under the gallery_2 asset
				// folder; sharing and wallpaper instead use the photo_files array through
				// getPhotoAssetPath.
				String photoFile = "Photogallery_1606192204_e82f0bb152/gallery_2/" + photoFiles[index];
				ImageLoadRequest loadRequest = new ImageLoadRequest(holder.thumbnail, photoFile);
				// The tag records which path the view is waiting for. It is cleared when
				// loadDrawable returns an image right away.
				holder.thumbnail.setTag(photoFile);
				
				// A non-null result is an image available now, so it is shown at once. Otherwise
				// the view keeps its tag and current drawable, and loadRequest, which holds the
				// view and path, goes to the loader.
				BitmapDrawable imageDrawable = imageLoader.loadDrawable(photoFile, loadRequest);
				if(imageDrawable != null)
				{
					holder.thumbnail.setImageDrawable(imageDrawable);
					holder.thumbnail.setTag(null);
				}
			}
		}
		
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			// attachToRoot is false because RecyclerView attaches the cell itself.
			View cell = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
			return new PhotoViewHolder(cell, thumbnailSize, clickListener);
		}

		/**
		 * Holds one cell's thumbnail view, forwards taps to the click listener and builds the
		 * long-press menu for its position.
		 */
		public static final class PhotoViewHolder extends RecyclerView.ViewHolder
		implements View.OnClickListener, View.OnCreateContextMenuListener
		{
			ImageView thumbnail = null;
			private PhotoClickListener clickListener;
			
			public PhotoViewHolder(View view, int thumbnailSize, PhotoClickListener clickListener)
			{
				super(view);
				this.clickListener = clickListener;
				view.setOnClickListener(this);
				
				// With both features off no listener is set, so a long press opens no menu.
				if(canSetWallpaper || canShare)
				{
					view.setOnCreateContextMenuListener(this);
				}

                thumbnail = view.findViewById(R.id.thumbnail);

                if(thumbnail != null)
                {
                    // Forces the thumbnail into a square of the size computed in onCreate,
                    // replacing its layout params with LinearLayout ones.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
			}

			@Override
			public void onClick(View view)
			{
				if(clickListener != null)
				{
					// The position is read at tap time, so it reflects the current adapter
					// position rather than the one at bind time.
					int index = getAdapterPosition();
					clickListener.openPhotoDetail(index);
				}
			}

			@Override
			public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
			{
				// The position becomes the menu item id, which onContextItemSelected reads back as
				// the photo index; the group id selects the action.
				int index = getAdapterPosition();
				
				menu.setHeaderTitle(R.string.photo_context_menu_title);

				if(canSetWallpaper)
				{
					menu.add(1, index, 0, R.string.photo_context_menu_wallpaper);
				}
				
				if(canShare)
				{
					menu.add(3, index, 0, R.string.photo_context_menu_share);
				}
			}
		}
	}

	/**
	 * Inner class so it can read and clear the activity's wallpaperPending flag.
	 */
	final class WallpaperSetReceiver extends BroadcastReceiver
	{
		@Override
		public final void onReceive(Context context, Intent intent)
		{
			// The system sends ACTION_WALLPAPER_CHANGED for any wallpaper change, so the flag
			// limits the toast to a change started by this activity's direct write.
			if(wallpaperPending == true)
			{
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	@Override
	public final void openPhotoDetail(int index)
	{
		try
		{
			// The detail activity is looked up by name at run time; if the class cannot be found,
			// the tap does nothing.
			Class childClass = Class.forName("com.music.bts.Photogallery_1606192204_e82f0bb152_Content");
			Intent intent = new Intent(this, childClass);
			// CLEAR_TOP brings an existing instance of the detail activity in the task forward and
			// removes those above it, instead of stacking another copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The detail screen reads the position under the key index_position.
			intent.putExtra("index_position", index);
			ActivityLauncher.launch(this, intent);
		}
		catch(ClassNotFoundException e)
		{
		}
	}
	
	/**
	 * Maps a position to an asset path through the photo_files array and returns an empty string
	 * when that entry is empty. The index must lie within the array.
	 */
	private String getPhotoAssetPath(int index)
	{
		String filePath = "";
		String[] photoFiles = getResources().getStringArray(R.array.Photogallery_1606192204_e82f0bb152_photo_files);
		if(!"".equals(photoFiles[index]))
		{
			filePath = "Photogallery_1606192204_e82f0bb152/gallery_2/" + photoFiles[index];
		}
		
		return filePath;
	}
	
	private Uri saveAssetToGallery(int index, boolean isWallpaper)
	{
		Uri uri = null;
		String assetPath = getPhotoAssetPath(index);
				
		if(assetPath != "")
		{
			// The asset path is parsed as a URI only to take its last segment as the file name.
			uri = Uri.parse(assetPath);
            String fileName = null;
            String fileExtension = null;

			if(uri != null)
            {
                fileName = uri.getLastPathSegment();
                // The extension keeps its leading dot, so photo12.jpg gives .jpg.
                fileExtension = fileName.substring(fileName.lastIndexOf("."));

                // For wallpaper copies the base name becomes wallpaper, so repeated saves produce
                // wallpaper.jpg, wallpaper1.jpg and so on through uniqueFileUri.
                if(isWallpaper)
                {
                    if(fileName != null && !"".equals(fileName))
                    {
                        fileExtension = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    }
                    else
                    {
                        fileName = "wallpaper";
                        fileExtension = ".jpg";
                    }
                }
                else
                {
                    if(fileName == null || "".equals(fileName))
                    {
                        fileName = "image";
                        fileExtension = ".jpg";
                    }
                }
            }
			
			if(fileName != null)
            {
                File destinationDir = null;

                // FROYO and later use the public Pictures directory; older versions build the same
                // Pictures path under the external storage root by hand.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                {
                    destinationDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "" + File.separator + "BTS Songs and Wallpaper");
                }
                else
                {
                    destinationDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "BTS Songs and Wallpaper");
                }

                if(!destinationDir.exists())
                {
                    destinationDir.mkdirs();
                }

                String basePath = destinationDir.getAbsolutePath();

                if(basePath != null)
                {
                    fileName = uniqueFileUri(basePath, fileName, fileExtension);
                }

                uri = null;
                File file = null;

                if(fileName != null)
                {
                    // Parsing that string gives a URI whose path is the absolute destination file.
                    // This URI is also the method's return value.
                    uri = Uri.parse(fileName);

                    if(uri != null)
                    {
                        file = new File(uri.getPath());
                    }
                }

                if(file != null)
                {
                    try
                    {
                        // An IOException while opening or copying is printed here, and the method
                        // still returns the URI.
                        AssetFileDescriptor sourceAssetFileDescriptor = getResources().getAssets().openFd(assetPath);
                        copyAssetToFile(sourceAssetFileDescriptor, file);
                        // The scan broadcast asks the media scanner to index the new file so that
                        // it shows up in the MediaStore.
                        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                        sendBroadcast(scanIntent);
                    }
                    catch(IOException e)
                    {
                        e.printStackTrace();
                    }
                }
			}
		}

		return uri;
	}
	
	// Appends a counter to the name until no file with it exists; returns a file:// URI string
	private static String uniqueFileUri(String basePath, String filename, String extension)
    {
		String resultFilename = filename + extension;

		File destFile = new File(basePath, resultFilename);
		int serial = 0;

		while(destFile.exists() == true)
		{
			serial++;
			resultFilename = filename + serial + extension;
			destFile = new File(basePath, resultFilename);
		}

		return "file://" + basePath + File.separator + resultFilename;
	}
	
	/**
	 * Copies the asset's bytes into destinationFile through buffered streams, 8 KB at a time. Any
	 * IOException is printed and rethrown to the caller.
	 */
	private static void copyAssetToFile(AssetFileDescriptor sourceAssetFileDescriptor, File destinationFile) throws IOException
    {
		InputStream is = null;
		OutputStream os = null;

		try
        {
            is = new BufferedInputStream(sourceAssetFileDescriptor.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(destinationFile));

            byte[] buffer = new byte[8192];
            int bytesRead = 0;

            // read returns -1 at end of stream; only the bytesRead bytes of each chunk are
            // written.
            while((bytesRead = is.read(buffer)) != -1)
            {
                os.write(buffer, 0, bytesRead);
            }
		}
        catch(IOException e)
        {
            e.printStackTrace();
            throw e;
        }
        finally
        {
			// Closing in finally releases the streams even when the copy throws, and closing the
			// buffered output also flushes its remaining bytes.
			try
            {
				if(is != null) is.close();
				if(os != null) os.close();
			}
            catch(IOException e)
            {
				e.printStackTrace();
                throw e;
			}
		}
	}

	/**
	 * Applies the photo at the given position as wallpaper, choosing between a direct write and
	 * the "set as" chooser.
	 */
	private void setWallpaperFromAsset(int index)
	{
		if(canSetWallpaper)
		{
			// The asset is written directly only below Gingerbread and only when WallpaperHelper
			// does not prefer the chooser; every other case goes through launchSetAs.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.prefersSetAsChooser())
			{
				String assetPath = getPhotoAssetPath(index);

				if(assetPath != "")
                {
                    try
                    {
                        // Set before setStream so the WALLPAPER_CHANGED broadcast that follows
                        // finds it true. It is reset on IOException so that a later, unrelated
                        // change shows no toast.
                        wallpaperPending = true;
                        // try-with-resources closes the asset stream once setStream has consumed
                        // it.
                        try (InputStream inputStream = getResources().getAssets().open(assetPath))
                        {
                            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                            wallpaperManager.setStream(inputStream);
                        }
                        getActivityTitleForAnalytics();
                    }
                    catch(IOException e)
                    {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
			}
			else
			{
				launchSetAs(index);
			}
		}
	}
	
	/**
	 * Copies the photo to shared storage and offers it through an ACTION_ATTACH_DATA chooser so
	 * another app can apply it.
	 */
	private void launchSetAs(int index)
	{
		if(canSetWallpaper)
		{
			String assetPath = getPhotoAssetPath(index);

			if(assetPath != "")
			{
				// canSetWallpaper is true inside this branch, so the copy is always named
				// wallpaper, with a counter suffix when needed.
				Uri itemUri = saveAssetToGallery(index, canSetWallpaper);
				itemUri = findMediaStoreUri(this, new File(itemUri.getPath()));

				if(itemUri != null)
                {
                    Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    setAsIntent.setDataAndType(itemUri, "image/*");
                    setAsIntent.putExtra("mimeType", "image/*");
                    setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    setAsIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    setAsIntent = Intent.createChooser(setAsIntent, getString(R.string.set_as_chooser_title));
                    // NEW_TASK is added to the chooser intent itself, after createChooser has
                    // wrapped the original.
                    setAsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();

                    try
                    {
                        startActivity(setAsIntent);
                    }
                    catch(ActivityNotFoundException e)
                    {
                        // When no app accepts ACTION_ATTACH_DATA, WallpaperHelper's fallback is
                        // tried first; only without it is the asset written directly, as in
                        // setWallpaperFromAsset.
                        if(WallpaperHelper.hasWallpaperFallback() == true)
                        {
                            WallpaperHelper.openWallpaperFallback(this);
                        }
                        else
                        {
                            // No app handles "set as": apply the wallpaper directly
                            try
                            {
                                if(assetPath != "")
                                {
                                    try
                                    {
                                        wallpaperPending = true;
                                        try (InputStream inputStream = getResources().getAssets().open(assetPath))
                                        {
                                            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                            wallpaperManager.setStream(inputStream);
                                        }
                                        getActivityTitleForAnalytics();
                                    }
                                    catch(IOException ioException)
                                    {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                            catch(NullPointerException npe)
                            {
                            }
                        }
                    }
				}
			}
		}
	}

	/**
	 * Finds the MediaStore images row whose DATA column equals the file's absolute path and
	 * returns its content URI; a row with id 57 gives EXTERNAL_CONTENT_URI followed by /57.
	 */
	private static Uri findMediaStoreUri(Context context, File fileToFind)
    {
		Uri uri = null;
		String media_column = MediaStore.Images.Media.DATA;
		String path = fileToFind.getAbsolutePath();
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.MediaColumns._ID }, media_column + "=? ", new String[] { path }, null);

		if(cursor != null && cursor.moveToFirst())
        {
			int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
			uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
		}
		else if(fileToFind.exists())
        {
			ContentValues cv = new ContentValues();
			cv.put(media_column, path);
			uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
		}
		// The cursor is closed on both branches once the URI has been built.
		if(cursor != null)
        {
			cursor.close();
		}

		return uri;
	}
}
