/*
 * Makes a ListView take the full height of all its items instead of scrolling, so it can sit
 * inside another scrolling container.
 */
package com.cylenex.autosync.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

public final class ExpandedListView extends ListView {

   // Measures all items (height limited only by a very large bound) and keeps the view at that height
   @Override
   public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // The mode occupies the top two bits of a MeasureSpec, so MAX_VALUE >> 2 is the largest size
      // that still fits in the remaining bits.
      heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      ViewGroup.LayoutParams params = getLayoutParams();
      // Copying the measured height into the layout params makes the parent lay the list out at
      // that full height.
      params.height = getMeasuredHeight();
   }

   public ExpandedListView(Context context) {
      super(context);
   }

   public ExpandedListView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public ExpandedListView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
   }

   public ExpandedListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
      super(context, attrs, defStyleAttr, defStyleRes);
   }

}
