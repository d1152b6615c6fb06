/*
 * Checks that ExpandedListView measures its full content height even when its parent offers an
 * exact smaller height, and that it writes that height back into its layout params. A plain
 * ListView given the same rows and spec serves as the contrast.
 */
package com.cylenex.autosync.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExpandedListViewTest {

    /**
     * Fills the list with rows of one fixed height, so its full height is exactly rows ×
     * rowHeight.
     */
    private static ListView withRows(ListView list, int rows, int rowHeight) {
        // With no divider, 20 rows of 50 px add up to exactly 1000.
        list.setDividerHeight(0);
        // The params start at 100 so the test can see them overwritten.
        list.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
        list.setAdapter(new BaseAdapter() {
            @Override public int getCount() { return rows; }
            @Override public Object getItem(int position) { return position; }
            @Override public long getItemId(int position) { return position; }
            @Override public View getView(int position, View convertView, ViewGroup parent) {
                // A new view is made on each call, since the test does not need convertView
                // reused.
                View row = new View(parent.getContext());
                row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
                return row;
            }
        });
        return list;
    }

    @Test
    public void measuresEveryRowAndKeepsThatHeight() {
        Context context = RuntimeEnvironment.getApplication();
        int exactly100 = View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY);
        int width = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY);

        ListView expanded = withRows(new ExpandedListView(context), 20, 50);
        // The parent offers exactly 100 px, but the expanded list must still come out at 20 × 50 =
        // 1000.
        expanded.measure(width, exactly100);
        assertEquals(1000, expanded.getMeasuredHeight());
        // The measured height must also be stored in the layout params.
        assertEquals(1000, expanded.getLayoutParams().height);

        // a plain list keeps the height its parent gives it
        ListView plain = withRows(new ListView(context), 20, 50);
        plain.measure(width, exactly100);
        // Given the same exact 100, a plain ListView measures 100.
        assertEquals(100, plain.getMeasuredHeight());
    }
}
