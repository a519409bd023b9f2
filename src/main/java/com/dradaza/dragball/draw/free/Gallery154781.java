package com.dradaza.dragball.draw.free;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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

/**
 * Pager over the photos named in R.array.Gallery154781_photo_files, read from the assets folder.
 * It offers share and set-as-wallpaper, and a caption toggle that applies across pages and
 * survives saved state.
 */
public class Gallery154781 extends AndromoActivity implements ViewPager.OnPageChangeListener
{
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
    {

        /**
         * Keyed by page position. The references are weak so the map never keeps a destroyed
         * fragment alive, and lookups may yield null.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        @Override
        public final void destroyItem(ViewGroup viewgroup, int i, Object obj)
        {
            super.destroyItem(viewgroup, i, obj);
            WeakReference<Fragment> weakreference = fragmentRefs.get(i);
            if (weakreference != null)
                weakreference.clear();
        }

        @Override
        public final int getCount()
        {
            // The page count comes from the files array alone. The titles and captions arrays are
            // indexed by the same position and must be at least as long.
            return getResources().getStringArray(R.array.Gallery154781_photo_files).length;
        }

        @Override
        public final Fragment getItem(int i)
        {
            Resources resources = getResources();
            if (resources != null)
            {
                String as[] = resources.getStringArray(R.array.Gallery154781_photo_files);
                String as1[] = resources.getStringArray(R.array.Gallery154781_photo_titles);
                String as2[] = resources.getStringArray(R.array.Gallery154781_photo_captions);
                if (as != null && as1 != null && as2 != null)
                    return PhotoViewerFragment.newInstance("Gallery154781/gallery_808184_685324_154781/" + as[i], as1[i], as2[i], captionVisible, contextHelper);
            }
            return null;
        }

        @Override
        public final Object instantiateItem(ViewGroup viewgroup, int i)
        {
            // super may hand back an existing fragment instead of calling getItem. The stored
            // reference is replaced either way, so the map always points at the live instance.
            Object obj = super.instantiateItem(viewgroup, i);
            if (obj != null)
            {
                PhotoViewerFragment photoviewerfragment = (PhotoViewerFragment)obj;
                WeakReference<Fragment> weakreference = fragmentRefs.get(i);
                if (weakreference != null)
                    weakreference.clear();
                fragmentRefs.put(i, new WeakReference<Fragment>(photoviewerfragment));
            }
            return obj;
        }

        public PhotoPagerAdapter(FragmentManager fragmentmanager)
        {
            super(fragmentmanager);
        }
    }

    private final class WallpaperReceiver extends BroadcastReceiver
    {

        @Override
        public final void onReceive(Context context, Intent intent)
        {
            // Only a change this activity started shows the toast; other WALLPAPER_CHANGED
            // broadcasts are ignored.
            if (wallpaperPending)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, 1).show();
                wallpaperPending = false;
            }
        }

        private WallpaperReceiver()
        {
        }

    }


    private static ThemeHelper navigationHelper = new ThemeHelper();
    PhotoPagerAdapter pagerAdapter;
    private int permissionRequestCode;
    int currentIndex;
    private boolean restoreIndexEnabled;
    private boolean wallpaperEnabled;
    private boolean shareEnabled;
    private boolean captionsDefault;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    private boolean wallpaperPending;
    private boolean captionVisible;
    private AdManager contextHelper;
    PhotoViewPager viewPager;

    public Gallery154781()
    {
        // -1 means no page has been chosen yet.
        currentIndex = -1;
        restoreIndexEnabled = false;
        wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
        shareEnabled = true;
        captionsDefault = false;
        wallpaperPending = false;
        captionVisible = captionsDefault;
        contextHelper = null;
    }

    private Uri saveImageToGallery(int i, boolean flag)
    {
        String s = getPhotoPath(i);
        File file = null;
        if (s != "")
        {
            Uri uri = Uri.parse(s);
            if (uri != null)
            {
                String s1 = uri.getLastPathSegment();
                String extension = s1.substring(s1.lastIndexOf("."));
                if (flag)
                {
                    if (s1 != null && !"".equals(s1))
                    {
                        extension = s1.substring(s1.lastIndexOf("."));
                        s1 = "wallpaper";
                    } else
                    {
                        s1 = "wallpaper";
                        extension = ".jpg";
                    }
                } else
                if (s1 == null || "".equals(s1))
                {
                    s1 = "image";
                    extension = ".jpg";
                }
                File directory;
                if (Build.VERSION.SDK_INT >= 8)
                    directory = new File(Environment.getExternalStoragePublicDirectory("Pictures"), (new StringBuilder()).append(File.separator).append("Draw Goku Super Saiyan").toString());
                else
                    directory = new File((new StringBuilder()).append(Environment.getExternalStorageDirectory()).append(File.separator).append("Pictures").append(File.separator).append("Draw Goku Super Saiyan").toString());
                if (!directory.exists())
                    directory.mkdirs();
                String path = directory.getAbsolutePath();
                // Picks a name that does not exist yet, so an earlier copy is never overwritten.
                if (path != null)
                    path = uniqueFilePath(path, s1, extension);
                Uri fileUri;
                if (path != null)
                {
                    fileUri = Uri.parse(path);
                    if (fileUri != null)
                        file = new File(fileUri.getPath());
                } else
                {
                    fileUri = null;
                }
                // A failed copy is logged and null is returned, so setAsImage offers no missing or
                // partial file.
                if (file != null)
                    try
                    {
                        copyAssetToFile(getResources().getAssets().openFd(s), file);
                        // The scan makes the copy visible to gallery apps. If it has not finished
                        // when setAsImage queries MediaStore, that method inserts the row itself.
                        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", fileUri));
                    }
                    catch (IOException ioexception)
                    {
                        ioexception.printStackTrace();
                        return null;
                    }
                return fileUri;
            }
        }
        return null;
    }

    private static String uniqueFilePath(String s, String s1, String s2)
    {
        String s3 = (new StringBuilder()).append(s1).append(s2).toString();
        File file = new File(s, s3);
        int i = 0;
        // Appends an increasing counter until the name is free.
        while (file.exists())
        {
            i++;
            s3 = (new StringBuilder()).append(s1).append(i).append(s2).toString();
            file = new File(s, s3);
        }
        return (new StringBuilder("file://")).append(s).append(File.separator).append(s3).toString();
    }

    private void requestStoragePermission()
    {
        // Request code 2 is what onRequestPermissionsResult matches on, and the literal 2 below
        // must stay equal to it.
        permissionRequestCode = 2;
        // 0 is PERMISSION_GRANTED. When the permission is already held, this goes straight to
        // setAsImage.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0)
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE"))
            {
                String s = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener onclicklistener = new DialogInterface.OnClickListener() {

                    @Override
                    public final void onClick(DialogInterface dialoginterface, int i)
                    {
                        switch (i)
                        {
                        default:
                            return;

                        // -1 is DialogInterface.BUTTON_POSITIVE; any other button closes the
                        // dialog without asking for the permission.
                        case -1: 
                            ActivityCompat.requestPermissions(Gallery154781.this, new String[] {
                                "android.permission.WRITE_EXTERNAL_STORAGE"
                            }, permissionRequestCode);
                            break;
                        }
                    }
                };
                (new android.support.v7.app.AlertDialog.Builder(this)).setMessage(s).setPositiveButton(android.R.string.ok, onclicklistener).setNegativeButton(android.R.string.cancel, onclicklistener).create().show();
            } else
            {
                ActivityCompat.requestPermissions(this, new String[] {
                    "android.permission.WRITE_EXTERNAL_STORAGE"
                }, 2);
            }
        else
            setAsImage(viewPager.getCurrentItem());
    }

    /**
     * Sets photo i as the wallpaper. On API below 9 without a chooser it streams the asset
     * directly. Otherwise it saves a copy, finds or creates the copy's MediaStore entry, and
     * offers an ATTACH_DATA chooser.
     */
    private void setAsImage(int i)
    {
        if (!wallpaperEnabled)
            return;
        if (Build.VERSION.SDK_INT < 9 && !WallpaperSupport.isChooserSupported())
        {
            String s = getPhotoPath(i);
            if (s != "")
            {
                try
                {
                    // Set before setStream so the receiver can match the resulting broadcast;
                    // reset on failure so an unrelated change shows no toast.
                    wallpaperPending = true;
                    try (InputStream inputstream = getResources().getAssets().open(s))
                    {
                        WallpaperManager.getInstance(this).setStream(inputstream);
                    }
                    getActivityTitleForAnalytics();
                }
                catch (IOException ioexception)
                {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, 1).show();
                }
            }
            return;
        }
        if (!wallpaperEnabled)
            return;
        String s1 = getPhotoPath(i);
        if (s1 == "")
            return;
        Uri saved = saveImageToGallery(i, wallpaperEnabled);
        if (saved == null)
        {
            Toast.makeText(this, R.string.failed_to_set_wallpaper, 1).show();
            return;
        }
        File file = new File(saved.getPath());
        String s2 = file.getAbsolutePath();
        // Reuses the row if the media scanner has already indexed this path, instead of inserting
        // a second one.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
            "_id"
        }, "_data=? ", new String[] {
            s2
        }, null);
        Uri uri;
        if (cursor != null && cursor.moveToFirst())
        {
            int k = cursor.getInt(cursor.getColumnIndex("_id"));
            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(k));
        } else
        if (file.exists())
        {
            ContentValues contentvalues = new ContentValues();
            contentvalues.put("_data", s2);
            uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentvalues);
        } else
        {
            uri = null;
        }
        if (cursor != null)
            cursor.close();
        if (uri == null)
            return;
        Intent intent = new Intent("android.intent.action.ATTACH_DATA");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("mimeType", "image/*");
        // 3 is FLAG_GRANT_READ_URI_PERMISSION | FLAG_GRANT_WRITE_URI_PERMISSION, so the chosen app
        // can open the MediaStore URI.
        intent.addFlags(3);
        Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
        // 0x10000000 is FLAG_ACTIVITY_NEW_TASK.
        chooser.addFlags(0x10000000);
        getActivityTitleForAnalytics();
        try
        {
            startActivity(chooser);
        }
        catch (ActivityNotFoundException activitynotfoundexception)
        {
            if (WallpaperSupport.hasFallback())
            {
                WallpaperSupport.showFallback(this);
                return;
            }
            // No "set as" handler: set the wallpaper directly from the asset.
            try
            {
                if (s1 != "")
                {
                    try
                    {
                        wallpaperPending = true;
                        try (InputStream inputstream1 = getResources().getAssets().open(s1))
                        {
                            WallpaperManager.getInstance(this).setStream(inputstream1);
                        }
                        getActivityTitleForAnalytics();
                    }
                    catch (IOException ioexception1)
                    {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, 1).show();
                    }
                }
            }
            catch (NullPointerException nullpointerexception)
            {
            }
        }
    }

    /**
     * Applies caption visibility to page i, ignoring positions outside 0 to count-1. flag1 is true
     * only for the page the user is on when captions are toggled from the menu.
     */
    private void setFragmentCaptionState(int i, boolean flag, boolean flag1)
    {
        if (i >= 0 && i < pagerAdapter.getCount())
        {
            PhotoViewerFragment photoviewerfragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(viewPager, i);
            if (photoviewerfragment != null)
                photoviewerfragment.setCaptionVisible(flag, flag1);
        }
    }

    /**
     * Copies the asset into file in 8 KB chunks, replacing any existing contents. Both streams are
     * closed in finally, and a failed close is rethrown, replacing any earlier exception.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetfiledescriptor, File file)
        throws IOException
    {
        InputStream inputstream = null;
        OutputStream outputstream = null;
        try
        {
            byte abyte0[] = new byte[8192];
            inputstream = new BufferedInputStream(assetfiledescriptor.createInputStream());
            outputstream = new BufferedOutputStream(new FileOutputStream(file));
            int i;
            while ((i = inputstream.read(abyte0)) != -1)
                outputstream.write(abyte0, 0, i);
        }
        catch (IOException ioexception)
        {
            ioexception.printStackTrace();
            throw ioexception;
        }
        finally
        {
            try
            {
                if (inputstream != null)
                    inputstream.close();
                if (outputstream != null)
                    outputstream.close();
            }
            catch (IOException closeexception)
            {
                closeexception.printStackTrace();
                throw closeexception;
            }
        }
    }

    /**
     * Builds a share chooser whose stream is a FileAssetProvider URI, or returns null when sharing
     * is off or position i has no photo. The URI path is the asset path itself, so the provider
     * only has to strip the leading "/".
     */
    private Intent createShareIntent(int i)
    {
        if (shareEnabled)
        {
            Intent intent;
            if (shareEnabled)
            {
                intent = new Intent("android.intent.action.SEND");
                intent.setType("image/jpeg");
                String s = getPhotoPath(i);
                if (s != "")
                    intent.putExtra("android.intent.extra.STREAM", Uri.parse((new StringBuilder("content://com.dradaza.dragball.draw.free.provider.FileAssetProvider/")).append(s).toString()));
                else
                    intent = null;
            } else
            {
                intent = null;
            }
            if (intent != null)
                return Intent.createChooser(intent, getString(R.string.share_using));
        }
        return null;
    }

    /**
     * Returns the asset-relative path for position i, or "" when i is out of range.
     */
    private String getPhotoPath(int i)
    {
        String as[] = getResources().getStringArray(R.array.Gallery154781_photo_files);
        if (i >= 0 && i < as.length && !"".equals(as[i]))
            return "Gallery154781/gallery_808184_685324_154781/" + as[i];
        return "";
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuitem)
    {
        int i = viewPager.getCurrentItem();
        if (i != -1)
        {
            switch (menuitem.getGroupId())
            {
            // Group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is share.
            // Group 2 is accepted but does nothing.
            case 1:
                if (wallpaperEnabled)
                    requestStoragePermission();
                break;

            case 2:
                break;

            case 3:
                if (shareEnabled)
                {
                    Intent intent = createShareIntent(i);
                    if (intent != null)
                        startActivity(intent);
                }
                break;

            default:
                return super.onContextItemSelected(menuitem);
            }
            return true;
        }
        return super.onContextItemSelected(menuitem);
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setToolbarTitle(R.string.Gallery154781_activity_title);
        // After a restore a missing key means captions visible; a fresh start uses
        // captionsDefault.
        captionVisible = bundle != null ? bundle.getBoolean("CaptionState", true) : captionsDefault;
        contextHelper = AdManager.getInstance(this);
        IntentFilter intentfilter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
        // Unregistered in onDestroy; the two calls must stay paired or the receiver leaks.
        registerReceiver(wallpaperReceiver, intentfilter);
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        viewPager = (PhotoViewPager)findViewById(R.id.pager);
        // Sets a 16 dp gap between pages (unit 1 is COMPLEX_UNIT_DIP). For example, on a density
        // 2.0 screen this is 32 px.
        viewPager.setPageMargin((int)TypedValue.applyDimension(1, 16F, getResources().getDisplayMetrics()));
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        // When enabled, the starting page comes from the "index_position" extra, where -1 means
        // the extra is absent.
        if (restoreIndexEnabled)
        {
            Bundle extras = getIntent().getExtras();
            int i;
            if (extras != null)
                i = extras.getInt("index_position", -1);
            else
                i = -1;
            if (i != -1)
                viewPager.setCurrentItem(i, false);
        }
        AdBannerLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextmenu, View view, ContextMenu.ContextMenuInfo contextmenuinfo)
    {
        super.onCreateContextMenu(contextmenu, view, contextmenuinfo);
        contextmenu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled)
            contextmenu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        if (shareEnabled)
            contextmenu.add(3, 0, 0, R.string.photo_context_menu_share);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null)
        {
            // Without captions on by default, the caption toggle is not offered at all.
            if (!captionsDefault)
                menu.removeItem(R.id.captions);
            if (!wallpaperEnabled)
                menu.removeItem(R.id.set_as_wallpaper);
        }
        if (shareEnabled)
        {
            MenuItem menuitem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (menuitem != null)
            {
                // 2 is SHOW_AS_ACTION_ALWAYS.
                menuitem.setShowAsAction(2);
                if (menuitem != null)
                {
                    menuitem.setShowAsAction(2);
                    menuitem.setIcon(R.drawable.ic_share_black_24dp);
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
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem)
    {
        int itemId = menuitem.getItemId();
        if (itemId != R.id.captions)
        {
            switch (itemId)
            {
            case R.id.set_as_wallpaper:
                requestStoragePermission();
                return true;

            case R.id.share:
                startActivity(createShareIntent(viewPager.getCurrentItem()));
                return true;

            default:
                return super.onOptionsItemSelected(menuitem);
            }
        }
        // The current page is updated first with flag1 true; other pages still held in
        // fragmentRefs get false. Pages whose fragments were collected read captionVisible again
        // when getItem recreates them.
        captionVisible = captionVisible ^ true;
        int i = viewPager.getCurrentItem();
        setFragmentCaptionState(i, captionVisible, true);
        for (int k = 0; k < pagerAdapter.getCount(); k++)
        {
            PhotoPagerAdapter photopageradapter = pagerAdapter;
            Fragment fragment = null;
            WeakReference<Fragment> weakreference = photopageradapter.fragmentRefs.get(k);
            if (weakreference != null)
                fragment = weakreference.get();
            PhotoViewerFragment photoviewerfragment = (PhotoViewerFragment)fragment;
            if (k != i && photoviewerfragment != null)
                photoviewerfragment.setCaptionVisible(captionVisible, false);
        }

        return true;
    }

    @Override
    public final void onPageScrollStateChanged(int i)
    {
    }

    @Override
    public final void onPageScrolled(int i, float f, int offsetPixels)
    {
        // Keeps the page at i and the one after it in step with captionVisible.
        setFragmentCaptionState(i, captionVisible, false);
        setFragmentCaptionState(i + 1, captionVisible, false);
    }

    @Override
    public final void onPageSelected(int i)
    {
        viewPager.activePhotoView = null;
        setFragmentCaptionState(i, captionVisible, false);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int i, String as[], int ai[])
    {
        // Only request code 2 is handled here. A grant in the first result resumes
        // set-as-wallpaper, and a denial does nothing.
        if (i != 2)
        {
            super.onRequestPermissionsResult(i, as, ai);
        } else
        if (ai.length > 0 && ai[0] == 0)
            setAsImage(viewPager.getCurrentItem());
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle)
    {
        if (bundle != null)
            captionVisible = bundle.getBoolean("CaptionState", true);
        super.onRestoreInstanceState(bundle);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        if (bundle != null)
            bundle.putBoolean("CaptionState", captionVisible);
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

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Gallery154781_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Photo";
    }

    @Override
    protected int getDetailOverridesResId()
    {
        int i = super.getDetailOverridesResId();
        // Unpinned detail styles are swapped for their pinned counterparts; any other style is
        // passed through unchanged.
        if (i == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
            i = R.style.DetailOverrides_PinnedWithBackgroundImage;
        else
        if (i == R.style.DetailOverrides_UnpinnedNoImage)
            return R.style.DetailOverrides_PinnedNoImage;
        return i;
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
        return navigationHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }
}
