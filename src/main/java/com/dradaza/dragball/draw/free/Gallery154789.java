/*
 * Shows the photos bundled in the app's assets as swipeable pages, and offers three actions:
 * toggle captions, share the current photo, or set it as wallpaper. PhotoPagerAdapter builds one
 * PhotoViewerFragment per position from three parallel string arrays. It keeps weak references to
 * the live fragments so that caption changes can be pushed to them, and captionState is shared by
 * the activity and every new page and survives instance-state saves. Setting a wallpaper runs from
 * a menu, through requestStoragePermission (and onRequestPermissionsResult when the permission
 * must be asked for), to setAsWallpaper. That method either streams the asset into
 * WallpaperManager or exports it to public storage and hands it to an ATTACH_DATA chooser. A
 * receiver registered in onCreate and unregistered in onDestroy confirms a streamed wallpaper with
 * a toast.
 */
package com.dradaza.dragball.draw.free;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.BaseColumns;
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

public class Gallery154789 extends AndromoActivity implements ViewPager.OnPageChangeListener {

	/**
	 * Receives every wallpaper-changed broadcast while registered, but only toasts when
	 * wallpaperPending was set by a streamed wallpaper attempt. Clearing the flag limits it to one
	 * toast per attempt, so wallpaper changes made elsewhere stay silent.
	 */
	private final class WallpaperReceiver extends BroadcastReceiver {

		@Override
		public final void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}

	}


	private Uri exportPhotoToStorage(final int photoIndex, final boolean isForWallpaper) {

		final String photoFilePath = getPhotoAssetPath(photoIndex);
		Uri uri = null;

		if (photoFilePath != "") {
			Uri assetUri = Uri.parse(photoFilePath);
			if (assetUri != null) {

				String filename = assetUri.getLastPathSegment();
				// The extension includes the dot and starts at the last one, so "a.b.jpg" gives
				// ".jpg".
				String fileExtension = filename.substring(filename.lastIndexOf("."));

				if (isForWallpaper) {

					if (filename == null || "".equals(filename)) {
						filename = "wallpaper";
						fileExtension = ".jpg";
					} else {
						fileExtension = filename.substring(filename.lastIndexOf("."));
						// If creating a wallpaper image, we copy it in as 'wallpaper'
						filename = "wallpaper";
					}

				} else {

					if (filename == null || "".equals(filename)) {
						filename = "image";
						fileExtension = ".jpg";
					}
				}

				File dir = null;
				// From API level 8 the platform's public pictures directory is used; older
				// releases build the same location by hand under the external storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Draw Goku Super Saiyan");
				} else {
					dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Draw Goku Super Saiyan");
				}

				// Any missing parent folders are created so that the FileOutputStream in
				// copyAssetToFile can open its target.
				if (!dir.exists()) {
					dir.mkdirs();
				}

				String savePath = dir.getAbsolutePath();
				if (savePath != null) {
					savePath = uniqueFileUri(savePath, filename, fileExtension);
				}

				File saveFile = null;
				if (savePath != null) {
					// The URI is set before the copy, and cleared when the copy below throws, so
					// no missing or partial file reaches the media store.
					uri = Uri.parse(savePath);
					if (uri != null) {
						saveFile = new File(uri.getPath());
					}
				}

				if (saveFile != null) {
					try {
						// The asset is opened by the same relative path that getPhotoAssetPath
						// built, relative to the APK's assets root.
						AssetFileDescriptor afd = getResources().getAssets().openFd(photoFilePath);

						copyAssetToFile(afd, saveFile);

						// The scan request is sent only after a successful copy; setAsWallpaper
						// later looks the file up in the media store by this path.
						Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
						sendBroadcast(mediaScanIntent);

					} catch (IOException e) {
						e.printStackTrace();
						uri = null;
					}
				}

			}
		}

		return uri;
	}

	private static String uniqueFileUri(String savePath, String filename, String fileExtension) {

		String localPath = filename + fileExtension;
		File dest = new File(savePath, localPath);

		int c = 0;

		while (dest.exists()) {
			c++;
			localPath = filename + c + fileExtension;
			dest = new File(savePath, localPath);
		}

		String contentPath = savePath + File.separator + localPath;
		return "file://" + contentPath;
	}

	/**
	 * Pager adapter that also records, per position, a weak reference to the fragment currently
	 * attached. The activity can then reach live pages for caption updates without keeping them
	 * alive itself.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

		/**
		 * Keyed by page position; an entry can stay in the map with a cleared reference after its
		 * page is destroyed.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentRefs;

		public PhotoPagerAdapter(final FragmentManager fm) {
			super(fm);
			fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
		}

		@Override
		public final void destroyItem(final ViewGroup container, final int position, final Object object) {
			// Delete stored fragment
			super.destroyItem(container, position, object);
			// Clear any existing weakref
			final WeakReference<Fragment> oldRef = fragmentRefs.get(position);
			if (oldRef != null) {
				oldRef.clear();
			}
		}

		@Override
		public final int getCount() {
			// Page count is the length of the photo file array; the title and caption arrays used
			// in getItem are indexed by the same position, so they must be at least as long.
			return getResources().getStringArray(R.array.Gallery154789_photo_files).length;
		}

		@Override
		public final Fragment getItem(final int position) {

			final Resources r = getResources();
			if (r != null) {

				final String[] photoFiles = r.getStringArray(R.array.Gallery154789_photo_files);
				final String[] photoTitles = r.getStringArray(R.array.Gallery154789_photo_titles);
				final String[] photoCaptions = r.getStringArray(R.array.Gallery154789_photo_captions);

				if (photoFiles != null && photoTitles != null && photoCaptions != null) {
					// The asset folder prefix matches the one in getPhotoAssetPath, and the
					// current captionState is passed so that a newly created page opens matching
					// the last toggle.
					return PhotoViewerFragment.newInstance("Gallery154789/gallery_808184_685324_154789/" + photoFiles[position], photoTitles[position], photoCaptions[position], captionState, adManager);
				}
			}

			return null;
		}

		@Override
		public final Object instantiateItem(final ViewGroup container, final int position) {
			// The superclass returns the fragment the FragmentManager already holds for this
			// position, or calls getItem to create one. Either way, the weak reference is replaced
			// so that it points at the fragment actually in use.
			final Object ret = super.instantiateItem(container, position);
			if (ret != null) {
				final PhotoViewerFragment fragment = (PhotoViewerFragment) ret;

				final WeakReference<Fragment> oldRef = fragmentRefs.get(position);
				if (oldRef != null) {
					oldRef.clear();
				}
				fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
			}
			return ret;
		}
	}

	/**
	 * The view pager hosting the currently selected photo page
	 */
	PhotoViewPager viewPager;

	/**
	 * Custom adapter for the viewpager which allows us to keep weak references to the fragments without affecting state saving
	 */
	PhotoPagerAdapter pagerAdapter;

	int selectedIndex = -1;

	/**
	 * Set to 2 before each request; onRequestPermissionsResult matches the same value in its case
	 * 2.
	 */
	private int permissionRequestCode;
	private static AndromoActivity.ThemeHelper helper = new AndromoActivity.ThemeHelper();

	/**
	 * Whether to open the page given by the launching intent's "index_position" extra
	 */
	private boolean restoreIndex = false;

	/**
	 * Specifies if wallpaper functionality is available
	 */
	private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();

	/**
	 * Specifies if sharing is available
	 */
	private boolean shareEnabled = true;

	/**
	 * Specifies if captions feature is available
	 */
	private boolean captionsEnabled = true;

	/**
	 * Registered in onCreate and unregistered in onDestroy, so it listens for the whole life of
	 * the activity.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	/**
	 * Set just before a photo is streamed into WallpaperManager; it is cleared on failure or when
	 * the change broadcast arrives.
	 */
	private boolean wallpaperPending = false;

	/**
	 * This initial value is replaced in onCreate and again in onRestoreInstanceState when saved
	 * state exists.
	 */
	private boolean captionState = captionsEnabled;

	private AdManager adManager = null;

	/**
	 * Makes sure write access to external storage is granted before setAsWallpaper runs on the
	 * current page. If the permission is already held, it proceeds at once. Otherwise it asks the
	 * system, first showing a rationale dialog when the platform says one is due. Only the
	 * positive button triggers the request, so Cancel simply ends the flow. On a grant,
	 * onRequestPermissionsResult continues with the current page.
	 */
	private void requestStoragePermission() {

		permissionRequestCode = 2;

		if (ContextCompat.checkSelfPermission(Gallery154789.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

			// Check for permission rationale
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

				final String rationale = this.getString(com.dradaza.dragball.draw.free.R.string.file_save_permission_request);

				DialogInterface.OnClickListener permListener = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						switch (which) {

							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Gallery154789.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
								break;

						}
					}
				};

				new android.support.v7.app.AlertDialog.Builder(this).setMessage(rationale).setPositiveButton(android.R.string.ok, permListener).setNegativeButton(android.R.string.cancel, permListener).create().show();

			} else {
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, this.permissionRequestCode);
			}

		} else {
			// We already have the permission - proceed with setting the wallpaper
			setAsWallpaper(viewPager.getCurrentItem());
		}
	}

	/**
	 * Positions outside 0..count-1 are ignored; this happens when onPageScrolled on the last page
	 * passes position+1 equal to the count. instantiateItem returns the existing fragment or
	 * creates one, and it refreshes the weak reference as a side effect.
	 */
	private void applyFragmentState(final int position, final boolean visible, final boolean animate) {

		if (position >= 0 && position < pagerAdapter.getCount()) {
			final PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, position);
			if (fragment != null) {
				fragment.setCaptionVisible(visible, animate);
			}
		}
	}

	@Override
	public final void onPageScrollStateChanged(final int state) {
		// Do nothing
	}

	@Override
	public final void onPageScrolled(final int position, final float offset, final int offsetPixels) {
		// The next page can be on screen together with this one, so both get the current caption
		// state without animation.
		applyFragmentState(position, captionState, false);
		applyFragmentState(position + 1, captionState, false);
	}

	@Override
	public final void onPageSelected(final int position) {
		// No need to listen after this
		viewPager.activePhotoView = null;
		// The newly selected page is set to the current caption state without animation.
		applyFragmentState(position, captionState, false);
	}

	/**
	 * Copies the asset stream to the file through an 8 KB buffer until read returns -1. An
	 * IOException during the copy is printed and rethrown after the finally block closes both
	 * streams; a failure while closing is also rethrown.
	 */
	private static void copyAssetToFile(AssetFileDescriptor assetFd, File file) throws IOException {

		final int BUFFER_SIZE = 8192;

		InputStream input = null;
		OutputStream output = null;

		try {

			final byte[] buffer = new byte[BUFFER_SIZE];

			input = new BufferedInputStream(assetFd.createInputStream());
			output = new BufferedOutputStream(new FileOutputStream(file));

			int read;
			while ((read = input.read(buffer)) != -1) {
				// push data to the output file.
				output.write(buffer, 0, read);
			}

		} catch (final IOException e) {

			e.printStackTrace();
			throw e;

		} finally {

			try {
				if (input != null)
					input.close();
				if (output != null)
					output.close();
			} catch (final IOException ioe) {
				ioe.printStackTrace();
				throw ioe;
			}
		}
	}

	private Intent createShareIntent(final int photoIndex) {

		Intent shareIntent = null;

		if (shareEnabled) {

			if (shareEnabled) {
				shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("image/jpeg");

				String filePath = getPhotoAssetPath(photoIndex);

				if (filePath != "") {
					final String AUTHORITY = "com.dradaza.dragball.draw.free.provider.FileAssetProvider";
					filePath = "content://" + AUTHORITY + "/" + filePath;

					shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(filePath));
				} else {
					shareIntent = null;
				}
			}

			if (shareIntent != null) {
				shareIntent = Intent.createChooser(shareIntent, getString(com.dradaza.dragball.draw.free.R.string.share_using));
			}
		}

		return shareIntent;

	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return this.getString(com.dradaza.dragball.draw.free.R.string.Gallery154789_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	@Override
	protected int getDetailOverridesResId() {

		// Only the two unpinned detail styles are replaced with their pinned versions; any other
		// style id is returned unchanged.
		int resId = super.getDetailOverridesResId();

		// Swap the unpinned overrides for their pinned counterparts
		if (resId == com.dradaza.dragball.draw.free.R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			resId = com.dradaza.dragball.draw.free.R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else if (resId == com.dradaza.dragball.draw.free.R.style.DetailOverrides_UnpinnedNoImage) {
			resId = com.dradaza.dragball.draw.free.R.style.DetailOverrides_PinnedNoImage;
		}

		return resId;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	/**
	 * @return the class names of any parent activities
	 */
	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(com.dradaza.dragball.draw.free.R.array.activity_000_classes);
	}

	/**
	 * Returns the asset path for a photo, or "" for an index out of range or a blank array entry;
	 * callers compare against "" to skip work. With three files, index 3 gives "".
	 */
	private String getPhotoAssetPath(final int photoIndex) {

		String assetPath = "";

		final String[] photoFilenames = getResources().getStringArray(com.dradaza.dragball.draw.free.R.array.Gallery154789_photo_files);

		if (photoIndex >= 0 && photoIndex < photoFilenames.length && !"".equals(photoFilenames[photoIndex])) {
			assetPath = "Gallery154789/gallery_808184_685324_154789/" + photoFilenames[photoIndex];
		}

		return assetPath;
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	@Override
	protected boolean isParentReachable() {
		return helper.isParentReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is share, while 2
	 * is accepted but does nothing. Any other group goes to super. The action applies to the
	 * pager's current page, not to the view that opened the menu.
	 */
	@Override
	public boolean onContextItemSelected(final MenuItem item) {

		boolean superCall = false;
		final int group = item.getGroupId();
		final int index = viewPager.getCurrentItem();

		if (index != -1) {

			switch (group) {

				case 1:
					if (wallpaperEnabled) {
						// Set as wallpaper
						requestStoragePermission();
					}
					break;

				case 2:
					break;

				case 3:
					if (shareEnabled) {
						// Share
						final Intent shareIntent = createShareIntent(index);
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					break;

				default:
					superCall = true;
					break;
			}

		} else {
			superCall = true;
		}

		if (superCall) {
			return super.onContextItemSelected(item);
		} else {
			return true;
		}

	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setToolbarTitle(com.dradaza.dragball.draw.free.R.string.Gallery154789_activity_title);

		// A saved bundle without the key falls back to true; a fresh launch uses captionsEnabled.
		captionState = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsEnabled;

		adManager = AdManager.getInstance(this);

		final IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, wallpaperFilter);

		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		viewPager = (PhotoViewPager) findViewById(com.dradaza.dragball.draw.free.R.id.pager);

		// Set margins between photos
		viewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));

		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);

		if (restoreIndex) {

			// Check if we need to launch to a particular page
			boolean showPage = false;
			int showIndex = -1;

			final Bundle extras = getIntent().getExtras();
			if (extras != null) {
				// An "index_position" of -1, or no extras at all, means no page was requested and
				// the pager stays on its default page.
				showIndex = extras.getInt("index_position", -1);
				if (showIndex != -1) {
					showPage = true;
				}

			}

			if (showPage) {
				// Passing false jumps straight to the page without a scroll animation.
				viewPager.setCurrentItem(showIndex, false);
			}
		}

		// The content banner is loaded here and again in onDelayedAdLoad, into the same layout.
		AdBannerLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);

	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		menu.setHeaderTitle(com.dradaza.dragball.draw.free.R.string.photo_context_menu_title);
		if (wallpaperEnabled) {
			// Each entry is added only when its feature is enabled, so onContextItemSelected sees
			// group 1 or 3 only for available actions.
			menu.add(1, 0, 0, com.dradaza.dragball.draw.free.R.string.photo_context_menu_wallpaper);
		}
		if (shareEnabled) {
			menu.add(3, 0, 0, com.dradaza.dragball.draw.free.R.string.photo_context_menu_share);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {

		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(com.dradaza.dragball.draw.free.R.menu.photo_viewer_options_menu, menu);

		// Items for disabled features are removed from the inflated menu. The share item is
		// instead added in code, with its icon, and shown in the toolbar.
		if (menu != null) {
			if (!captionsEnabled) {
				menu.removeItem(com.dradaza.dragball.draw.free.R.id.captions);
			}
			if (!wallpaperEnabled) {
				menu.removeItem(com.dradaza.dragball.draw.free.R.id.set_as_wallpaper);
			}
		}

		if (shareEnabled) {
			final MenuItem share = menu.add(0, com.dradaza.dragball.draw.free.R.id.share, 0, com.dradaza.dragball.draw.free.R.string.options_menu_share);
			if (share != null) {
				share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (share != null) {
					share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					share.setIcon(com.dradaza.dragball.draw.free.R.drawable.ic_share_black_24dp);
				}
			}
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdBannerLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean superCall = false;

		final int id = item.getItemId();
		switch (id) {

			case com.dradaza.dragball.draw.free.R.id.set_as_wallpaper:
				// Request permission
				requestStoragePermission();
				break;

			case com.dradaza.dragball.draw.free.R.id.share:
				// The share item exists only when shareEnabled, since onCreateOptionsMenu adds it
				// under that condition.
				startActivity(createShareIntent(viewPager.getCurrentItem()));
				break;

			case com.dradaza.dragball.draw.free.R.id.captions:

				// The visible fragment is updated first and animates the change. Other live
				// fragments change without animation. Fragments created later get captionState
				// from getItem.
				captionState = !captionState;
				// For example, with the current page at 2 and live references for 1, 2 and 3, page
				// 2 animates while pages 1 and 3 switch instantly; positions whose references were
				// cleared are skipped.
				final int currentIndex = viewPager.getCurrentItem();

				// Prioritise the current fragment
				applyFragmentState(currentIndex, captionState, true);

				for (int i = 0; i < pagerAdapter.getCount(); i++) {

					final WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
					final PhotoViewerFragment frag = ref != null ? (PhotoViewerFragment) ref.get() : null;

					// Apply the new state to all other fragments in the background
					if (i != currentIndex) {
						if (frag != null) {
							frag.setCaptionVisible(captionState, false);
						}
					}

				}
				break;

			default:
				superCall = true;
				break;
		}

		if (superCall) {
			return super.onOptionsItemSelected(item);
		} else {
			return true;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, final String permissions[], final int[] grantResults) {

		switch (requestCode) {

			case 2: {
				// Only one permission is requested, so only the first result is checked; a denial
				// ends the wallpaper flow silently.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsWallpaper(viewPager.getCurrentItem());
				}
				break;
			}

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Uses the same key and the same default as onCreate.
			captionState = savedInstanceState.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);

		if (outState != null) {
			// Stored under "CaptionState", which onCreate and onRestoreInstanceState read back.
			outState.putBoolean("CaptionState", captionState);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void setContentView() {
		setContentView(com.dradaza.dragball.draw.free.R.layout.photo_main);
	}

	/**
	 * Has two routes. Below API level 9, when WallpaperSupport reports no chooser, the asset is
	 * streamed directly into WallpaperManager and the success toast comes from the receiver.
	 * Otherwise the photo is exported to storage and its media store row is found by absolute
	 * path, or inserted when missing. An ATTACH_DATA chooser is then started with read and write
	 * grants. If no activity can handle it, WallpaperSupport's fallback is used, or else the
	 * direct stream.
	 */
	@SuppressWarnings("deprecation")
	private void setAsWallpaper(final int photoIndex) {

		if (wallpaperEnabled) {

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.isChooserSupported()) {
				// Use a basic method to load the wallpaper
				final String filePath = getPhotoAssetPath(photoIndex);

				if (filePath != "") {
					try {

						wallpaperPending = true;
						// The pending flag is raised before setStream because the change broadcast
						// can follow it; try-with-resources closes the asset stream afterwards.
						try (final InputStream is = getResources().getAssets().open(filePath)) {
							final WallpaperManager wm = WallpaperManager.getInstance(this);
							wm.setStream(is);
						}

						getActivityTitleForAnalytics();

					} catch (final IOException e) {
						wallpaperPending = false;
						Toast.makeText(Gallery154789.this, com.dradaza.dragball.draw.free.R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			} else {
				// Export to local storage and let the user choose how to use the image
				if (wallpaperEnabled) {

					final String filePath = getPhotoAssetPath(photoIndex);

					if (filePath != "") {

						// wallpaperEnabled is true on this path, so the export is saved under the
						// "wallpaper" base name.
						final Uri fileUri = exportPhotoToStorage(photoIndex, wallpaperEnabled);
						if (fileUri == null) {
							Toast.makeText(Gallery154789.this, com.dradaza.dragball.draw.free.R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
							return;
						}

						File file = new File(fileUri.getPath());
						final String imgPath = file.getAbsolutePath();

						final ContentResolver cr = getContentResolver();
						final String[] projection = new String[] { BaseColumns._ID };
						// Looks up the row whose DATA column equals the exported file's absolute
						// path; the path is bound to the ? placeholder.
						final Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.Media.DATA + "=? ", new String[] { imgPath }, null);

						Uri contentUri = null;

						if (cursor != null && cursor.moveToFirst()) {
							final int id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
							final Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
							// The content URI is the images collection URI with the row id
							// appended.
							contentUri = Uri.withAppendedPath(baseUri, String.valueOf(id));
						} else {

							// If the image does not exist yet, do a quick scan to
							// index it in the media store
							if (file.exists()) {
								final ContentValues values = new ContentValues();
								values.put(MediaStore.Images.Media.DATA, imgPath);
								// When the scan requested during export has not produced a row
								// yet, a row holding only the file path is inserted so that the
								// chooser gets a content URI.
								contentUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
							}
						}
						if (cursor != null) {
							cursor.close();
						}

						if (contentUri != null) {

							final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
							intent.setDataAndType(contentUri, "image/*");
							intent.putExtra("mimeType", "image/*");

							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

							final Intent chooser = Intent.createChooser(intent, getString(com.dradaza.dragball.draw.free.R.string.set_as_chooser_title));
							// NEW_TASK is added to the chooser intent before it is started.
							chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

							getActivityTitleForAnalytics();

							try {
								startActivity(chooser);
							} catch (final ActivityNotFoundException e) {

								// Set as Wallpaper is not available on this device.
								// Check if WallpaperSupport is available to set
								// the wallpaper.

								if (WallpaperSupport.hasFallback()) {
									// Runs only when no installed activity accepts ATTACH_DATA for
									// images.
									WallpaperSupport.showFallback(this);
								} else {

									try {
										// Use a basic method to load the wallpaper
										if (filePath != "") {

											try {

												// Same direct-stream route as the older-platform
												// branch above, with the same pending flag and
												// failure toast.
												wallpaperPending = true;
												try (final InputStream is = getResources().getAssets().open(filePath)) {
													final WallpaperManager wm = WallpaperManager.getInstance(this);
													wm.setStream(is);
												}

												getActivityTitleForAnalytics();

											} catch (final IOException ex) {
												wallpaperPending = false;
												Toast.makeText(Gallery154789.this, com.dradaza.dragball.draw.free.R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
											}
										}
									} catch (final NullPointerException npe) {
									}
								}

							}

						}
					}
				}
			}

		}

	}

}
