/*
 * Gives a clickable view a pressed-state tint by wrapping its current background in a
 * FilterableStateListDrawable; views that already have a StateListDrawable background or are not
 * clickable are left unchanged. getMaskColor supplies the usual tint colour from resources.
 */
package com.qihoo.lotterymate.view.utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;
import android.view.View;

import com.qihoo.lotterymate.R;

public final class ClickInjectTools {

  private ClickInjectTools() {
  }

  public static void injectCurrentView(View currentView, int backgroundColor) {
    Drawable background = currentView.getBackground();
    int[] clickState = new int[]{android.R.attr.state_pressed};
    if (!(background instanceof StateListDrawable) && currentView.isClickable()) {
      FilterableStateListDrawable filterableStateListDrawable = new FilterableStateListDrawable();

      Drawable bgd;
      // With no background, a bitmap of the view's drawing cache is used instead, which needs the
      // cache enabled first.
      if (background == null) {
        currentView.setDrawingCacheEnabled(true);
        bgd = new BitmapDrawable(currentView.getDrawingCache());
      } else {
        bgd = background.getConstantState().newDrawable();
      }
      // The pressed state goes in before the wildcard because the wildcard matches every state set
      // and the first match wins; the wildcard entry gets its own drawable copy with a transparent
      // filter.
      filterableStateListDrawable.addState(clickState, bgd, new PorterDuffColorFilter(backgroundColor, PorterDuff.Mode.SRC_ATOP));
      filterableStateListDrawable.addState(StateSet.WILD_CARD, bgd.getConstantState().newDrawable(), new PorterDuffColorFilter(0x00000000, PorterDuff.Mode.SRC_ATOP));

      currentView.setBackgroundDrawable(filterableStateListDrawable);
    }
  }

  public static int getMaskColor(Context context) {
    return getColor(context, R.color.click_mask_color);
  }

  public static int getColor(Context context, int colorResId) {
      return context.getResources().getColor(colorResId);
  }

}
