package com.dradaza.dragball.draw.free;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

public abstract class AndromoActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The overrides go onto the theme before super, so the window and views are built with them.
        if (isDetailActivity())
            getTheme().applyStyle(getDetailOverridesResId(), true);
        super.onCreate(savedInstanceState);
        setContentView();
        if (isToolbarEnabled())
            setSupportActionBar((Toolbar)findViewById(R.id.toolbar));
        if (isParentReachable())
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() != android.R.id.home)
            return super.onOptionsItemSelected(item);
        // Up opens the first parent class that exists, reusing it if it is already in the task.
        Class<?> parent = findParentClass(getParentClassNamesArray());
        if (parent != null)
        {
            startActivity(new Intent(this, parent).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
        }
        return true;
    }

    protected void setToolbarTitle(int resId)
    {
        getSupportActionBar().setTitle(resId);
    }

    protected abstract void setContentView();

    protected String getActivityTypeForAnalytics()
    {
        return null;
    }

    protected String getActivityTitleForAnalytics()
    {
        return null;
    }

    protected boolean isDetailActivity()
    {
        return false;
    }

    public String[] getParentClassNamesArray()
    {
        return new String[0];
    }

    protected boolean isToolbarEnabled()
    {
        return false;
    }

    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    protected boolean isParentReachable()
    {
        return false;
    }

    protected int getDetailOverridesResId()
    {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    public void onDelayedAdLoad()
    {
    }

    private static Class<?> findParentClass(String[] classNames)
    {
        for (String className : classNames)
        {
            try
            {
                return Class.forName(className);
            }
            catch (ClassNotFoundException e)
            {
                // Not in this build; the next name is tried.
            }
        }
        return null;
    }

    public static class ThemeHelper
    {
        // True when the activity runs in the theme named themeName (its resource entry name, case
        // ignored) and one of its parent classes exists.
        public boolean isParentReachable(AndromoActivity activity, String themeName)
        {
            try
            {
                int theme = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).getThemeResource();
                return theme != 0
                    && activity.getResources().getResourceEntryName(theme).equalsIgnoreCase(themeName)
                    && findParentClass(activity.getParentClassNamesArray()) != null;
            }
            catch (PackageManager.NameNotFoundException e)
            {
                return false;
            }
        }
    }
}
