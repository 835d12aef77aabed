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

public class Photogallery_1606193189_ba37ee5ee3 extends AndromoActivity implements PhotoClickListener
{
	PhotoAdapter adapter;
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	int permissionRequestCode;
	private int pendingPosition;

	/**
	 * The ID of the current gallery.
	 * -1 == not yet set, it is resolved in onCreate
	 */
	int themeId = -1;
	private int lastIndex = -1;

	private static boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
	private boolean wallpaperInProgress = false;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

	private static boolean shareEnabled = true;

	private static AndromoActivity.ParentNavigationHelper parentChecker = new AndromoActivity.ParentNavigationHelper();

	private int columnWidth = 0;
	private int columnCount = 0;
	/** 0 == LinearLayout, 1 == GridLayout, all other values fall back to LinearLayout */
	private int layoutMode = 1;

	private Uri exportPhoto(int index, boolean wallpaper)
	{
		String path = getPhotoPath(index);
		Uri source;
		Uri dest = null; // initialize as null as file creation may be unsuccessful
		File destFile = null;
		if (path != "")
		{
			source = Uri.parse(path);
			if (source != null)
			{
				String name = source.getLastPathSegment();
				String extension = name.substring(name.lastIndexOf("."));
				String filename = name;
				
				if (wallpaper)
				{
					if ((name != null) && (!"".equals(name)))
					{
						extension = name.substring(name.lastIndexOf("."));						
					}
					else
					{
						// A wallpaper image without a name
						extension = ".jpg"; 
					}
					filename = "wallpaper";
				}
				else
				{
					// Not wallpaper, but also no name for the image
					if (name == null || "".equals(name))
					{
						filename = "image";
						extension = ".jpg";
					}
				}
								
				// Try to make the '[External path sdcard]/Pictures/BTS Songs and Wallpaper' directory
				File desDir;
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
				{
					desDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator +"BTS Songs and Wallpaper");
				}
				else
				{
					desDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator +"BTS Songs and Wallpaper"); 
				}

				if(!desDir.exists())
				{
					desDir.mkdirs();
				}
				
				String directoryPath = desDir.getAbsolutePath();
				if (directoryPath != null)
				{
					String uriString = uniqueFileUri(directoryPath, filename, extension);
					if (uriString != null)
					{
						dest = Uri.parse(uriString);						
						if (dest != null)
						{
							destFile = new File(dest.getPath());						
						}
					}
				}

				if (destFile != null)
				{
					try
					{
						copyStream(getResources().getAssets().openFd(path), destFile);
						// Let the media scanner index the newly created file
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, dest));
					}
					catch(IOException e)
					{
						e.printStackTrace();						
					}
				}
			}
		}
		return dest;
	}

	/** Ensures that the given file has a matching media store URI. If not, it tries to add the file
	 * to the media store and get an URI for it.
	 */
	static private Uri findOrInsertMediaUri(Context context, File file) 
	{
		Uri result = null;
		String filePath = file.getAbsolutePath();
		Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		
		// Execute a query to try to locate the file path in the media store
		Cursor cursor = context.getContentResolver().query(
				baseUri, 
				new String[] {MediaStore.Images.Media._ID}, 
				MediaStore.Images.Media.DATA + "=? ", 
				new String[] {filePath}, 
				null);
		if (cursor != null)
		{
			if (cursor.moveToFirst())
			{
				// Got a hit
				int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
				result = Uri.withAppendedPath(baseUri, String.valueOf(id));
			}
			cursor.close();
		}
		
		if (result == null)
		{
			// Did not get a hit, try to insert a new index and return that URI
			if (file.exists())
			{
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.DATA, filePath);
				result = context.getContentResolver().insert(baseUri, values);
			}
		}
		
		return result;
	}
	
	private static String uniqueFileUri(String directory, String filename, String extension)
	{
		int curNum = 0;
		String fileNameAndExt = filename + extension;
		File newFile = new File(directory, fileNameAndExt);
		while(newFile.exists())
		{
			curNum++;
			fileNameAndExt = filename + curNum + extension;
			newFile = new File(directory, fileNameAndExt);
		}
		
		return "file://" + directory + File.separator + fileNameAndExt;
	}

	/**
	 * Copies the contents of the given asset to the given file.
	 * @param assetFD An open asset file descriptor.
	 * @param destFile The local path for storing the file contents.
	 * @throws IOException  If the destination file cannot be opened or if a file operation fails.
	 */
	private static void copyStream(AssetFileDescriptor assetFD, File destFile) throws IOException
	{
		InputStream bis = null;
		OutputStream bos = null;
		try
		{
			byte[] buf = new byte[8192];
			bis = new BufferedInputStream(assetFD.createInputStream());
			bos = new BufferedOutputStream(new FileOutputStream(destFile));
			int len;
			while ((len = bis.read(buf)) != -1)
			{
				bos.write(buf, 0, len);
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
				if (bis != null)
				{
					bis.close();
				}
				if (bos != null)
				{
					bos.close();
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
	 * Entries of photo_files are looked up by adapter position, so this array must stay aligned by
	 * index with the photo_index_files array the adapter shows. An empty entry yields "", which
	 * callers treat as "no photo".
	 */
	private String getPhotoPath(int index)
	{
		String files[] = getResources().getStringArray(R.array.Photogallery_1606193189_ba37ee5ee3_photo_files);
		if (!"".equals(files[index])) return "Photogallery_1606193189_ba37ee5ee3/gallery_6/" + files[index];
		else return "";
	}


	private void setWallpaper(int index)
	{
		if (wallpaperEnabled)
		{
			// Sets the wallpaper directly only below SDK 9 and when the helper does not demand a
			// chooser. Every other case goes through chooseWallpaperIntent.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.prefersSetAsChooser())
			{
				String path = getPhotoPath(index);
				if (path != "")
				{
					try
					{
						// Set before setStream so that the resulting WALLPAPER_CHANGED broadcast
						// shows the success toast. It is reset on failure so an unrelated change
						// later does not.
						wallpaperInProgress = true;
						try (InputStream is = getResources().getAssets().open(path))
						{
							WallpaperManager.getInstance(this).setStream(is);
						}
						getActivityTitleForAnalytics();
					}
					catch (IOException e)
					{
						wallpaperInProgress = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();						
					}
				}
			}
			else
			{
				chooseWallpaperIntent(index);
			}
		}
	}

	private void chooseWallpaperIntent(int index)
	{
		if (wallpaperEnabled)
		{
			String path = getPhotoPath(index);
			if (path != "")
			{
				// Export the image to the public pictures directory and look up its media store URI
				Uri exported = exportPhoto(index, wallpaperEnabled);
				File file = new File(exported.getPath());
				// The receiving app gets a media store content URI, not the file path. It is
				// paired with the read/write grant flags below.
				Uri dest = findOrInsertMediaUri(this, file);

				if (dest != null)
				{
					Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
					intent.setDataAndType(dest, "image/*");
					intent.putExtra("mimeType", "image/*");
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					Intent chooseActivity = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
					chooseActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivityTitleForAnalytics();
					try
					{
						startActivity(chooseActivity);
					}
					catch (ActivityNotFoundException e)
					{
						// Fall back when no activity accepts the intent
						if (WallpaperHelper.hasWallpaperFallback())
						{
							WallpaperHelper.openWallpaperFallback(this);
						}
						else
						{
							try
							{
								if (path != "")
								{
									try
									{
										wallpaperInProgress = true;
										try (InputStream is = getResources().getAssets().open(path))
										{
											WallpaperManager.getInstance(this).setStream(is);
										}
										getActivityTitleForAnalytics();
									}
									catch (IOException ioe)
									{
										wallpaperInProgress = false;
										Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();										
									}
								}
							}
							catch (NullPointerException x)
							{
								// ignored
							}
						}
					}
				}
			}
		}
	}

		/**
		 * The detail activity is loaded by name. If the class is missing, the click does nothing.
		 */
		@Override
		public final void openPhotoDetail(int index)
		{
			try
			{
				Class<?> cls;
				cls = Class.forName("com.music.bts.Photogallery_1606193189_ba37ee5ee3_Content");
				Intent intent = new Intent(this, cls);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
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
			return getString(R.string.Photogallery_1606193189_ba37ee5ee3_activity_title);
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

		@Override
		public String[] getParentClassNamesArray()
		{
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
			return parentChecker.isParentReachable(this, 
					"material");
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
			// Handle item selection
			int index = item.getItemId();
			// The item id is the adapter position set in onCreateContextMenu. The group id selects
			// the action: 1 for wallpaper, 3 for share.
			if (index != RecyclerView.NO_POSITION)
			{
				switch (item.getGroupId())
				{
					case 1:	
						if (wallpaperEnabled)
						{
							// Code 2 must match the case handled in onRequestPermissionsResult.
							permissionRequestCode = 2;
							// Stored because the permission result arrives asynchronously in
							// onRequestPermissionsResult, which reads it back.
							pendingPosition = index;
							if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
									!= PackageManager.PERMISSION_GRANTED) 
							{
								// Permission is not granted
								// Should we show an explanation?
								if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
								{
									// Show an explanation to the user *asynchronously* -- don't block
									// this thread waiting for the user's response! After the user
									// sees the explanation, try again to request the permission.
									String text = getString(R.string.file_save_permission_request);
									DialogInterface.OnClickListener dOnCL = new DialogInterface.OnClickListener()
									{
										@Override
										public final void onClick(DialogInterface dialog, int which)
										{
											if (which == DialogInterface.BUTTON_POSITIVE)
											{
												ActivityCompat.requestPermissions(Photogallery_1606193189_ba37ee5ee3.this, new String[]
														{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 
														permissionRequestCode);												
											}
										} 
									};
									new android.support.v7.app.AlertDialog.Builder(this)
									.setMessage(text)
									.setPositiveButton(android.R.string.ok, dOnCL)
									.setNegativeButton(android.R.string.cancel, dOnCL)
									.create()
									.show();
								} 
								else 
								{
									// No explanation needed, we can request the permission.
									ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
								}
							} 
							else 
							{
								// Permission has already been granted
								setWallpaper(pendingPosition);
							}
						}
						break;
					case 2:
						// Group 2 is consumed without any action.
						break;
					case 3:						
						if (shareEnabled)
						{
							Intent can = null;
							{
								can = shareImage(index);
								if (can != null) startActivity(can);
							}
							
						}
						break;
					default:
						return super.onContextItemSelected(item);
				}
				return true;
			} 
			else return super.onContextItemSelected(item);
		}

		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);

			// Register as WALLPAPER_CHANGED receiver to provide some user feedback
			IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
			// Registered here and unregistered in onDestroy; the two calls must stay paired.
			registerReceiver(wallpaperReceiver, filter);

			// themeId is resolved only while it still holds the -1 "not set" value.
			if (themeId == -1)
			{
				themeId = ThemeResolver.resolveThemeId(this);
			}

			// Set the Activity Title
			// From resources
			setToolbarTitle(R.string.Photogallery_1606193189_ba37ee5ee3_activity_title);

			// Lookup the recyclerview in activity layout
			recyclerView = findViewById(R.id.recycler);

			if (recyclerView != null)
			{
				// Calculate the column width dynamically in GridLayout mode
				Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
				// Sizes the columns from the shorter screen side so the thumbnail size is the same
				// in portrait and landscape. Example: on 1080x1920, min(360, 640) gives 360 and
				// 1080 / 360 gives 3 columns.
				columnWidth = Math.min(display.getWidth()/3, display.getHeight()/3); // Minimum columnWidth to handle both portrait and landscape
				columnCount = display.getWidth() / columnWidth;
				// Rounds the column count up when the width is not an exact multiple. Example: in
				// landscape 1920x1080 the width stays 360, 1920 / 360 = 5.33, so the count becomes
				// 6.
				if (columnCount < (((double)display.getWidth()) / (double)columnWidth))
				{
					columnCount++;
				}
				// Shrinks the width so the columns exactly span the screen. Continuing the
				// example, 1920 / 6 gives 320 px per thumbnail.
				columnWidth = display.getWidth() / columnCount; // Final width, so that we fill the screen horizontally
			}

			if (recyclerView != null)
			{

				// Use this setting to improve performance if changes in content do not change the layout size of the RecyclerView
				recyclerView.setHasFixedSize(true);

				// Any layoutMode other than 0 or 1 falls back to a linear list.
				switch (layoutMode)
				{
					case 0:
						// use a linear layout manager
						layoutManager = new LinearLayoutManager(this);
						break;
					case 1:
						// use a grid layout manager
						layoutManager = new GridLayoutManager(this, columnCount);
						break;
					default:
						layoutManager = new LinearLayoutManager(this);
						break;
				}
				
				recyclerView.setLayoutManager(layoutManager);

				// specify an adapter
				adapter = new PhotoAdapter(this, columnWidth, this);

				// Spacing is added only in grid mode.
				if (layoutMode == 1)
				{
					recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
				}
				recyclerView.setAdapter(adapter);
			}

			// [START Add AdView]
			LinearLayout adContentLayout = findViewById(R.id.contentAdLayout);
			AdLoader.loadAd(this, adContentLayout);
			// [END Add AdView]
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

			// [START Add AdView]
			LinearLayout adContentLayout = findViewById(R.id.contentAdLayout);
			AdLoader.loadAd(this, adContentLayout);	
			// [END Add AdView]	
		}

		@Override
		public void onDestroy()
		{
			super.onDestroy();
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

		@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
		{
	        // Only code 2, the storage request for a wallpaper, is handled here. Denial does
	        // nothing.
	        switch (requestCode) 
	        {
	            case 2: 
	            {
	                // If request is cancelled, the result arrays are empty.
	                if (grantResults.length > 0
	                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) 
	                {
	                	// Permission was granted, run the task again
						setWallpaper(pendingPosition);
	                } 
	                return;
	            }
				default:
					super.onRequestPermissionsResult(requestCode, permissions, grantResults);
					break;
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
			// Set the content view
			setContentView(R.layout.photo_index_main);
		} 

		/**
		 * Returns a chooser sharing the asset through the app's FileAssetProvider content URI, or
		 * null when sharing is off or the photo path is empty. The MIME type is always image/jpeg.
		 */
		private Intent shareImage(int index)
		{
			Intent can = null;
			if(shareEnabled)
			{
				// Create a share intent for sharing the image
				Intent send = new Intent(Intent.ACTION_SEND);
				send.setType("image/jpeg");
				String path = getPhotoPath(index);
				if (path != "")
				{	
					send.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.music.bts.provider.FileAssetProvider/".concat(String.valueOf(path))));
					can = Intent.createChooser(send, getString(R.string.share_using));
				}
			}
			return can;
		}

	/**
	 * This adapter binds the gallery's photo thumbnails to a RecyclerView.
	 */
	public static final class PhotoAdapter extends RecyclerView.Adapter
	{
		private ImageLoader imageLoader = null;

		private final LayoutInflater inflater;

		int photoIndexArrayId = R.array.Photogallery_1606193189_ba37ee5ee3_photo_index_files;
		String[] photoFiles;
		Resources resources;

		private int thumbnailSize;
		private PhotoClickListener clickListener;

		// Provide a reference to the views for each data item
		public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener
		{
			ImageView thumbnail = null;
			private PhotoClickListener clickListener;

			public PhotoViewHolder(View itemView, int thumbnailSize, PhotoClickListener clickListener)
			{
				super(itemView);
				this.clickListener = clickListener;
				// Define click listener for the ViewHolder's View.
				itemView.setOnClickListener(this);
				// The context menu is attached only when at least one of its actions is enabled.
				if (wallpaperEnabled || shareEnabled)
				{
					itemView.setOnCreateContextMenuListener(this);
				}

				thumbnail = itemView.findViewById(R.id.thumbnail);
				if (thumbnail != null)
				{
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
				}
			}

			@Override
			public final void onClick(View v)
			{
				// getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the item is being
				// removed or rebound.
				if (clickListener != null)
					clickListener.openPhotoDetail(getAdapterPosition());
			}

			@Override
			public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
			{
				// A NO_POSITION (-1) id here makes onContextItemSelected pass the item on to
				// super.
				int detailIndex = this.getAdapterPosition();  // index of the selected item from the index list (aka position in the adapter)

				// Create menu for our gallery detail
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (wallpaperEnabled) menu.add(1, detailIndex, 0,  R.string.photo_context_menu_wallpaper);	
				if (shareEnabled) menu.add(3, detailIndex, 0, R.string.photo_context_menu_share);									
			}
		}

		/**
		 * Initialize the dataset of the Adapter.
		 *
		 * @param context Context used to load the photo file names and thumbnails.
		 * @param thumbnailSize Width and height of each thumbnail.
		 * @param listener Receives clicks on the thumbnails.
		 */
		public PhotoAdapter(Context context, int thumbnailSize, PhotoClickListener listener)
		{
			inflater = LayoutInflater.from(context);
			imageLoader = ImageLoader.getInstance(context);
			resources = context.getResources();
			photoFiles = resources.getStringArray(photoIndexArrayId);
			this.thumbnailSize = thumbnailSize;
			clickListener = listener;
		}

		// Return the size of your dataset (invoked by the layout manager)
		@Override
		public final int getItemCount()
		{
			return photoFiles.length;
		}

		// Replace the contents of a view (invoked by the layout manager)
		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder,  final int position)
		{
			PhotoViewHolder holder = (PhotoViewHolder) viewHolder;
			if (holder != null)
			{
				if (holder.thumbnail != null)
				{
					String fullAssetPath = "Photogallery_1606193189_ba37ee5ee3/gallery_6/" + photoFiles[position];
					ImageLoadRequest request = new ImageLoadRequest(holder.thumbnail, fullAssetPath);
					// The tag holds the asset path while the load request is pending. It is
					// cleared once a drawable is returned and set here directly.
					holder.thumbnail.setTag(fullAssetPath);
					BitmapDrawable drawable = imageLoader.loadDrawable(fullAssetPath, request);
					if (drawable != null)
					{
						holder.thumbnail.setImageDrawable(drawable);
						holder.thumbnail.setTag(null);
					}
				}
			}
		}

		// Create new views (invoked by the layout manager)
		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
		{
			View view = LayoutInflater.from(viewGroup.getContext())
					.inflate(R.layout.index_grid_entry, viewGroup, false);
			return new PhotoViewHolder(view, thumbnailSize, clickListener);
		}

	}

	/**
	 * Implements a receiver for wallpaper change messages.
	 */
	final class WallpaperReceiver extends BroadcastReceiver
	{
		@Override
		public final void onReceive(Context context, Intent intent)
		{
			if (wallpaperInProgress)
			{
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperInProgress = false;
			}
		}
	}
}
