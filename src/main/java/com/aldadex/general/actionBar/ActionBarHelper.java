/*
 * Static helpers that tint action-bar elements with colors from the app's SettingsList or a given
 * color. setShareIconColor and setImageFilter use colorNavigationBarFront, switching to
 * colorHomeNavigationBarFront when the activity's class name contains ConferenceHomeActivity,
 * while setup and setImageFilterToSearchView always use colorNavigationBarFront. These
 * SettingsList-based methods apply a LightingColorFilter that multiplies by zero and adds the
 * color, so each drawn pixel takes that color and keeps its alpha. The colorMenu family instead
 * uses SRC_ATOP tinting with an optional alpha and finds the overflow button by walking the view
 * tree. No state is kept between calls.
 */
package com.aldadex.general.actionBar;

import android.app.Activity;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;

public class ActionBarHelper {
	private static final String TAG = "";

	/**
	 * Same color choice as setImageFilter, applied to the share drawable.
	 */
	public static void setShareIconColor(Activity activity) {
		
		SettingsList sl = Global.getAppState().getSL();
		Drawable share = Helper.getDrawable(R.drawable.action_bar_share);
		int textColor = sl.colorNavigationBarFront;
    	if (activity.getClass().getName().contains("ConferenceHomeActivity"))
    		textColor = sl.colorHomeNavigationBarFront;
    	// Multiply by 0, then add textColor: a white icon with textColor 0xFF3366 draws as
    	// 0xFF3366 wherever the icon is opaque.
    	share.setColorFilter(new LightingColorFilter(0x000000, textColor));
		
	}
	
	public static void setup(ActionBar actionBar, Activity a) {
		
		SettingsList sl = Global.getAppState().getSL();
		actionBar.setBackgroundDrawable(new ColorDrawable(sl.colorNavigationBarBack));
        // Masking with 0xFFFFFF drops the alpha byte, so 0xFF112233 logs as #112233.
        LogHelper.debug(TAG, "setup(), colorNavigationBarFront: " + String.format("#%06X", 0xFFFFFF & sl.colorNavigationBarFront));
        Drawable upArrow = Helper.getDrawable(R.drawable.nav_back);
        upArrow.setColorFilter(new LightingColorFilter(0x000000, (sl.colorNavigationBarFront)));
        actionBar.setHomeAsUpIndicator(upArrow);		

        // force the overflow menu to show even on devices with a hardware menu key
        try
	    {
	        ViewConfiguration config = ViewConfiguration.get(a);
	        // Sets a private framework field by reflection; any failure, such as the field being
	        // absent, is swallowed and the default overflow behavior stays.
	        Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
	        if(menuKeyField != null) {
	            menuKeyField.setAccessible(true);
	            menuKeyField.setBoolean(config, false);
	        }
	    }
	    catch (Exception ex) {
	    }
	}
	
	public static void setImageFilter(Menu menu, Activity a)
	{
		 SettingsList sl = Global.getAppState().getSL();
		 int textColor = sl.colorNavigationBarFront;
	    	if (a.getClass().getName().contains("ConferenceHomeActivity")) {
	    		textColor = sl.colorHomeNavigationBarFront;
	    	}

		Log.d("", "setImageFilter, textColor: " + String.format("#%06X", 0xFFFFFF & textColor));
		LightingColorFilter filter = new LightingColorFilter(0x000000, textColor);
		// Titles are rewrapped as colored spans so text-only items match the icon color.
		for (int i = 0; i < menu.size(); i++)
		{
			MenuItem o = menu.getItem(i);
			LogHelper.debug(TAG, "setImageFilter, menuItem.title(): " + o.getTitle());
			SpannableString spanString = new SpannableString(o.getTitle());
			spanString.setSpan(new ForegroundColorSpan(textColor), 0, spanString.length(), 0);
			o.setTitle(spanString);
			Drawable draw = o.getIcon();
			LogHelper.debug(TAG, "draw: " + draw);
			// The language chooser keeps its own icon colors.
			if (draw != null && o.getItemId() != R.id.action_choose_language)
			{
				LogHelper.debug(TAG, "setColorFilter");
				// mutate gives the item its own drawable state so the filter does not spread to
				// other users of the same resource.
				draw.mutate();
				draw.setColorFilter(filter);
				o.setIcon(draw);
			}
		}
	}

	/**
	 * Unlike setImageFilter, always uses colorNavigationBarFront with no home-screen switch.
	 */
	public static void setImageFilterToSearchView(SearchView searchView, SlidingMenuActivity a)
	{
		SettingsList sl = Global.getAppState().getSL();

		int textColor = sl.colorNavigationBarFront;

		LightingColorFilter filter = new LightingColorFilter(0x000000, textColor);
		int[] ids = {R.id.search_button, R.id.search_mag_icon, R.id.search_close_btn,
				R.id.search_go_btn, R.id.search_voice_btn, android.support.v7.appcompat.R.id.search_close_btn};
		
		for (int id : ids) {
			ImageView imageView = (ImageView) searchView.findViewById(id);
			
			Drawable draw = imageView.getDrawable();
			LogHelper.debug("ActionBarHelper", "setImageFilterToSearchView, draw: " + draw);
			if (draw != null)
			{
				draw.mutate();
				draw.setColorFilter(filter);
				imageView.setImageDrawable(draw);
				
			}
		}
		
		a.getResources().getDrawable(R.drawable.abc_back_arrow).setColorFilter(filter);
		Drawable[] navigationBackIcons = new Drawable[] {
			a.getResources().getDrawable(R.drawable.nav_back), 
			a.getResources().getDrawable(R.drawable.ic_menu_back), 
			a.getResources().getDrawable(R.drawable.abc_back_arrow)};
		// Tints the back-arrow drawables fetched from resources, skipping any null entry.
		for (Drawable d : navigationBackIcons) 
		{
			if (d != null) 
				d.setColorFilter(filter);
		}
		
		if (searchView.findViewById(android.support.v7.appcompat.R.id.search_src_text) != null)
		{
			((EditText)searchView.findViewById(android.support.v7.appcompat.R.id.search_src_text)).setHintTextColor(sl.colorNavigationBarFront);
		}
		
		SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete)searchView.findViewById(R.id.search_src_text);
		if (searchAutoComplete != null)
			searchAutoComplete.setBackgroundColor(sl.colorNavigationBarBack);
		
		// Recursively collects every TextView under the search view, including the query field,
		// and sets their text color.
		Collection<TextView> views = findChildrenByClass(searchView, TextView.class);
		for (TextView tv : views)
			tv.setTextColor(sl.colorNavigationBarFront);
		
	}
	
	/**
	 * Depth-first, pre-order: a matching ViewGroup is added before its own descendants. Each call
	 * starts with a new list.
	 */
	public static <V extends View> Collection<V> findChildrenByClass(ViewGroup viewGroup, Class<V> clazz)
	{
	    return gatherChildrenByClass(viewGroup, clazz, new ArrayList<V>());
	}


	private static <V extends View> Collection<V> gatherChildrenByClass(ViewGroup viewGroup, Class<V> clazz, Collection<V> childrenFound)
	{

	    for (int i = 0; i < viewGroup.getChildCount(); i++)
	    {

	        final View child = viewGroup.getChildAt(i);
	        // isAssignableFrom also matches subclasses, so TextView.class collects EditText and
	        // other TextView subclasses too.
	        if (clazz.isAssignableFrom(child.getClass()))
	        {
	            childrenFound.add((V) child);
	        }
	        if (child instanceof ViewGroup)
	        {
	            gatherChildrenByClass((ViewGroup) child, clazz, childrenFound);
	        }

	    }

	    return childrenFound;
	}

	/**  colorMenu() requires id=@android:id/home in toolbar xml */
	public static void colorMenu(final Activity activity, final Menu menu, @ColorInt final int color) {
		// An alpha of 0 leaves the icons' alpha unchanged.
		colorMenu(activity, menu, color, 0);
	}


	/**  colorMenu() requires id=@android:id/home in toolbar xml */
	public static void colorMenu(final Activity activity, final Menu menu, @ColorInt final int color,
	                             @IntRange(from = 0, to = 255) final int alpha) {
		// Only one level of submenus is tinted; deeper submenus are not visited.
		for (int i = 0, count = menu.size(); i < count; i++) {
			final MenuItem item = menu.getItem(i);
			colorMenuItem(item, color, alpha);

			// colorize any sub-items (in 'action items' popup, etc)
			if (item.hasSubMenu()) {
				final SubMenu sub = item.getSubMenu();
				for (int j = 0, countj = sub.size(); j < countj; ++j) {
					colorMenuItem(sub.getItem(j), color, alpha);
				}
			}
		}

		// color the overflow button once the view has been laid out
		final View view = activity.findViewById(android.R.id.home);
		if (view != null) {
			// If no home view is found nothing is posted and the overflow button keeps its color.
			view.post(new Runnable() {
				@Override
				public void run() {
					colorOverflow(activity, color, alpha);
				}
			});
		}
	}


	public static void colorMenuItem(final MenuItem menuItem, @ColorInt final int color) {
		colorMenuItem(menuItem, color, 0);
	}


	public static void colorMenuItem(final MenuItem menuItem, @ColorInt final int color,
	                                 @IntRange(from = 0, to = 255) final int alpha) {
		final Drawable drawable = menuItem.getIcon();
		if (drawable != null) {
			// If we don't mutate the drawable, then all drawables with this id will have the color
			// applied to it.
			drawable.mutate();
			drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
			// Alpha 0 means leave unchanged, so full transparency cannot be requested this way.
			if (alpha > 0) {
				drawable.setAlpha(alpha);
			}
		}
	}

	public static void colorOverflow(Activity activity, @ColorInt int color) {
		colorOverflow(activity, color, 0);
	}

	public static void colorOverflow(Activity activity, @ColorInt int color,
	                                 @IntRange(from = 0, to = 255) final int alpha) {
		final ImageButton overflowMenu = getOverflowMenu(activity);
		if (overflowMenu != null) {
			// ImageView.setColorFilter(int) applies the color in SRC_ATOP mode, matching
			// colorMenuItem.
			overflowMenu.setColorFilter(color);
			if (alpha > 0) {
				// setImageAlpha exists from API 16; older versions use the deprecated
				// ImageView.setAlpha(int).
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					overflowMenu.setImageAlpha(alpha);
				} else {
					overflowMenu.setAlpha(alpha);
				}
			}
		}
	}


	/**
	 * With no boundary, the search starts at the framework action_bar view if that id resolves,
	 * else at the content view's root; recursive calls pass a child group as the boundary.
	 */
	private static ImageButton getOverflowMenu(Activity activity, ViewGroup... boundary) {
		final ViewGroup parent;
		if (boundary == null || boundary.length == 0) {
			final int actionBarId = activity.getResources().getIdentifier("action_bar", "id", "android");
			if (actionBarId != 0) {
				parent = activity.findViewById(actionBarId);
			} else {
				parent = (ViewGroup) activity.findViewById(android.R.id.content).getRootView();
			}
		} else {
			parent = boundary[0];
		}
		if (parent == null) {
			return null;
		}

		for (int i = 0, childCount = parent.getChildCount(); i < childCount; i++) {
			final View child = parent.getChildAt(i);

			if (child instanceof ImageButton) {
				// Matched by simple class name; the first match in depth-first order is returned.
				if (child.getClass().getSimpleName().equals("OverflowMenuButton")) {
					return (ImageButton) child;
				}
			} else if (child instanceof ViewGroup) {
				final ImageButton found = getOverflowMenu(activity, (ViewGroup) child);
				if (found != null) {
					return found;
				}
			}
		}
		// Reached when no OverflowMenuButton exists under this parent, which lets the caller's
		// loop continue with later siblings.
		return null;
	}
}
