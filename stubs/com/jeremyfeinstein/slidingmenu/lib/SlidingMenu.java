// Stand-in for the SlidingMenu library: takes over the activity's window content and slides a menu in from the side.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class SlidingMenu extends RelativeLayout {

    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int SLIDING_WINDOW = 0;

    public interface OnOpenedListener {
        void onOpened();
    }

    private final FrameLayout behind;
    private final FrameLayout above;
    private int mode = LEFT;
    private int offset;
    private float fadeDegree;
    private boolean edgeDrag;
    private boolean showing;
    private float downX = -1;
    private OnOpenedListener onOpenedListener;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        above = new FrameLayout(context);
        behind.setVisibility(INVISIBLE);
        addView(behind);
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        placeBehind();
    }

    public void setMode(int mode) {
        this.mode = mode;
        placeBehind();
    }

    public void setTouchModeAbove(int touchMode) {
        edgeDrag = touchMode == TOUCHMODE_MARGIN;
    }

    public void setFadeDegree(float fadeDegree) {
        this.fadeDegree = fadeDegree;
    }

    public void setBehindOffsetRes(int resId) {
        offset = getResources().getDimensionPixelSize(resId);
        placeBehind();
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        onOpenedListener = listener;
    }

    /** Moves the whole window content (action bar included) above the menu (SLIDING_WINDOW). */
    public void attachToActivity(Activity activity, int slideStyle) {
        // slideStyle is ignored, unlike the library, whose SLIDING_CONTENT moves only the content
        // below the action bar; here every child of the decor view always moves.
        ViewGroup host = (ViewGroup) activity.getWindow().getDecorView();
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        above.setBackgroundResource(a.getResourceId(0, 0));
        a.recycle();
        while (host.getChildCount() > 0) {
            View child = host.getChildAt(0);
            host.removeViewAt(0);
            above.addView(child);
        }
        host.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View menu) {
        behind.removeAllViews();
        behind.addView(menu, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public boolean isMenuShowing() {
        return showing;
    }

    public void showMenu(boolean animate) {
        showing = true;
        behind.setVisibility(VISIBLE);
        slide(mode == RIGHT ? -behind.getWidth() : behind.getWidth(), animate, () -> {
            if (onOpenedListener != null) onOpenedListener.onOpened();
        });
    }

    public void showContent() {
        showContent(true);
    }

    public void showContent(boolean animate) {
        showing = false;
        slide(0, animate, () -> behind.setVisibility(INVISIBLE));
    }

    private void placeBehind() {
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        if (mode == RIGHT) lp.leftMargin = offset;
        else lp.rightMargin = offset;
        behind.setLayoutParams(lp);
    }

    private void slide(float x, boolean animate, Runnable end) {
        above.animate().cancel();
        if (!animate) {
            above.setTranslationX(x);
            fade();
            end.run();
            return;
        }
        above.animate().translationX(x).setDuration(250).setUpdateListener(a -> fade()).withEndAction(end);
    }

    // The menu is dimmed by the fade degree while closed and fully lit once open.
    private void fade() {
        float open = behind.getWidth() == 0 ? 0 : Math.abs(above.getTranslationX()) / behind.getWidth();
        // The library paints a black overlay over the menu, but this stub lowers the menu's alpha
        // instead, so a degree of 0.35 gives alpha 0.65 while the menu is closed.
        behind.setAlpha(1 - fadeDegree * (1 - open));
    }

    // While the menu shows, a tap on the content closes it; with TOUCHMODE_MARGIN a drag from the menu's edge opens it.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() != MotionEvent.ACTION_DOWN) return false;
        float x = e.getX();
        int margin = (int) (20 * getResources().getDisplayMetrics().density);
        boolean hit = showing ? x < behind.getLeft() || x >= behind.getRight()
                : edgeDrag && (mode == RIGHT ? x > getWidth() - margin : x < margin);
        downX = hit ? x : -1;
        return hit;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (downX < 0) return false;
        float opening = (e.getX() - downX) * (mode == RIGHT ? -1 : 1);
        if (showing && e.getActionMasked() == MotionEvent.ACTION_UP) {
            downX = -1;
            showContent(true);
        } else if (!showing && opening > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            downX = -1;
            showMenu(true);
        }
        return true;
    }
}
