/*
 * Shows a fixed set of bundled asset photos in a swipeable pager, one fragment per photo, with the
 * title and caption for each page read from parallel string arrays at the same index. Page
 * callbacks and the captions menu toggle push the shared captionsVisible flag into live fragments,
 * which the adapter tracks through weak references keyed by position. Sharing hands a content URI
 * for the asset to a chooser. Setting a wallpaper first checks storage permission, then copies the
 * asset into the public Pictures folder, finds or inserts its media store row and offers a set-as
 * chooser, with direct WallpaperManager streaming as a fallback. The caption flag survives
 * recreation through the saved state bundle.
 */
package com.dradaza.dragball.draw.free;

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

import com.dradaza.dragball.draw.free.ads.AdPlacement;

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

public class Gallery154791 extends AndromoActivity implements ViewPager.OnPageChangeListener
{

	PhotoViewPager pager;
	PhotoPagerAdapter pagerAdapter;
	
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it only lives as long as this
	 * activity.
	 */
	private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperChangedReceiver();
	/**
	 * Set just before a direct WallpaperManager stream so that the next wallpaper-changed
	 * broadcast shows one success toast; cleared by that broadcast or by a failed stream.
	 */
	private boolean awaitingWallpaperResult = false;
	private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
	private boolean shareEnabled = true;
	private boolean captionsEnabled = true;
	/**
	 * Caption visibility applied to every page; starts from captionsEnabled and is restored from
	 * the CaptionState key after recreation.
	 */
	private boolean captionsVisible = captionsEnabled;
	/**
	 * When true, onCreate jumps the pager to the index_position extra of the launching intent.
	 */
	private boolean restoreIndexFromIntent = false;
	private AdManager adManager = null;
	/**
	 * Written by checkWallpaperPermission; onRequestPermissionsResult matches the value 2 that it
	 * is set to.
	 */
	private int storagePermissionRequestCode;
	int selectedIndex = -1;
	
	/**
	 * Shared by all instances; isParentReachable delegates to it.
	 */
	private static AndromoActivity.ThemeHelper parentResolver = new AndromoActivity.ThemeHelper();
	
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
	{
		/**
		 * Maps a position to the fragment last instantiated there, weakly held so the captions
		 * toggle can reach live pages without keeping destroyed ones alive. Entries are cleared
		 * but never removed, so a key may point at nothing.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();
  	 	public PhotoPagerAdapter(FragmentManager fm) 
  	 	{
  	 		super(fm);
  	 	}
  	 
  	 	@Override
  	 	public final void destroyItem(ViewGroup container, int position, Object object)
  	 	{
  	 		// The key stays in the map; only the referent is dropped, so later lookups see a null
  	 		// fragment rather than a stale one.
  	 		super.destroyItem(container, position, object);
			WeakReference<Fragment> ref = fragmentRefs.get(position);
			if (ref != null)
			{
				ref.clear();
			}
		}

  	 	@Override
  	 	public final int getCount()
  	 	{
  	 		// The page count is the length of the file-name array; titles and captions are read by
  	 		// the same position, so those arrays must be at least as long.
  	 		return getResources().getStringArray(R.array.Gallery154791_photo_files).length;
  	 	}
  	 
		@Override
  	 	public final Fragment getItem(int position) 
  	 	{
  	 		Resources res = getResources();
  	 		if (res == null)
  	 		{
  	 			return null;
  	 		}
  	 		
			String[] photos = res.getStringArray(R.array.Gallery154791_photo_files);
			String[] photoTitles = res.getStringArray(R.array.Gallery154791_photo_titles);
			String[] photoCaptions = res.getStringArray(R.array.Gallery154791_photo_captions);
	
			if (photos == null || photoTitles == null || photoCaptions == null)
			{
				return null;
			}
			
			// Joins the gallery's asset folder with the file name, e.g. position 0 with file a.jpg
			// gives Gallery154791/gallery_808184_685324_154791/a.jpg. The current captionsVisible
			// is passed in, so a newly created page starts in the current caption state.
			return PhotoViewerFragment.newInstance("Gallery154791/gallery_808184_685324_154791/" + photos[position],
  		   		photoTitles[position], photoCaptions[position], captionsVisible, adManager);
		}
		
		@Override
  	 	public final Object instantiateItem(ViewGroup container, int position) 
		{
			// The superclass returns the fragment it already holds for this position or creates
			// one through getItem; in both cases the stored weak reference is replaced so it
			// points at the current fragment.
			final Object obj = super.instantiateItem(container, position);
			final PhotoViewerFragment fragment = (obj != null) ? (PhotoViewerFragment)obj : null;
			if (obj != null)
			{
				WeakReference<Fragment> ref = fragmentRefs.get(position);
				if (ref != null)
				{
					ref.clear();
				}
				fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
			}
			return obj;
  	 	}		
	}
	
	private final class WallpaperChangedReceiver extends BroadcastReceiver
	{
		@Override
		public final void onReceive(Context context, Intent intent)
		{
			// Only wallpaper changes made by the direct stream path produce the toast; changes
			// from elsewhere arrive with the flag false and are ignored.
			if (awaitingWallpaperResult)
			{
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				awaitingWallpaperResult = false;
			}
		}
	}

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Gallery154791_activity_title);
	}
	
	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Photo";
	}	
	
	@Override
	public void onBackPressed()
	{			
		super.onBackPressed();
	}

	/**
	 * Returns a chooser wrapping an image/jpeg ACTION_SEND whose stream is the provider authority
	 * followed by the asset path, or null when sharing is off or the index has no asset.
	 */
	private Intent createShareIntent(int photoIndex)
	{
		if (!shareEnabled)
		{
			return null;
		}
		
		Intent shareIntent = null;
		if (shareEnabled)
		{
			shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/jpeg");
			final String assetPath = getPhotoAssetPath(photoIndex);
			if (assetPath != "")
			{
				// The asset is served through the app's content provider
				shareIntent.putExtra(Intent.EXTRA_STREAM,
						Uri.parse("content://com.dradaza.dragball.draw.free.provider.FileAssetProvider" + '/' + assetPath));
			}
			else
			{
				shareIntent = null;	
			}
		}
		
		if (shareIntent != null)
		{
			shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
			return shareIntent;
		}
		
		return null;
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) 
	{
		// The menu acts on the page currently shown, not on the view that opened it.
		final int index = pager.getCurrentItem();
	
		if (index == -1)
		{
			return super.onContextItemSelected(item);	
		}
	
		// Group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is share; 2 is
		// consumed without any action.
		switch (item.getGroupId())
		{
			case 1:
			{
				if (wallpaperEnabled)
				{
					checkWallpaperPermission();
				}
				return true;
			}
			case 2:
			{
				return true;
			}
			case 3:
			{
				if (shareEnabled)
				{
					Intent shareIntent = createShareIntent(index);
					if (shareIntent != null)
					{
						startActivity(shareIntent);
					}
				}
				return true;
			}
		}
		return super.onContextItemSelected(item);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setToolbarTitle(R.string.Gallery154791_activity_title);
		// Saved state takes precedence so a rotation keeps the caption toggle; a missing key falls
		// back to visible.
		if (savedInstanceState != null)
		{
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		else
		{
			captionsVisible = captionsEnabled;
		}
		
		// This must run before the adapter is attached, because getItem passes adManager into
		// every fragment it creates.
		adManager = AdManager.getInstance(this);
		
		// This registration is paired with the unregister call in onDestroy.
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		this.registerReceiver(wallpaperChangedReceiver, intentFilter);
		
		pagerAdapter = new PhotoPagerAdapter(this.getSupportFragmentManager());
		// Set up the ViewPager with the photo adapter.
		pager = (PhotoViewPager)findViewById(R.id.pager);
		// Converts 16dp to pixels for the gap between pages, e.g. 32 pixels on a display with
		// density 2.
		pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
		  getResources().getDisplayMetrics()));
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);
		// A missing extra or a value of -1 leaves the pager on its first page.
		if (restoreIndexFromIntent)
		{
			Bundle extras = getIntent().getExtras();
			int recallIndex = -1;
			if (extras != null)
			{
				recallIndex = extras.getInt("index_position", -1);
			}
			if (recallIndex != -1)
			{
				pager.setCurrentItem(recallIndex, false);
			}
		}
				
		// onDelayedAdLoad loads the same banner into the same layout with the same placement.
		AdBannerLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout),
		AdPlacement.CONTENT);
		
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}
	
	@Override
	protected int getDetailOverridesResId()
	{
		int id = super.getDetailOverridesResId();
		// Unpinned detail styles are swapped for their pinned counterparts; any other style id is
		// returned unchanged.
		if (id == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
		{
			return R.style.DetailOverrides_PinnedWithBackgroundImage;
		}
		else if (id == R.style.DetailOverrides_UnpinnedNoImage)
		{
			return R.style.DetailOverrides_PinnedNoImage;
		}
		else
		{
			return id;
		}
	}
	
	@Override
	protected boolean isDetailActivity()
	{
		return true;
	}
	
	@Override
	protected boolean isParentReachable()
	{
		return parentResolver.isParentReachable(this, "material"); 
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}	
	
	@Override
	protected boolean isToolbarEnabled()
	{			
		return true;
	}	
	
	@Override
	public void onCreateContextMenu(ContextMenu menu,
			View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		// Group ids here are what onContextItemSelected switches on.
		if (wallpaperEnabled)
		{
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (shareEnabled)
		{
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		final MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.photo_viewer_options_menu, menu);
		// Items from the inflated menu are removed when their feature is turned off.
		if (menu != null)
		{
			if (!captionsEnabled)
			{
				menu.removeItem(R.id.captions);
			}
			
			if (!wallpaperEnabled)
			{
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}
		
		if (shareEnabled)
		{
			// Added in code with the id R.id.share so onOptionsItemSelected routes it to the share
			// case.
			MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
			if (item != null)
			{
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (item != null)
				{
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
	
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		AdBannerLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout),
		AdPlacement.CONTENT);
	}
	
	@Override
	public void onDestroy()
	{			
		super.onDestroy();
		// Unregistering pairs with the registration in onCreate.
		this.unregisterReceiver(wallpaperChangedReceiver);
	}

	/**
	 * With write storage permission already granted, sets the current page as wallpaper at once;
	 * otherwise requests it, first through a rationale dialog when the platform asks for one. A
	 * grant arrives later in onRequestPermissionsResult with request code 2.
	 */
	private void checkWallpaperPermission()
	{
		storagePermissionRequestCode = 2;
  	
		if (android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
			PackageManager.PERMISSION_GRANTED)
		{
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				String message = getString(R.string.file_save_permission_request);
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
				{
					@Override
					public final void onClick(DialogInterface dialogInterface, int i)
					{
						// The same listener serves both buttons, so only the positive button leads
						// to the request; cancel just closes the dialog.
						if (i != DialogInterface.BUTTON_POSITIVE)
						{
							return;
						}
						
						ActivityCompat.requestPermissions(Gallery154791.this,
							new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
							storagePermissionRequestCode);
					}
				};
				
				new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
			}
			else
			{
				ActivityCompat.requestPermissions(this, new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
			}
		}
		else
		{
			this.setAsWallpaper(pager.getCurrentItem());
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId())
		{
			case R.id.share:
			{
				startActivity(createShareIntent(pager.getCurrentItem()));
				return true;
			}
			case R.id.set_as_wallpaper:
			{
			  checkWallpaperPermission();
			  return true;
			}
			case R.id.captions:
			{
				// Only the visible page animates; other live fragments switch without animation,
				// and pages not yet created pick up the flag from getItem.
				captionsVisible = !captionsVisible;
				int currentIndex = pager.getCurrentItem();
				applyCaptionState(currentIndex, captionsVisible, true);
				for (int i=0; i<pagerAdapter.getCount(); ++i)
				{
					Fragment fragment = null;
					// Positions whose fragment was destroyed or never made yield null and are
					// skipped.
					WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
					if (ref != null)
					{
						fragment = ref.get();
					}
					PhotoViewerFragment photoFragment = (PhotoViewerFragment)fragment;
					if (i != currentIndex && photoFragment != null)
					{
						photoFragment.setCaptionVisible(captionsVisible, false);
					}
				}
				return true;
			}
		}
			
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Returns the full asset path for a page, or an empty string when the index is out of range or
	 * its file name is blank; callers treat the empty string as having no asset.
	 */
	private String getPhotoAssetPath(int index)
	{
		String photos[] = getResources().getStringArray(R.array.Gallery154791_photo_files);
		
		if ((index < 0) || (index >= photos.length) || ("".equals(photos[index])))
		{
			return "";
		}
		return "Gallery154791/gallery_808184_685324_154791/" + photos[index];
	}
	
	@Override
	public final void onPageScrollStateChanged(int state)
	{
	}
	
	private void applyCaptionState(int index, boolean state, boolean animate)
	{
		// Guards calls from onPageScrolled, where position + 1 on the last page is past the end.
		if ((index < 0) || (index >= this.pagerAdapter.getCount()))
		{
			return;
		}
		// Returns the fragment the adapter already holds for that index, or creates one through
		// getItem.
		PhotoViewerFragment fragment = (PhotoViewerFragment)this.pagerAdapter.instantiateItem(pager, index);

		if (fragment != null)
		{
			fragment.setCaptionVisible(state, animate);
		}
	}
	
	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		// While swiping, both the page leaving and the page entering are updated, so a page
		// sliding in already shows the current caption state.
		applyCaptionState(position, captionsVisible, false);
		applyCaptionState(position + 1, captionsVisible, false);	
	}
  	 
	@Override
	public final void onPageSelected(int position) 
	{	
		pager.activePhotoView = null;
		
		applyCaptionState(position, captionsVisible, false);
	}	
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Code 2 is the value set in checkWallpaperPermission; a denial or empty result leaves
		// things unchanged.
		if (requestCode == 2)
		{
			if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
			{
				this.setAsWallpaper(pager.getCurrentItem());
			}
		}
		else
		{
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState)
	{
		// Reads the same key and default as onCreate, before the superclass restores the rest of
		// the state.
		if (savedInstanceState != null)
		{
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		
		super.onRestoreInstanceState(savedInstanceState);
	}	
		
  	@Override
 	protected void onResume()
  	{
  		super.onResume();
  	}
 
  	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
  	{
  		super.onSaveInstanceState(savedInstanceState);
		
		// Stores the caption toggle under CaptionState for onCreate and onRestoreInstanceState to
		// read back.
		if (savedInstanceState != null)
		{
  			savedInstanceState.putBoolean("CaptionState", captionsVisible);
			
		}
  	}	
  	
  	@Override
	protected void onStart()
  	{
  		super.onStart();
		  
  	}
 
  	@Override
	protected void onStop()
  	{
  		super.onStop();
  	}
  	
	private Uri copyPhotoToPictures(int photoIndex, boolean wallpaperMode)
	{
		String assetPath = getPhotoAssetPath(photoIndex);
		
		if (assetPath == "")
		{
			return null;
		}
		
		Uri sourceUri = Uri.parse(assetPath);
		if (sourceUri == null)
		{
			return null;	
		}
		
		String filename = sourceUri.getLastPathSegment();
		String extension = filename.substring(filename.lastIndexOf("."));
		
		if (wallpaperMode)
		{
			if ((filename == null) || ("".equals(filename)))
			{
				filename = "wallpaper";
				extension = ".jpg";
			}
			else
			{
				extension = filename.substring(filename.lastIndexOf("."));
				filename = "wallpaper";
			}
			
		}
		else
		{
			if ((filename == null) || ("".equals(filename)))
			{
				filename = "image";
				extension = ".jpg";
			}
		}

		File destDir;
  	  	// Older platforms without the public directory method get the same Pictures subfolder
  	  	// built by hand from the storage root.
  	  	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
  		{
  	  		destDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Draw Goku Super Saiyan");
  	  	}
  	  	else
  	  	{
			destDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Draw Goku Super Saiyan");
  	  	}
  	  	if (!destDir.exists())
		{
			destDir.mkdirs();
		}
		
		String pathToFile = destDir.getAbsolutePath();

		if (pathToFile != null)
		{	
			pathToFile = buildUniqueFileUri(pathToFile, filename, extension);
		}
		
		Uri destUri = null;
		Uri scannedUri = null;
		File outputFile = null;
		if (pathToFile != null)
		{
			// The path part of the parsed URI gives the output file, and the same URI goes to the
			// media scanner and back to the caller.
			destUri = Uri.parse(pathToFile);
			if (destUri != null)
			{
				outputFile = new File(destUri.getPath());
			}
			scannedUri = destUri;
		}
		
		if (outputFile != null)
		{
			try
			{
				AssetFileDescriptor afd = getResources().getAssets().openFd(assetPath);
				copyAssetToFile(afd, outputFile);
				Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scannedUri);
				sendBroadcast(scanIntent);
			}
			catch (IOException ex)
			{
				// The error is printed, and null is returned so no missing or partial file is offered.
				ex.printStackTrace();				
				return null;
			}
		}
		return scannedUri;
	}
	
	/**
	 * Streams the asset into the file in 8 KiB chunks; the input is closed before the output, and
	 * any failure while reading, writing or closing is printed and rethrown to the caller.
	 */
	private static void copyAssetToFile(AssetFileDescriptor afd, File outputFile) throws IOException
	{
		InputStream is = null;
		OutputStream os = null;

		try
		{
			byte[] buf = new byte[8 * 1024];
			int bytesRead;
			is = new BufferedInputStream(afd.createInputStream());
			os = new BufferedOutputStream(new FileOutputStream(outputFile));
			while ((bytesRead = is.read(buf)) != -1)
			{
				os.write(buf, 0, bytesRead);
			}
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
			throw ex;
		}
		finally
		{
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
			catch (IOException ex)
			{
				ex.printStackTrace();
				throw ex;
			}
		}
	}
	
	private static String buildUniqueFileUri(String parent, String filename, String extension)
	{
		String filePart = filename + extension;
		File file = new File(parent, filePart);
		int counter = 0;
		while (file.exists())
		{
			counter++;
			filePart = filename + counter + extension;
		  file = new File(parent, filePart);
		}
  	  
		return "file://" + parent + File.separator + filePart;
	}	
	
	/**
	 * Below Gingerbread without chooser support, the asset is streamed straight into
	 * WallpaperManager. Otherwise the asset is copied to Pictures, matched to a media store row
	 * and offered to a set-as chooser; if no activity takes that chooser, a fallback screen is
	 * shown when one exists, else the asset is streamed directly. Copy and stream failures show a
	 * failure toast.
	 */
	private void setAsWallpaper(int index)
	{
		  if (!wallpaperEnabled)
		  {
				return;
		  }
		  if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)
		  {
				if (!WallpaperSupport.isChooserSupported())
				{
					String assetPath = getPhotoAssetPath(index);
					if (assetPath != "")
					{
						try
						{
							// The flag is raised before setStream so the wallpaper-changed
							// broadcast that follows shows the success toast.
							awaitingWallpaperResult = true;
							try (InputStream wallpaperStream = getResources().getAssets().open(assetPath))
							{
								WallpaperManager.getInstance(this).setStream(wallpaperStream);
							}
							getActivityTitleForAnalytics();
							return;
						}
						catch (IOException ex)
						{
							awaitingWallpaperResult = false;
							Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
							return;
						}
					}
					return;
				}
			}
			
			if (wallpaperEnabled)
			{
				String assetPath = getPhotoAssetPath(index);
				if (assetPath != "")
				{
					// Passes wallpaperEnabled, which is true here, so the copy is named wallpaper
					// with the asset's extension.
					Uri destUri = copyPhotoToPictures(index, wallpaperEnabled);
					if (destUri == null)
					{
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
						return;
					}
					
					File f = new File(destUri.getPath());
					String filePath = f.getAbsolutePath();
					Uri uri = null;
					// Looks up the copy by its file path in the external images table; when the
					// scanner has not indexed it yet, a row with that path is inserted so there is
					// a content URI to hand to the chooser.
					Cursor cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.ImageColumns._ID }, MediaStore.Images.ImageColumns.DATA + "=? ", new String[] { filePath }, null);
					if ((cursor != null) && (cursor.moveToFirst()))
					{
						int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
						uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
					}
					else if (f.exists())
					{
						ContentValues values = new ContentValues();
						values.put(MediaStore.Images.ImageColumns.DATA, filePath);
						uri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					}
					if (cursor != null)
					{
						cursor.close();
					}
					
	
					if (uri != null)
					{
						Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
						intent.setDataAndType(uri, "image/*");
						intent.putExtra("mimeType", "image/*");
						// Lets whichever app is chosen read the content URI it receives.
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						
						Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
						chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getActivityTitleForAnalytics();
						try
						{
							startActivity(chooserIntent);
						}
						catch (ActivityNotFoundException ex)
						{
							if (WallpaperSupport.hasFallback())
							{
								WallpaperSupport.showFallback(this);
								return;
							}
							else
							{
								try
								{
									if (assetPath != "")
									{
										try
										{
											// Same direct stream as the pre-Gingerbread path, used
											// when no app can take the set-as chooser and no
											// fallback screen exists.
											awaitingWallpaperResult = true;
											try (InputStream wallpaperStream = getResources().getAssets().open(assetPath))
											{
												WallpaperManager.getInstance(this).setStream(wallpaperStream);
											}
											getActivityTitleForAnalytics();
											return;
										}
										catch (IOException ioEx)
										{
											awaitingWallpaperResult = false;
											Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
											return;
										}
									}
								}
								catch (NullPointerException npe)
								{
									return;
								}
							}
						}
					}
				}
			}
		}

		@Override
		protected void setContentView()
		{
			// The layout must contain the pager and contentAdLayout views that onCreate looks up.
			setContentView(R.layout.photo_main);
		}
}
