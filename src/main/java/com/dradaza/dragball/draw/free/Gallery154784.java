/*
 * Shows a swipeable gallery of photos bundled as assets, one PhotoViewerFragment per page, built
 * from three parallel string arrays (file names, titles, captions) indexed by page position. The
 * options and context menus pass the current page index to sharing or to wallpaper setting.
 * Sharing wraps a content URI for the asset path in a chooser. Setting a wallpaper first checks
 * write-storage permission, then copies the asset into Pictures, finds or inserts its MediaStore
 * row and offers an ATTACH_DATA chooser, with direct WallpaperManager streaming as the other
 * route. Caption visibility is one activity-wide flag: it is saved across recreation and pushed to
 * fragments as pages scroll or the captions item toggles.
 */
package com.dradaza.dragball.draw.free;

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

public class Gallery154784 extends AndromoActivity implements ViewPager.OnPageChangeListener
{
	/**
	 * Seeds captionsShown, and when false the captions item is removed from the options menu.
	 */
	private boolean captionsEnabledByDefault = true;

	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager pager;
	int currentIndex = -1;
	private boolean useIndexExtra = false;
	/**
	 * Computed once when the activity is constructed; gates the wallpaper menu items and
	 * setAsWallpaper.
	 */
	private boolean canSetWallpaper = !DeviceCapabilities.isWallpaperUnsupported();
	private boolean canShare = true;
	/**
	 * An inner class, so it reads and clears this activity's wallpaperPending field.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
	/**
	 * Set true just before a direct WallpaperManager.setStream call, and cleared either on
	 * IOException or by the receiver once the change broadcast arrives.
	 */
	private boolean wallpaperPending = false;
	/**
	 * Passed to each new fragment in getItem and pushed to live ones by updateFragmentCaptions;
	 * toggled by the captions menu item.
	 */
	private boolean captionsShown = captionsEnabledByDefault;
	private AdManager adManager = null;

	@Override
    protected void setContentView()
    {
    	setContentView(R.layout.photo_main);
    }

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Photo";
	}

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Gallery154784_activity_title);
	}

	@Override
	protected boolean isDetailActivity()
	{
		return true;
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
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	@Override
	protected boolean isParentReachable()
	{
		return activityHelper.isParentReachable(this, "material");
	}

	/**
	 * Swaps each of the two unpinned detail styles for its pinned counterpart; any other style
	 * from the superclass is returned unchanged.
	 */
	@Override
	protected int getDetailOverridesResId()
	{
		int baseStyleResId = super.getDetailOverridesResId();
		if (baseStyleResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
		{
			return R.style.DetailOverrides_PinnedWithBackgroundImage;
		}
		else
		{
			if (baseStyleResId == R.style.DetailOverrides_UnpinnedNoImage)
			{
				return R.style.DetailOverrides_PinnedNoImage;
			}
			else
			{
				return baseStyleResId;
			}
		}
	}
	private static ThemeHelper activityHelper = new ThemeHelper();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Gallery154784_activity_title);

		// Restored before the adapter is attached, because getItem hands captionsShown to every
		// fragment it creates; a bundle without the key reads as shown.
		if (savedInstanceState != null)
		{
			captionsShown = savedInstanceState.getBoolean("CaptionState", true);
		}
		adManager = AdManager.getInstance(this);

		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, intentFilter);
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		pager = (PhotoViewPager)findViewById(R.id.pager);

		// Converts 16dp to pixels for the current density, e.g. 16 × 2.0 = 32 px; the cast drops
		// any fraction.
		final int margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        pager.setPageMargin(margin);

        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        // The "index_position" extra is read only when useIndexExtra is set; a missing extra reads
        // as -1 and leaves the pager on its first page.
        if (useIndexExtra)
        {
            Bundle extras = getIntent().getExtras();
            int photoIndex = -1;
            if (extras != null)
            {
                photoIndex = extras.getInt("index_position", -1);
            }

            if (photoIndex != -1)
            {
                pager.setCurrentItem(photoIndex, false);
            }
        }
		LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
		// The same banner load runs again from onDelayedAdLoad.
		AdBannerLoader.loadBanner(this, adLayout, AdPlacement.CONTENT);
	}

	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
		AdBannerLoader.loadBanner(this, adLayout, AdPlacement.CONTENT);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
    	MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);
		if (menu != null)
		{
			// Items are removed after inflation, so the menu resource may always declare them.
			if (!captionsEnabledByDefault)
			{
				menu.removeItem(R.id.captions);
			}
			if (!canSetWallpaper)
			{
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}
		// The share item is added in code rather than from the menu resource, and is always shown
		// as a toolbar action with the share icon.
		if (canShare)
		{
			MenuItem item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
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
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
        switch (item.getItemId())
        {
			case R.id.captions:
			{
                // The visible page animates its caption change; every other live page switches at
                // once without animation.
                captionsShown = !captionsShown;
                int currentPage = pager.getCurrentItem();
                updateFragmentCaptions(currentPage, captionsShown, true);
                WeakReference<Fragment> fragmentRef = null;
                PhotoViewerFragment fragment = null;
                // Other pages are reached through the adapter's weak references; a page whose
                // fragment was destroyed or collected is skipped and gets the flag later from
                // getItem or onPageScrolled.
                for (int i = 0; i < pagerAdapter.getCount(); i++)
                {
	                if (i != currentPage)
	                {
		                fragmentRef = pagerAdapter.fragmentRefs.get(i);
		                fragment = (fragmentRef != null) ? (PhotoViewerFragment)fragmentRef.get() : null;
		                if (fragment != null)
		                {
			                fragment.setCaptionVisible(captionsShown, false);
		                }
	                }
                }
				return true;
			}
			case R.id.set_as_wallpaper:
			{
				checkStoragePermission();
				return true;
			}
			case R.id.share:
			{
				// Acts on whichever page is currently shown.
				startActivity(createShareIntent(pager.getCurrentItem()));
				return true;
			}
        }
        return super.onOptionsItemSelected(item);
	}

	/**
	 * Holds 2, the code that onRequestPermissionsResult matches; the dialog listener reads it when
	 * the OK button is pressed.
	 */
	private int permissionRequestCode;

	/**
	 * Has three outcomes: if permission is already granted the wallpaper is set at once; if the
	 * system wants a rationale a dialog is shown whose OK button requests it; otherwise it is
	 * requested directly. Requests come back through onRequestPermissionsResult under code 2.
	 */
	private void checkStoragePermission()
	{
		permissionRequestCode = 2;
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
				PackageManager.PERMISSION_GRANTED)
		{
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				String permissionMessage = getString(R.string.file_save_permission_request);
				android.content.DialogInterface.OnClickListener clickListener = new android.content.DialogInterface.OnClickListener()
				{
					@Override
					public final void onClick(android.content.DialogInterface dialog, int which)
					{
						// Only the positive button requests the permission; cancel falls through
						// to default and does nothing.
						switch (which)
						{
							default:
							{
								break;
							}
							case DialogInterface.BUTTON_POSITIVE:
							{
								ActivityCompat.requestPermissions(Gallery154784.this, new String[]
										{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
								break;
							}
						}
					}
				};
				new android.support.v7.app.AlertDialog.Builder(this).setMessage(permissionMessage).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).create().show();
			}
			else
			{
				ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
			}
		}
		else
		{
			setAsWallpaper(pager.getCurrentItem());
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch (requestCode)
		{
			case 2:
			{
				// An empty grantResults array means the request was interrupted. Only the first
				// entry is checked, since a single permission is requested. The page used is the
				// one current when the result arrives.
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
				{
					setAsWallpaper(pager.getCurrentItem());
				}
				break;
			}
			default:
			{
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		// Reads the same key with the same default as onCreate, so both restore paths agree.
		if (savedInstanceState != null)
		{
			captionsShown = savedInstanceState.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if (outState != null)
		{
			// The key must match the two readers in onCreate and onRestoreInstanceState.
			outState.putBoolean("CaptionState", captionsShown);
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

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		// Every item has id 0; onContextItemSelected tells them apart only by group id.
		if (canSetWallpaper)
		{
			// group 1: set as wallpaper
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (canShare)
		{
			// group 3: share
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		boolean itemHandled = true;
		int photoIndex = pager.getCurrentItem();
		// A pager with no current page leaves the item to the superclass.
		if (photoIndex == -1)
		{
			return super.onContextItemSelected(item);
		}
		switch (item.getGroupId())
		{
			case 1:
			{
				if (canSetWallpaper)
				{
					checkStoragePermission();
				}
				break;
			}
			// Group 2 is never added in onCreateContextMenu; it is consumed here without action
			// and reported as handled.
			case 2:
			{
				break;
			}
			case 3:
			{
				if (canShare)
				{
					Intent shareIntent = createShareIntent(photoIndex);
					if (shareIntent != null)
					{
						startActivity(shareIntent);
					}
				}
				break;
			}
			default:
			{
				itemHandled = super.onContextItemSelected(item);
				break;
			}
		}
		return itemHandled;
	}

	private final class WallpaperSetReceiver extends BroadcastReceiver
	{

		@Override
		public final void onReceive(Context context, Intent intent)
		{
			// The toast appears only for changes this activity started through setStream; changes
			// made through the chooser route or by other apps leave wallpaperPending false and
			// show nothing.
			if (wallpaperPending)
			{
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}
	@Override
	public final void onPageScrollStateChanged(int position)
	{
	}

	@Override
	public final void onPageScrolled(int position, float offset, int offsetPixels)
	{
		// While dragging, the page at position and the one after it are both partly visible, so
		// both get the current flag; updateFragmentCaptions ignores position + 1 past the last
		// page.
		updateFragmentCaptions(position, captionsShown, false);
		updateFragmentCaptions(position + 1, captionsShown, false);
	}

	@Override
	public final void onPageSelected(int position)
	{
        pager.activePhotoView = null;
        updateFragmentCaptions(position, captionsShown, false);
	}

	private static String uniqueFileUri(String directory, String baseFileName, String extension)
	{
		String filename = baseFileName + extension;
		File file = new File(directory, filename);
		int attempts = 0;
		while (file.exists())
		{
			attempts++;
			filename = baseFileName + attempts + extension;
			file = new File(directory, filename);
		}
		return "file://" + directory + File.separator + filename;
	}

	/**
	 * Copies the asset into a subfolder of Pictures and requests a media scan. Null is returned
	 * when the copy throws, so setAsWallpaper offers no missing or partial file.
	 */
	private Uri copyToPictures(int index, boolean forWallpaper)
	{
		String assetPathname = getPhotoPath(index);
		if (assetPathname == "")
		{
			return null;
		}
		Uri assetUri = Uri.parse(assetPathname);
		if (assetUri == null)
		{
			return null;
		}
		// The extension keeps its dot: "pic.png" gives ".png".
		String fileName = assetUri.getLastPathSegment();
		String extension = fileName.substring(fileName.lastIndexOf("."));
		// For a wallpaper the base name becomes "wallpaper" and the asset's extension is kept, so
		// "pic.png" is saved as wallpaper.png, or wallpaper1.png if that exists. Otherwise the
		// asset's own name is kept.
		if (forWallpaper)
		{
			if (fileName == null || "".equals(fileName))
			{
				fileName = "wallpaper";
				extension = ".jpg";
			}
			else
			{
				extension = fileName.substring(fileName.lastIndexOf("."));
				fileName = "wallpaper";
			}
		}
		else
		{
			if (fileName == null || "".equals(fileName))
			{
				fileName = "image";
				extension = ".jpg";
			}
		}

		File dir;
		// From Froyo on, the public Pictures directory comes from the platform; earlier versions
		// build the same path by hand under the external storage root.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
		{
			dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Draw Goku Super Saiyan");
		}
		else
		{
			dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Draw Goku Super Saiyan");
		}

		// Creates the folder and any parents the first time.
		if (!dir.exists())
		{
			dir.mkdirs();
		}

		String pathName = dir.getAbsolutePath();
		Uri destinationUri;
		File destinationFile;
		if (pathName != null)
		{
			String uniqueFileUri = uniqueFileUri(pathName, fileName, extension);
			if (uniqueFileUri != null)
			{
				destinationUri = Uri.parse(uniqueFileUri);
			}
			else
			{
				destinationUri = null;
			}
		}
		else
		{
			destinationUri = null;
		}

		if (destinationUri != null)
		{
			destinationFile = new File(destinationUri.getPath());
		}
		else
		{
			destinationFile = null;
		}

		if (destinationFile != null)
		{
			try
			{
				AssetManager assetManager = getResources().getAssets();
				// openFd throws an IOException for an asset stored compressed in the package; that
				// reaches the catch below and the method returns null.
				AssetFileDescriptor fd = assetManager.openFd(assetPathname);
				copyAssetToFile(fd, destinationFile);
				// Asks the media scanner to index the new file. The broadcast is asynchronous, so
				// setAsWallpaper may find no MediaStore row yet and insert one itself.
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destinationUri));
			}
			catch (IOException e)
			{
				e.printStackTrace();
				return null;
			}
		}
		return destinationUri;
	}
	/**
	 * Positions outside the adapter's range are ignored. The fragment is fetched through the
	 * adapter's instantiateItem, which also refreshes its entry in fragmentRefs.
	 */
	private void updateFragmentCaptions(int position, boolean captionVisible, boolean animate)
    {
        if (position >= 0 && position < pagerAdapter.getCount())
        {
            PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, position);
            if (fragment != null)
            {
                fragment.setCaptionVisible(captionVisible, animate);
            }
        }
    }
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
    {
		/**
		 * Weak references keyed by position, so the activity can reach live page fragments without
		 * keeping destroyed ones in memory.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public final Fragment getItem(int position)
		{
			Resources resources = getResources();
			if (resources == null)
			{
				return null;
			}

			// All three arrays are read fresh on each call and indexed by the same position, so
			// they must be in the same order and at least as long as the file array.
			String[] photoResFilenames = resources.getStringArray(R.array.Gallery154784_photo_files);
			String[] photoTitles = resources.getStringArray(R.array.Gallery154784_photo_titles);
			String[] photoCaptions = resources.getStringArray(R.array.Gallery154784_photo_captions);

			if (photoResFilenames == null || photoTitles == null || photoCaptions == null)
			{
				return null;
			}

			// The folder prefix must match the one in getPhotoPath, because sharing and wallpaper
			// setting rebuild the same path from the index.
			String imagePathname = "Gallery154784/gallery_808184_685324_154784/" + photoResFilenames[position];
			String photoTitle = photoTitles[position];
			String photoCaption = photoCaptions[position];
			return PhotoViewerFragment.newInstance(imagePathname, photoTitle, photoCaption, captionsShown, adManager);
		}

		@Override
		public final int getCount()
		{
			Resources resources = getResources();
			String[] photoResFilenames = resources.getStringArray(R.array.Gallery154784_photo_files);
			// The page count is the file array's length alone; titles and captions are assumed to
			// line up with it.
			return photoResFilenames.length;
		}

		@Override
		public final Object instantiateItem(ViewGroup container, int position)
		{
			Object object = super.instantiateItem(container, position);
			if (object != null)
			{
				PhotoViewerFragment fragment = (PhotoViewerFragment)object;
				WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
				if (fragmentRef != null)
				{
					// The old reference for this position is cleared before being replaced, so no
					// stale handle still points at a fragment the pager has dropped.
					fragmentRef.clear();
				}
				fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
			}
			return object;
		}

		@Override
		public final void destroyItem(ViewGroup container, int position, Object object)
		{
			super.destroyItem(container, position, object);
			// The map keeps the key after destruction, with a cleared reference; callers treat the
			// resulting null from get() as no live fragment.
			WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
			if (fragmentRef != null)
			{
				fragmentRef.clear();
			}
		}
	}

	/**
	 * Copies through an 8 KB buffer until read returns -1. Errors are logged and rethrown, so
	 * copyToPictures sees the failure and returns null. Both streams are closed in the finally
	 * block.
	 */
	private static void copyAssetToFile(AssetFileDescriptor assetFD, File targetFile) throws IOException
    {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try
        {
            byte[] buffer = new byte[8192];
            int readBytes;
            inputStream = new BufferedInputStream(assetFD.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(targetFile));
            while ((readBytes = inputStream.read(buffer)) != -1)
            {
                outputStream.write(buffer, 0, readBytes);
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
				if (inputStream != null)
				{
					inputStream.close();
				}
				if (outputStream != null)
				{
					outputStream.close();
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
	 * Takes one of two routes. Before Gingerbread, when no chooser is supported, the asset is
	 * streamed straight into WallpaperManager. Otherwise it is copied to Pictures, given a
	 * MediaStore content URI and offered to other apps through an ATTACH_DATA chooser. Either way
	 * the photo is chosen by index through getPhotoPath.
	 */
	private void setAsWallpaper(int index)
	{
		if (canSetWallpaper)
		{
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.isChooserSupported())
			{
				String assetPathname = getPhotoPath(index);
				if (assetPathname != "")
				{
					try
					{
						// Set before setStream so the receiver's toast fires for this change;
						// reset in the catch if the stream fails.
						wallpaperPending = true;
						AssetManager assetManager = getResources().getAssets();
						try (InputStream inputStream = assetManager.open(assetPathname))
						{
							WallpaperManager manager = WallpaperManager.getInstance(this);
							manager.setStream(inputStream);
						}
						getActivityTitleForAnalytics();
					}
					catch (IOException e)
					{
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
			else
			{
				if (canSetWallpaper)
				{
					String assetPathname = getPhotoPath(index);
					if (assetPathname != "")
					{
						// canSetWallpaper is true here, so the copy is named wallpaper with the
						// asset's extension.
						Uri destinationUri = copyToPictures(index, canSetWallpaper);
						if (destinationUri == null)
						{
							Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
							return;
						}
						File destinationFile = new File(destinationUri.getPath());
						String localPath = destinationFile.getAbsolutePath();
						// Looks for a MediaStore row whose DATA column equals the copy's absolute
						// path; the first match's _ID is appended to the images URI, e.g. id 42
						// gives .../images/media/42.
						Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns._ID}, MediaStore.Images.ImageColumns.DATA + "=? ", new String[]{localPath}, null);
						Uri attachToUri = null;
						if (c != null && c.moveToFirst())
						{
							int id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
							attachToUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
						}
						else if (destinationFile.exists())
						{
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.DATA, localPath);
							attachToUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}
						if (c != null)
						{
							c.close();
						}

						if (attachToUri != null)
						{
							Intent intentAttachData;
							intentAttachData = new Intent(Intent.ACTION_ATTACH_DATA);
							intentAttachData.setDataAndType(attachToUri, "image/*");
							intentAttachData.putExtra("mimeType", "image/*");
							intentAttachData.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

							Intent finalIntent = Intent.createChooser(intentAttachData, getString(R.string.set_as_chooser_title));
							finalIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

							getActivityTitleForAnalytics();

							try
							{
								startActivity(finalIntent);
								return;
							}
							catch (ActivityNotFoundException e)
							{
								if (WallpaperSupport.hasFallback())
								{
									WallpaperSupport.showFallback(this);
								}
								else
								{
									try
									{
										if (assetPathname != "")
										{
											try
											{
												wallpaperPending = true;
												AssetManager assetManager = getResources().getAssets();
												try (InputStream inputStream = assetManager.open(assetPathname))
												{
													WallpaperManager manager = WallpaperManager.getInstance(this);
													manager.setStream(inputStream);
												}
												getActivityTitleForAnalytics();
											}
											catch (IOException ex)
											{
												wallpaperPending = false;
												Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
											}
										}

									}
									catch (NullPointerException exception)
									{
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Returns null when sharing is disabled or the index has no file; otherwise a chooser around
	 * an ACTION_SEND intent. That intent declares image/jpeg whatever the extension and streams a
	 * content URI made of the provider authority followed by the asset path.
	 */
	private Intent createShareIntent(int index)
	{
		Intent shareIntent = null;
		if (canShare)
		{
			shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/jpeg");
			String assetPathname = getPhotoPath(index);
			if (assetPathname != "")
			{
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.dradaza.dragball.draw.free.provider.FileAssetProvider/" + assetPathname));
			}
			else
			{
				shareIntent = null;
			}
		}
		if (shareIntent != null)
		{
			shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
		}
		return shareIntent;
	}

	/**
	 * The determined path component for the photo to set as the wallpaper (or to share).
	 * @param index index of the photo to select filename from
	 * @return path component for the photo for given index or an empty string if the filename
	 * cannot be determined
	 */
	private String getPhotoPath(int index)
	{
		String assetPathname;
		String[] photoResFilenames = getResources().getStringArray(R.array.Gallery154784_photo_files);
		// An index below 0, at or past the array length, or naming an empty entry yields "", e.g.
		// index -1 or index equal to the photo count.
		if (index < 0 || index >= photoResFilenames.length || "".equals(photoResFilenames[index]))
		{
			assetPathname = "";
		}
		else
		{
			assetPathname = "Gallery154784/gallery_808184_685324_154784/" + photoResFilenames[index];
		}
		return assetPathname;
	}
}
