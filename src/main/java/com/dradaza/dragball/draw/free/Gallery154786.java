/*
 * Pages through photos bundled as app assets, listed in a string-array resource, showing each one
 * in a PhotoViewerFragment with an optional caption. PhotoPagerAdapter builds each fragment from
 * the files, titles and captions arrays and keeps weak references to live fragments, so a caption
 * toggle from the options menu reaches every page that exists. Share builds a chooser around a
 * content URI made from the asset path. Set-as-wallpaper first asks for storage write permission,
 * then either streams the asset straight to WallpaperManager or copies it to the public pictures
 * folder and offers an attach-data chooser. A receiver registered in onCreate and unregistered in
 * onDestroy shows a success toast when a wallpaper change arrives while wallpaperPending is set.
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

public class Gallery154786 extends AndromoActivity
  implements ViewPager.OnPageChangeListener
{
  private static AndromoActivity.ThemeHelper helper = new AndromoActivity.ThemeHelper();
  /**
   * Both pagerAdapter and pager are assigned in onCreate, and every menu, page and permission
   * callback below reads them, so none of those can run before onCreate.
   */
  PhotoPagerAdapter pagerAdapter;
  PhotoViewPager pager;
  int currentIndex = -1;
  /**
   * onCreate reads the "index_position" extra to choose the starting page only when this is true.
   */
  private boolean useIndexExtra = false;
  /**
   * Set false on devices that DeviceCapabilities reports as unsupported; it hides the wallpaper
   * entries in both menus and makes applyAsWallpaper do nothing.
   */
  private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
  private boolean shareEnabled = true;
  private boolean captionsEnabled = false;
  /**
   * Registered in onCreate and unregistered in onDestroy, so it lives exactly as long as the
   * activity.
   */
  private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangedReceiver();

  /**
   * Set true just before a direct WallpaperManager.setStream call and cleared when that call fails
   * or when the receiver has shown its toast. The attach-data chooser route never sets it, so no
   * toast follows that route.
   */
  private boolean wallpaperPending = false;
  /**
   * Starts from captionsEnabled, then onCreate replaces it with the saved "CaptionState" value
   * when a saved bundle exists.
   */
  private boolean captionsVisible = this.captionsEnabled;
  /**
   * Passed to every PhotoViewerFragment that PhotoPagerAdapter.getItem creates.
   */
  private AdManager adManager = null;
  /**
   * requestWallpaperPermission sets this to 2, and onRequestPermissionsResult matches on the
   * literal 2.
   */
  private int permissionRequestCode;

  // Copies the photo asset into the public pictures folder and returns its file URI.
  private Uri saveAssetToPictures(int index, boolean asWallpaper)
  {
    // getPhotoPath returns "" for an out-of-range index or an empty array entry, and in that case
    // nothing is copied and null is returned.
    String assetPath = getPhotoPath(index);
    File file = null;
    if (assetPath != "")
    {
      Uri assetUri = Uri.parse(assetPath);
      if (assetUri != null)
      {
        String baseName = assetUri.getLastPathSegment();
        // The extension keeps its dot: "photo.png" gives ".png", which is then added after the
        // chosen base name.
        String extension = baseName.substring(baseName.lastIndexOf("."));
        // A wallpaper copy is always named "wallpaper" plus the asset's extension. Repeated saves
        // are kept apart by uniqueFileUri's counter.
        if (asWallpaper)
        {
          if ((baseName != null) && (!"".equals(baseName)))
          {
            extension = baseName.substring(baseName.lastIndexOf("."));
            baseName = "wallpaper";
          }
          else
          {
            baseName = "wallpaper";
            extension = ".jpg";
          }
        }
        else if ((baseName == null) || ("".equals(baseName)))
        {
          baseName = "image";
          extension = ".jpg";
        }
        // On API 8 and above the folder sits under the public Pictures directory; on older
        // releases the same subfolder is built by hand under the external storage root.
        File directory;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
          directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Draw Goku Super Saiyan");
        else
          directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Draw Goku Super Saiyan");
        if (!directory.exists())
          directory.mkdirs();
        String targetPath = directory.getAbsolutePath();
        if (targetPath != null)
          targetPath = uniqueFileUri(targetPath, baseName, extension);
        Uri targetUri;
        if (targetPath != null)
        {
          targetUri = Uri.parse(targetPath);
          if (targetUri != null)
            file = new File(targetUri.getPath());
        }
        else
        {
          targetUri = null;
        }
        if (file != null)
        {
          try
          {
            // The copy must finish before the scan broadcast, so the media scanner is asked to
            // index a complete file. A failed copy returns null, and applyAsWallpaper treats null
            // as a failure and shows a toast.
            copyAssetToFile(getResources().getAssets().openFd(assetPath), file);
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetUri));
            return targetUri;
          }
          catch (IOException e)
          {
            e.printStackTrace();
            return null;
          }
        }
        return targetUri;
      }
    }
    return null;
  }

  // Builds a file:// path whose name does not yet exist in the directory, appending a counter if needed.
  private static String uniqueFileUri(String directory, String baseName, String extension)
  {
    // Tries the bare name first, then adds a counter that grows by one per collision: if
    // "wallpaper.jpg" and "wallpaper1.jpg" both exist, the loop stops at "wallpaper2.jpg".
    String fileName = baseName + extension;
    File file = new File(directory, fileName);
    int counter = 0;
    while (file.exists())
    {
      counter++;
      fileName = baseName + counter + extension;
      file = new File(directory, fileName);
    }
    return "file://" + directory + File.separator + fileName;
  }

  private void requestWallpaperPermission()
  {
    // The rationale dialog's positive button reads this field, while the direct request below
    // passes the same value 2 as a literal.
    this.permissionRequestCode = 2;
    // This branch runs only when the permission is missing.
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
    {
      // True after the user has denied the permission once. A dialog explains the request, OK asks
      // again, and Cancel leaves the wallpaper unchanged.
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
      {
        String message = getString(R.string.file_save_permission_request);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
        {
          @Override
          public final void onClick(DialogInterface dialog, int which)
          {
            if (which != DialogInterface.BUTTON_POSITIVE)
              return;
            ActivityCompat.requestPermissions(Gallery154786.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, Gallery154786.this.permissionRequestCode);
          }
        };
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
        return;
      }
      // The answer arrives in onRequestPermissionsResult, which calls applyAsWallpaper for the
      // current page only when the permission was granted.
      ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
      return;
    }
    // With the permission already held, the wallpaper step starts at once for the visible page.
    applyAsWallpaper(this.pager.getCurrentItem());
  }

  /**
   * instantiateItem returns the fragment the adapter already holds for a position or creates one,
   * and positions outside 0..count-1 are ignored. This matters when onPageScrolled passes position
   * + 1 on the last page.
   */
  private void refreshFragment(int position, boolean showCaptions, boolean animate)
  {
    if ((position >= 0) && (position < this.pagerAdapter.getCount()))
    {
      PhotoViewerFragment fragment = (PhotoViewerFragment)this.pagerAdapter.instantiateItem(this.pager, position);
      if (fragment != null)
        fragment.setCaptionVisible(showCaptions, animate);
    }
  }

  /**
   * Streams the asset in 8 KB chunks until read returns -1. Both streams are closed in finally,
   * and any IOException is printed and rethrown so the caller sees the failure.
   */
  private static void copyAssetToFile(AssetFileDescriptor descriptor, File file)
    throws IOException
  {
    InputStream input = null;
    OutputStream output = null;
    try
    {
      byte[] buffer = new byte[8192];
      input = new BufferedInputStream(descriptor.createInputStream());
      output = new BufferedOutputStream(new FileOutputStream(file));
      while (true)
      {
        int read = input.read(buffer);
        if (read == -1)
          break;
        output.write(buffer, 0, read);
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
        if (input != null)
          input.close();
        if (output != null)
          output.close();
      }
      catch (IOException closeException)
      {
        closeException.printStackTrace();
        throw closeException;
      }
    }
  }

  /**
   * Returns null when sharing is off or the index has no file entry. Otherwise it wraps an
   * ACTION_SEND intent in a chooser, with the MIME type fixed at image/jpeg and the stream URI
   * built as the FileAssetProvider authority followed by the asset path.
   */
  private Intent createShareIntent(int index)
  {
    if (this.shareEnabled)
    {
      Intent intent;
      if (this.shareEnabled)
      {
        intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        String path = getPhotoPath(index);
        if (path != "")
          intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.dradaza.dragball.draw.free.provider.FileAssetProvider/" + path));
        else
          intent = null;
      }
      else
      {
        intent = null;
      }
      if (intent != null)
        return Intent.createChooser(intent, getString(R.string.share_using));
    }
    return null;
  }

  /**
   * Reads the files array on every call. Index 0 with an entry "a.jpg" gives
   * "Gallery154786/gallery_808184_685324_154786/a.jpg", and an index out of range or an empty
   * entry gives "".
   */
  private String getPhotoPath(int index)
  {
    String[] files = getResources().getStringArray(R.array.Gallery154786_photo_files);
    if ((index >= 0) && (index < files.length) && (!"".equals(files[index])))
      return "Gallery154786/gallery_808184_685324_154786/" + files[index];
    return "";
  }

  /**
   * Picks between two routes: streaming the asset directly into WallpaperManager, or saving a copy
   * to the media store and letting another app set it through ACTION_ATTACH_DATA.
   */
  private void applyAsWallpaper(int index)
  {
    if (this.wallpaperEnabled)
    {
      // The direct stream is used only below Gingerbread and only when WallpaperSupport reports no
      // chooser support.
      if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && (!WallpaperSupport.isChooserSupported()))
      {
        String path = getPhotoPath(index);
        if (path != "")
        {
          try
          {
            this.wallpaperPending = true;
            // try-with-resources closes the asset stream even if setStream throws; that
            // IOException clears the pending flag and shows a failure toast.
            try (InputStream stream = getResources().getAssets().open(path))
            {
              WallpaperManager.getInstance(this).setStream(stream);
            }
            getActivityTitleForAnalytics();
            return;
          }
          catch (IOException e)
          {
            this.wallpaperPending = false;
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            return;
          }
        }
        return;
      }
      if (this.wallpaperEnabled)
      {
        String path = getPhotoPath(index);
        if (path != "")
        {
          // wallpaperEnabled is always true at this point, so the saved copy is named "wallpaper"
          // plus the asset's extension.
          Uri savedUri = saveAssetToPictures(index, this.wallpaperEnabled);
          if (savedUri == null)
          {
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            return;
          }
          File file = new File(savedUri.getPath());
          String absolutePath = file.getAbsolutePath();
          // Looks for an existing media-store row whose _data column equals the saved file's path.
          // When one is found, its _id becomes the content URI; otherwise, if the file exists, a
          // new row is inserted with that path.
          Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { "_id" }, "_data=? ", new String[] { absolutePath }, null);
          Uri mediaUri;
          if ((cursor != null) && (cursor.moveToFirst()))
          {
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
          }
          else if (file.exists())
          {
            ContentValues values = new ContentValues();
            values.put("_data", absolutePath);
            mediaUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
          }
          else
          {
            mediaUri = null;
          }
          if (cursor != null)
            cursor.close();
          // When no media URI could be found or made, the method returns without a message.
          if (mediaUri != null)
          {
            Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
            attachIntent.setDataAndType(mediaUri, "image/*");
            attachIntent.putExtra("mimeType", "image/*");
            // Grants the receiving app read and write access to the URI.
            attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Intent chooserIntent = Intent.createChooser(attachIntent, getString(R.string.set_as_chooser_title));
            // NEW_TASK lets the chooser start as a separate task.
            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivityTitleForAnalytics();
            try
            {
              startActivity(chooserIntent);
              return;
            }
            catch (ActivityNotFoundException e)
            {
              // Reached when no app can handle the attach intent. The WallpaperSupport fallback is
              // preferred; without it, the asset is streamed directly, as in the older-device
              // route.
              if (WallpaperSupport.hasFallback())
              {
                WallpaperSupport.showFallback(this);
                return;
              }
              try
              {
                if (path != "")
                {
                  try
                  {
                    this.wallpaperPending = true;
                    try (InputStream stream = getResources().getAssets().open(path))
                    {
                      WallpaperManager.getInstance(this).setStream(stream);
                    }
                    getActivityTitleForAnalytics();
                    return;
                  }
                  catch (IOException ioException)
                  {
                    this.wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    return;
                  }
                }
                return;
              }
              catch (NullPointerException nullPointerException)
              {
                // The wallpaper is left unchanged.
                return;
              }
            }
          }
        }
      }
    }
  }

  @Override
  public final void onPageScrollStateChanged(int state)
  {
  }

  @Override
  public final void onPageScrolled(int position, float offset, int offsetPixels)
  {
    // Both pages that can be visible during a drag are updated without animation, so the page
    // sliding in already shows the current caption state.
    refreshFragment(position, this.captionsVisible, false);
    refreshFragment(position + 1, this.captionsVisible, false);
  }

  @Override
  public final void onPageSelected(int position)
  {
    // The pager's activePhotoView is reset before the newly selected page is refreshed.
    this.pager.activePhotoView = null;
    refreshFragment(position, this.captionsVisible, false);
  }

  @Override
  protected String getActivityTitleForAnalytics()
  {
    return getString(R.string.Gallery154786_activity_title);
  }

  @Override
  protected String getActivityTypeForAnalytics()
  {
    return "Photo";
  }

  @Override
  protected int getDetailOverridesResId()
  {
    // Maps the unpinned detail styles to their pinned versions, so the photo pager always gets a
    // pinned header; any other style is returned unchanged.
    int resId = super.getDetailOverridesResId();
    if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
      return R.style.DetailOverrides_PinnedWithBackgroundImage;
    return resId == R.style.DetailOverrides_UnpinnedNoImage ? R.style.DetailOverrides_PinnedNoImage : resId;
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
    return true;
  }

  @Override
  protected boolean isParentReachable()
  {
    return helper.isParentReachable(this, "material");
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
    int position = this.pager.getCurrentItem();
    if (position != -1)
    {
      // The group ids match those used in onCreateContextMenu: 1 is wallpaper and 3 is share.
      // Group 2 is consumed without any action.
      switch (item.getGroupId())
      {
      case 1:
        if (this.wallpaperEnabled)
          requestWallpaperPermission();
        break;
      case 2:
        break;
      case 3:
        if (this.shareEnabled)
        {
          Intent intent = createShareIntent(position);
          if (intent != null)
            startActivity(intent);
        }
        break;
      default:
        return super.onContextItemSelected(item);
      }
      return true;
    }
    return super.onContextItemSelected(item);
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setToolbarTitle(R.string.Gallery154786_activity_title);
    // A saved bundle without the key gives true; a fresh start uses captionsEnabled. This must be
    // set before the adapter exists, because getItem passes it to each new fragment.
    this.captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : this.captionsEnabled;
    this.adManager = AdManager.getInstance(this);
    IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    // Paired with unregisterReceiver in onDestroy.
    registerReceiver(this.wallpaperChangeReceiver, filter);
    this.pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
    this.pager = ((PhotoViewPager)findViewById(R.id.pager));
    // Converts a 16 dp gap between pages into pixels for the current display density.
    this.pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0F, getResources().getDisplayMetrics()));
    this.pager.setAdapter(this.pagerAdapter);
    this.pager.setOnPageChangeListener(this);
    if (this.useIndexExtra)
    {
      Bundle extras = getIntent().getExtras();
      int position;
      if (extras != null)
        position = extras.getInt("index_position", -1);
      else
        position = -1;
      // -1 means no starting page was requested, and the pager then stays on page 0.
      if (position != -1)
        this.pager.setCurrentItem(position, false);
    }
    AdBannerLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
  {
    super.onCreateContextMenu(menu, view, menuInfo);
    menu.setHeaderTitle(R.string.photo_context_menu_title);
    if (this.wallpaperEnabled)
      menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
    if (this.shareEnabled)
      menu.add(3, 0, 0, R.string.photo_context_menu_share);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
    if (menu != null)
    {
      // Entries from the inflated menu resource are removed when their feature is off.
      if (!this.captionsEnabled)
        menu.removeItem(R.id.captions);
      if (!this.wallpaperEnabled)
        menu.removeItem(R.id.set_as_wallpaper);
    }
    if (this.shareEnabled)
    {
      // Share is added in code with id R.id.share, so onOptionsItemSelected handles it through the
      // same switch as the inflated items.
      MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
      if (shareItem != null)
      {
        // SHOW_AS_ACTION_ALWAYS keeps share in the toolbar.
        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (shareItem != null)
        {
          shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
          shareItem.setIcon(R.drawable.ic_share_black_24dp);
        }
      }
    }
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public void onDelayedAdLoad()
  {
    super.onDelayedAdLoad();
    AdBannerLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
    // Must match the registerReceiver call in onCreate; each registration is paired with exactly
    // one unregister.
    unregisterReceiver(this.wallpaperChangeReceiver);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    int itemId = item.getItemId();
    if (itemId != R.id.captions)
    {
      switch (itemId)
      {
      case R.id.set_as_wallpaper:
        requestWallpaperPermission();
        return true;
      case R.id.share:
        startActivity(createShareIntent(this.pager.getCurrentItem()));
        return true;
      default:
        return super.onOptionsItemSelected(item);
      }
    }
    // Flips the caption state. The visible page animates, while every other fragment still held
    // through a weak reference changes without animation; references cleared by destroyItem or
    // garbage collection give null and are skipped.
    this.captionsVisible = !this.captionsVisible;
    int current = this.pager.getCurrentItem();
    refreshFragment(current, this.captionsVisible, true);
    for (int position = 0; position < this.pagerAdapter.getCount(); position++)
    {
      Fragment fragment = null;
      WeakReference<Fragment> reference = this.pagerAdapter.fragmentRefs.get(position);
      if (reference != null)
        fragment = reference.get();
      PhotoViewerFragment photoFragment = (PhotoViewerFragment)fragment;
      if ((position != current) && (photoFragment != null))
        photoFragment.setCaptionVisible(this.captionsVisible, false);
    }
    return true;
  }

  @Override
  protected void onPause()
  {
    super.onPause();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    if (requestCode != 2)
    {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      return;
    }
    // Proceeds only when the first result is a grant; a denial or an empty result does nothing.
    if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
      applyAsWallpaper(this.pager.getCurrentItem());
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState)
  {
    // The caption state is restored before super, and a missing key defaults to true, as in
    // onCreate.
    if (savedInstanceState != null)
      this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  protected void onResume()
  {
    super.onResume();
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    if (outState != null)
      outState.putBoolean("CaptionState", this.captionsVisible);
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
  protected void setContentView()
  {
    setContentView(R.layout.photo_main);
  }

  private final class WallpaperChangedReceiver extends BroadcastReceiver
  {
    private WallpaperChangedReceiver()
    {
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
      // Shows the toast only for a change that this activity started through setStream, then
      // clears the flag so a later external change stays silent.
      if (Gallery154786.this.wallpaperPending)
      {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        Gallery154786.this.wallpaperPending = false;
      }
    }
  }

  public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
  {
    /**
     * Maps a page position to its last instantiated fragment. Weak references keep the map from
     * holding pages alive after the state adapter drops them.
     */
    Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

    public PhotoPagerAdapter(FragmentManager manager)
    {
      super(manager);
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object)
    {
      super.destroyItem(container, position, object);
      // The weak reference is cleared, but the map entry stays; later reads of that position then
      // give null.
      WeakReference<Fragment> reference = this.fragmentRefs.get(position);
      if (reference != null)
        reference.clear();
    }

    @Override
    public final int getCount()
    {
      // The page count equals the length of the files array, re-read from resources on every call.
      return Gallery154786.this.getResources().getStringArray(R.array.Gallery154786_photo_files).length;
    }

    @Override
    public final Fragment getItem(int position)
    {
      Resources resources = Gallery154786.this.getResources();
      if (resources != null)
      {
        String[] files = resources.getStringArray(R.array.Gallery154786_photo_files);
        String[] titles = resources.getStringArray(R.array.Gallery154786_photo_titles);
        String[] captions = resources.getStringArray(R.array.Gallery154786_photo_captions);
        // The titles and captions arrays must have at least as many entries as files, because the
        // same position indexes all three.
        if ((files != null) && (titles != null) && (captions != null))
          return PhotoViewerFragment.newInstance("Gallery154786/gallery_808184_685324_154786/" + files[position], titles[position], captions[position], Gallery154786.this.captionsVisible, Gallery154786.this.adManager);
      }
      return null;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position)
    {
      // super returns the fragment already held for this position or calls getItem to build one.
      // The reference for that position is replaced so it always points at the current instance.
      Object item = super.instantiateItem(container, position);
      if (item != null)
      {
        PhotoViewerFragment fragment = (PhotoViewerFragment)item;
        WeakReference<Fragment> reference = this.fragmentRefs.get(position);
        if (reference != null)
          reference.clear();
        this.fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
      }
      return item;
    }
  }
}
