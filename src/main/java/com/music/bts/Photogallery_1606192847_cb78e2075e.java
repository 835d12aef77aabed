/*
 * Displays a grid of square thumbnails for images packaged as assets, lets a tap open a detail
 * screen, and lets a long press offer "set as wallpaper" and "share" actions. onCreate sizes the
 * columns from the display and hands that size to GalleryAdapter, whose view holders report taps
 * through PhotoClickListener.openPhotoDetail and build the context menu. onContextItemSelected
 * reads the chosen group and the adapter position carried in the item id. The wallpaper action
 * first secures the storage permission, keeping the position in pendingPosition until the result
 * arrives, and then either streams the asset to WallpaperManager or copies it to the public
 * Pictures folder, registers it with MediaStore and opens the "Set as" chooser.
 * wallpaperSetPending links a direct wallpaper set to the broadcast receiver that confirms it.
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

public class Photogallery_1606192847_cb78e2075e extends AndromoActivity implements PhotoClickListener {
	/**
	 * Read once when the class loads; both the static view holder and the activity test it to hide
	 * or skip every wallpaper path.
	 */
	private static boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
	private static boolean shareEnabled = true;
			
	private static AndromoActivity.ParentNavigationHelper navHelper = new AndromoActivity.ParentNavigationHelper();
	
	/**
	 * Shows a confirmation once the wallpaper has been changed by this activity
	 */
	final class WallpaperChangeReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			// The flag is cleared after the toast, so a later wallpaper change made by another app
			// shows nothing; being an inner class, the receiver reads the activity's own flag.
			if (wallpaperSetPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperSetPending = false;
			}
		}
	}

    public static final class GalleryAdapter extends RecyclerView.Adapter {
		private final LayoutInflater inflater;
		private ImageLoader imageLoader = null;
		Resources resources;
		String[] photoFiles;
		private int thumbnailSize;
		
        /**
         * photoListResId is set by its field initializer, which runs before this constructor body
         * whatever its place in the class, so photoFiles is read from the intended thumbnail
         * array.
         */
        public GalleryAdapter(Context context, int size, PhotoClickListener listener) {
        	inflater = LayoutInflater.from(context);
			imageLoader = ImageLoader.getInstance(context);
			resources = context.getResources();
			photoFiles = resources.getStringArray(photoListResId);
			thumbnailSize = size;
			clickListener = listener;
        }

		int photoListResId = R.array.Photogallery_1606192847_cb78e2075e_photo_index_files;
		
        /**
         * Holds the thumbnail view of one gallery entry
         */
        public static final class GalleryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
        	ImageView thumbnail = null;
        	
        	private PhotoClickListener clickListener;

            /**
             * size becomes both the width and the height of the thumbnail, so every cell is
             * square; the context menu listener is attached only when at least one menu action is
             * enabled.
             */
            public GalleryViewHolder(View itemView, int size, PhotoClickListener listener) {
                super(itemView);
                clickListener = listener;
                itemView.setOnClickListener(this);
                if (wallpaperEnabled || shareEnabled) {
                	itemView.setOnCreateContextMenuListener(this);
                }
                thumbnail = itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                	thumbnail.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                }
            }

			@Override
			public final void onClick(View v) {
				int entryIndex = getAdapterPosition();
				if (clickListener != null) {
					clickListener.openPhotoDetail(entryIndex);
				}
			}

			@Override
			public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				// The adapter position is stored as the menu item id, and the group id selects the
				// action: 1 for wallpaper and 3 for share, which must match the cases in
				// onContextItemSelected.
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
		
        // Create new views (invoked by the layout manager)
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        	// attachToRoot is false because the RecyclerView adds the returned view to itself.
        	View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
        	return new GalleryViewHolder(v, thumbnailSize, clickListener);
        }

        private PhotoClickListener clickListener;
        
        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
	        GalleryViewHolder holder = (GalleryViewHolder)viewHolder;
            if (holder != null && holder.thumbnail != null) {
            	// The thumbnail list and the full-size list in getPhotoPath are read with the same
            	// position, so entry N in both arrays has to describe the same photo.
            	String path = "Photogallery_1606192847_cb78e2075e/gallery_5/" + photoFiles[position];
            	ImageLoadRequest ir = new ImageLoadRequest(holder.thumbnail, path);
            	// The tag holds the requested path while the load is pending; when loadDrawable
            	// returns a drawable at once, it is shown and the tag is cleared.
            	holder.thumbnail.setTag(path);
            	BitmapDrawable d = imageLoader.loadDrawable(path, ir);
            	if (d != null) {
            		holder.thumbnail.setImageDrawable(d);
            		holder.thumbnail.setTag(null);
            	}
            }
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }
    } // class GalleryAdapter
    
    /**
     * -1 means "not resolved yet"; onCreate resolves it only in that case.
     */
    int themeId = -1;
    
    private int defaultIndex = -1;
        
    /**
     * Set just before a direct WallpaperManager write, reset if that write fails, and cleared by
     * WallpaperChangeReceiver after it shows the confirmation.
     */
    private boolean wallpaperSetPending = false;
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();    
    
    protected RecyclerView recyclerView;
    GalleryAdapter adapter;
    protected RecyclerView.LayoutManager layoutManager;
    
    /**
     * Both values are computed in onCreate from the display size; columnWidth ends up as the
     * thumbnail edge passed to the adapter.
     */
    private int columnWidth = 0;
    
    private int spanCount = 0;
		
	/**
	 * 1 selects a grid with spacing; 0 or any other value selects a single-column list.
	 */
	private int layoutMode = 1;
	
	/**
	 * Keeps the selected position across the asynchronous permission request so
	 * onRequestPermissionsResult can act on the same photo.
	 */
	private int pendingPosition;
	
	/**
	 * Returns the asset path under the gallery folder, or "" when the array entry is empty; a
	 * position outside the array throws ArrayIndexOutOfBoundsException.
	 */
	private String getPhotoPath(int position) {
		Resources resources = getResources();
		String[] photoFiles = resources.getStringArray(R.array.Photogallery_1606192847_cb78e2075e_photo_files);
		if (!"".equals(photoFiles[position]))
			return
				"Photogallery_1606192847_cb78e2075e/gallery_5/" +
				photoFiles[position];
		else
			return "";
	}
	
	/**
	 * Request code used when asking for the storage permission
	 */
	int requestCode;
	
	/**
	 * Copy image to external storage
	 * @param position
	 * @return the uri of the new file
	 */
	private Uri copyImageToPictures(int position, boolean copyAsWallpaper) {
		// Builds a target name from the asset's last path segment, picks a free file name in the
		// public Pictures subfolder, copies the asset there and asks the media scanner to index
		// it. Example: asset "…/gallery_5/photo.jpg" with copyAsWallpaper true gives
		// "wallpaper.jpg", or "wallpaper1.jpg" if that name is taken.
		String srcFileName = getPhotoPath(position);
		
		if (srcFileName == "") return null;
		
		Uri srcUri = Uri.parse(srcFileName);
		
		if (srcUri == null) return null;
		
    	String originalFileName = srcUri.getLastPathSegment();

    	String defaultFileName = originalFileName;
    	String defaultFileExt = originalFileName.substring(originalFileName.lastIndexOf("."));
    	
    	if (copyAsWallpaper) {
    		defaultFileName = "wallpaper";
    		
    		if (originalFileName != null && !"".equals(originalFileName)) {
    			defaultFileExt = originalFileName.substring(originalFileName.lastIndexOf("."));
    		} else {
    			defaultFileExt = ".jpg";
    		}
    	} else {
    		if (originalFileName == null || "".equals(originalFileName)) {
    			defaultFileName = "image";
    			defaultFileExt = ".jpg";
    		}
    	}
    	
    	File externalDirFile = null;
    	
    	// Before API 8 there is no getExternalStoragePublicDirectory, so the same Pictures path is
    	// built by hand from the storage root.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
    		externalDirFile = new File(Environment.getExternalStoragePublicDirectory(
    				Environment.DIRECTORY_PICTURES), File.separator + "BTS Songs and Wallpaper");
    	} else {
			externalDirFile = new File(Environment.getExternalStorageDirectory() + File.separator 
					+ Environment.DIRECTORY_PICTURES + File.separator + "BTS Songs and Wallpaper"
							);
    	}
    	
    	if (!externalDirFile.exists()) {
    		externalDirFile.mkdirs();
    	}
    	
    	String externalDirFileString = externalDirFile.getAbsolutePath();
    	
    	Uri photoUri = null;
    	
    	if (externalDirFileString != null) {
    		externalDirFileString = buildUniqueFilePath(externalDirFileString, defaultFileName, defaultFileExt);
    	    photoUri = externalDirFileString != null? Uri.parse(externalDirFileString): null;
    	}
    	    	    	
    	File photoFile = null;
		if (photoUri != null) photoFile = new File(photoUri.getPath());
		
		if (photoFile != null) {
			try {
				// openFd works only for assets stored uncompressed in the package; otherwise it
				// throws, and that IOException is caught here.
				copyAsset(getResources().getAssets().openFd(srcFileName), photoFile);
				
	    		// The scan broadcast lets MediaStore learn about the new file so that
	    		// findOrInsertMediaUri can find it later.
	    		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoUri));
			} catch (IOException ie) {
				ie.printStackTrace();
			}
			
		}
		
		return photoUri;
	}
	
	/**
	 * Looks up an image row whose DATA column equals the absolute path and returns its content
	 * URI. If there is no row and the file exists, a row is inserted; otherwise null is returned.
	 * The cursor is closed on both branches.
	 */
	private static Uri findOrInsertMediaUri(Context context, File file) {
		String path = file.getAbsolutePath();
		Uri result = null;
		
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ", new String[] { path }, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            result = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        
        } else {
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, path);

                result = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
		return result;
	}
	
	/**
	 * Find unique file name
	 */
	private static String buildUniqueFilePath(String dirPath, String baseName, String extension) {
		String fileName = baseName + extension;
		File file = new File(dirPath, fileName);
		int counter = 0;
		
		while (file.exists()) {
			counter++;
			fileName = baseName + counter + extension;        				        			
			file = new File(dirPath, fileName);
		}
		
		return "file://" + dirPath + File.separator + fileName;
	}
	
    /**
     * Read a file from asset and write to file system
     */
    private static void copyAsset(AssetFileDescriptor afd, File dstFile) throws IOException {
	    InputStream is = null;
	    OutputStream os = null;
	    try {
	        is = new BufferedInputStream(afd.createInputStream());
	        os = new BufferedOutputStream(new FileOutputStream(dstFile));
	        // Copies in 8 KB chunks until read returns -1; both streams are closed in finally, and
	        // any IOException is printed and rethrown to the caller.
	        byte[] buffer = new byte[8 * 1024];
	        int read = 0;
	        while ((read = is.read(buffer)) != -1) {
	            os.write(buffer, 0, read);
	        }
	    } catch (IOException ie) {
	        ie.printStackTrace();
	        throw ie;
	    } finally {
	        try {
	            if (is != null) is.close();
	            if (os != null) os.close();
	        } catch (IOException ie) {
	            ie.printStackTrace();
	            throw ie;
	        }
	    }
    }
	
	/**
	 * Set wallpaper directly from the asset on older platforms,
	 * otherwise through the 'Set as' chooser
	 */
	private void applyWallpaperFromAsset(int position) {
		// Below API 9, unless WallpaperHelper prefers the chooser, the asset is streamed straight
		// into WallpaperManager; on any other setup the copy-and-chooser path is used.
		if (!wallpaperEnabled) return;
		
    	String srcFilePath = getPhotoPath(position);
    	
    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD 
    			&& !WallpaperHelper.prefersSetAsChooser()) {
    		if (srcFilePath != "") {
    			try {
    				// Raised before the write so the ACTION_WALLPAPER_CHANGED broadcast that
    				// follows finds it set and shows the confirmation.
    				wallpaperSetPending = true;

        	        try (InputStream imageIn = getResources().getAssets().open(srcFilePath)) {
	        	        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
	        	        wallpaperManager.setStream(imageIn);
        	        }
        	        getActivityTitleForAnalytics();
    			} catch (IOException ie) {
    				wallpaperSetPending = false;
            		Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
    			}
    		}
    	} else {
        	setImageAsWallpaper(position);
    	}
	}
	
	/**
	 * Copy image file to external storage so it can be set as wallpaper.
	 * If the 'Set as' activity is not available, attempts to set it directly
	 */
	private void setImageAsWallpaper(int position) {
		// Copies the asset to public storage, resolves a MediaStore content URI for the copy and
		// offers it through an ACTION_ATTACH_DATA chooser. If no activity can handle the chooser,
		// it tries WallpaperHelper's fallback and then a direct WallpaperManager write.
		if (!wallpaperEnabled) return;
		
    	String srcFilePath = getPhotoPath(position);
    	String fileType = "image/*";

    	if (srcFilePath != "") {
    		// The early return above guarantees wallpaperEnabled is true here, so the copy is
    		// always named as a wallpaper file.
    		final Uri dstFileUri = copyImageToPictures(position, wallpaperEnabled);
					
			Uri resultImageFileUri = findOrInsertMediaUri(Photogallery_1606192847_cb78e2075e.this, new File(dstFileUri.getPath()));

	        if (resultImageFileUri != null) {
		        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
				intent.setDataAndType(resultImageFileUri, "image/*");
				intent.putExtra("mimeType", fileType);	        	

				// let the receiving app read and write the image
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				
				Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
								
				// NEW_TASK lets the chooser start in its own task.
				chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				
				getActivityTitleForAnalytics();

				try {
					startActivity(chooser);
				} catch (ActivityNotFoundException ae) {
					// The fallback returns at once; the direct write below runs only when no
					// fallback exists.
					if (WallpaperHelper.hasWallpaperFallback()) {
						WallpaperHelper.openWallpaperFallback(Photogallery_1606192847_cb78e2075e.this);
						return;
					}						
					try {
			    		if (srcFilePath != "") {
			    			try {
			    				wallpaperSetPending = true;
	
			    				try (InputStream imageIn = getResources().getAssets().open(srcFilePath)) {
				    		        WallpaperManager wallpaperManager = WallpaperManager
				    		                .getInstance(Photogallery_1606192847_cb78e2075e.this);
	
				    		        wallpaperManager.setStream(imageIn);
			    				}
			    		        getActivityTitleForAnalytics();
			    			} catch (IOException ie) {
			    				wallpaperSetPending = false;
			    	    		Toast.makeText(Photogallery_1606192847_cb78e2075e.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
			    			}
			    		}
			    	} catch (NullPointerException ne) {
			    		// ignored
			    	}
				}
	        }
	    }
	}
	
    @Override
    protected String getActivityTitleForAnalytics() {
        return "" + getString(R.string.Photogallery_1606192847_cb78e2075e_activity_title);
    }

	@Override
    public void onBackPressed() {
            super.onBackPressed();
    }
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Group ids 1 and 3 come from the holder's context menu. Group 2 is accepted and does
		// nothing, and any other group is passed to the parent.
		int itemId = item.getItemId();
				
		// The item id carries the adapter position, so RecyclerView.NO_POSITION means no
		// gallery entry is attached and the item is left to the parent.
		if (itemId == RecyclerView.NO_POSITION) {
			return super.onContextItemSelected(item);
		}
		
		boolean handled = true;
		
		switch (item.getGroupId()) {
		case 1:
			if (wallpaperEnabled) {
				// Stored in the field so the dialog's listener can request the permission with the
				// same code; onRequestPermissionsResult handles only code 2.
				requestCode = 2;
				pendingPosition = itemId;
				
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
			            != PackageManager.PERMISSION_GRANTED) {
					
					// Should we show an explanation?
					if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						String message = getString(R.string.file_save_permission_request);
						
						DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
							
							@Override
							public final void onClick(DialogInterface dialog, int which) {
								if (which == DialogInterface.BUTTON_POSITIVE)
									ActivityCompat.requestPermissions(Photogallery_1606192847_cb78e2075e.this,
			                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
			                                requestCode);
							}
						};
						
						new android.support.v7.app.AlertDialog.Builder(this)
							.setMessage(message)
							.setPositiveButton(android.R.string.ok, listener)
							.setNegativeButton(android.R.string.cancel, listener)
							.create()
							.show();
					} else {
						// No explanation needed, we can request the permission.
						ActivityCompat.requestPermissions(this,
			                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
			                    2);
					}
				} else {
					// With the permission already granted, the wallpaper is applied at once,
					// without a round trip through onRequestPermissionsResult.
					applyWallpaperFromAsset(pendingPosition);
				}
			}
			break;
		case 2:
			break;
		case 3:
			if (shareEnabled) {
				Intent intent = null;
					
				if (shareEnabled) {
					// The shared stream is a content URI under the app's asset provider authority,
					// followed by the asset path; an empty path leaves intent null, so nothing is
					// started.
					intent = new Intent(android.content.Intent.ACTION_SEND);
					intent.setType("image/jpeg");

		        	String srcFilePath = getPhotoPath(itemId);
					
		        	if (srcFilePath != "") {
		        		intent.putExtra(android.content.Intent.EXTRA_STREAM, 
	    	    				Uri.parse("content://com.music.bts.provider.FileAssetProvider/" + srcFilePath));
				        intent = Intent.createChooser(intent, getString(R.string.share_using));
				    } else {
				    	intent = null;
				    }
				}
				if (intent != null) startActivity(intent);
			}
			break;
		default:
			// some unknown items may be from parent.
			handled = super.onContextItemSelected(item);
		}
		
		return handled;
	}
		
	@Override
	protected boolean isParentReachable() {
		return navHelper.isParentReachable(this, "material");
	}
    
	@Override
	public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity instance.
		IntentFilter wallpaperChangeFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperChangeReceiver, wallpaperChangeFilter);
    	
		// The theme id is resolved only when it has not been set yet.
		if (themeId == -1) themeId = ThemeResolver.resolveThemeId(this);
		     
        setToolbarTitle(R.string.Photogallery_1606192847_cb78e2075e_activity_title);
        		
		recyclerView = findViewById(R.id.recycler);
		
		if (recyclerView != null) {
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			
			// thumbnails are about a third of the shorter screen side, spread over the full width
			columnWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			spanCount = display.getWidth() / columnWidth;
			double widthRatio = display.getWidth();
			widthRatio = widthRatio / columnWidth;
			if (spanCount < widthRatio) {
				spanCount++;
			}
			columnWidth = display.getWidth() / spanCount;
						        		
			// set this to true if you want to use a fixed size
		    recyclerView.setHasFixedSize(true);
	
		    switch (layoutMode) {
		    case 0:
				layoutManager = new LinearLayoutManager(this);
				break;
			case 1:
				layoutManager = new GridLayoutManager(this, spanCount);
				break;
			default:
				layoutManager = new LinearLayoutManager(this);
		    }
		    
			recyclerView.setLayoutManager(layoutManager);
			
			// The activity passes itself as the PhotoClickListener, so taps on a thumbnail come
			// back to openPhotoDetail with the adapter position.
			adapter = new GalleryAdapter(this, columnWidth, this);
			
			if (layoutMode == 1)
				recyclerView.addItemDecoration(
						new GridSpacingDecoration(this, 4.0F));
			
			recyclerView.setAdapter(adapter);
		}				
		
		// The ad is loaded into the content ad container once the layout and the list are set up.
		AdLoader.loadAd(
			Photogallery_1606192847_cb78e2075e.this,
			findViewById(com.music.bts.R.id.contentAdLayout));
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	return super.onCreateOptionsMenu(menu);
    }    

    @Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdLoader.loadAd(this, findViewById(com.music.bts.R.id.contentAdLayout));
	}

	@Override
    public void onDestroy() {
        super.onDestroy();
		// Pairs with the registration in onCreate; leaving it out would leak the receiver after
		// the activity is destroyed.
		unregisterReceiver(wallpaperChangeReceiver);
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Handle result of permission requests
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
	                                       String permissions[], int[] grantResults) {
	        // Codes other than 2 belong to the parent class. An empty grantResults array means the
	        // request was cancelled, so nothing is applied.
	        if (requestCode != 2) {
		        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		        return;
	        }
	        
	        // If request is cancelled, the result arrays are empty.
	        if (grantResults.length > 0 && grantResults[0]
	                == PackageManager.PERMISSION_GRANTED) {

	            // permission was granted, proceed

	            applyWallpaperFromAsset(pendingPosition);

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
        setContentView(R.layout.photo_index_main);
	}

    @Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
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
	public final void openPhotoDetail(int position) {
		try {
			// The detail class is loaded by name. CLEAR_TOP reuses an existing detail instance in
			// the task, and "index_position" tells it which photo to show. If the class cannot be
			// found, nothing is launched.
			Class detail = Class.forName("com.music.bts.Photogallery_1606192847_cb78e2075e_Content");
			 
	    	Intent intent = new Intent(this, detail);
	        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        intent.putExtra("index_position", position);
	        ActivityLauncher.launch(this, intent);
		} catch (ClassNotFoundException ce) {
			// should not happen
		} 
	}
}
