/*
 * Builds the start screen in code rather than from a layout. GALLERIES and TITLES are parallel
 * arrays, so one list position indexes both.
 */
package com.dradaza.dragball.draw.free;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The app's start: lists the seven galleries by title and opens the one chosen. The galleries
 * return here through R.array.activity_000_classes.
 */
public class MainActivity extends AndromoActivity
{
    /**
     * Must keep the same order and length as TITLES, because the clicked position picks the class
     * here; position 3 opens Gallery154786.
     */
    private static final Class<?>[] GALLERIES = {
        Gallery154781.class, Gallery154784.class, Gallery154785.class, Gallery154786.class,
        Gallery154787.class, Gallery154789.class, Gallery154791.class
    };
    private static final int[] TITLES = {
        R.string.Gallery154781_activity_title, R.string.Gallery154784_activity_title,
        R.string.Gallery154785_activity_title, R.string.Gallery154786_activity_title,
        R.string.Gallery154787_activity_title, R.string.Gallery154789_activity_title,
        R.string.Gallery154791_activity_title
    };

    @Override
    protected void setContentView()
    {
        // Resource ids become strings here because ArrayAdapter with simple_list_item_1 shows each
        // item's toString().
        String[] titles = new String[TITLES.length];
        for (int i = 0; i < TITLES.length; i++)
            titles[i] = getString(TITLES[i]);
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                startActivity(new Intent(MainActivity.this, GALLERIES[position]));
            }
        });
        // MainActivity leaves isToolbarEnabled false, so onCreate looks up no toolbar in this bare
        // list.
        setContentView(list);
    }
}
