/*
 * Stand-in for the SlidingMenu library (com.slidingmenu.lib), which no package registry serves:
 * only the members that this app calls, written for it.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * The content above, the menu behind it. Opening slides the content aside so that the menu shows
 * and the behind offset of the content stays visible, with the shadow at the content's edge.
 */
public class SlidingMenu extends FrameLayout {

    /** A horizontal drag anywhere on the content opens or closes the menu. */
    public static final int TOUCHMODE_FULLSCREEN = 1;

    private static final int TOUCHMODE_NONE = 0;

    private View mMenu;
    private View mContent;

    private Drawable mShadowDrawable;
    private int mShadowWidth;
    private int mBehindOffset;
    private int mTouchModeAbove = TOUCHMODE_NONE;

    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private float mDownOffset;
    private boolean mDragging;

    public SlidingMenu(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenu(View menu) {
        if (mMenu != null) {
            removeView(mMenu);
        }
        mMenu = menu;
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.rightMargin = mBehindOffset;
        addView(menu, 0, params);
        menu.setVisibility(isMenuShowing() ? VISIBLE : INVISIBLE);
    }

    public void setContent(View content) {
        if (mContent != null) {
            removeView(mContent);
        }
        mContent = content;
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setShadowWidthRes(int resId) {
        mShadowWidth = getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    public void setShadowDrawable(int resId) {
        mShadowDrawable = getResources().getDrawable(resId, getContext().getTheme());
        invalidate();
    }

    /** How much of the content stays visible beside the open menu. */
    public void setBehindOffsetRes(int resId) {
        mBehindOffset = getResources().getDimensionPixelSize(resId);
        if (mMenu != null) {
            ((LayoutParams) mMenu.getLayoutParams()).rightMargin = mBehindOffset;
            mMenu.requestLayout();
        }
    }

    public void setTouchModeAbove(int mode) {
        mTouchModeAbove = mode;
    }

    public boolean isMenuShowing() {
        return mContent != null && mContent.getTranslationX() > 0;
    }

    public void toggle() {
        slideContentTo(isMenuShowing() ? 0 : getMenuWidth());
    }

    private int getMenuWidth() {
        return Math.max(0, getWidth() - mBehindOffset);
    }

    private void slideContentTo(float x) {
        mContent.setTranslationX(x);
        if (mMenu != null) {
            mMenu.setVisibility(x > 0 ? VISIBLE : INVISIBLE);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mShadowDrawable != null && isMenuShowing()) {
            int edge = (int) (mContent.getLeft() + mContent.getTranslationX());
            mShadowDrawable.setBounds(edge - mShadowWidth, 0, edge, getHeight());
            mShadowDrawable.draw(canvas);
        }
    }

    private void startDrag(MotionEvent event) {
        mDownX = event.getX();
        mDownY = event.getY();
        mDownOffset = mContent.getTranslationX();
        mDragging = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mTouchModeAbove != TOUCHMODE_FULLSCREEN || mContent == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(event);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(event.getX() - mDownX);
                // Only a drag that starts on the content and is more horizontal than vertical.
                mDragging = mDownX >= mContent.getTranslationX() && dx > mTouchSlop
                        && dx > Math.abs(event.getY() - mDownY);
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mTouchModeAbove != TOUCHMODE_FULLSCREEN || mContent == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(event);
                return mDownX >= mContent.getTranslationX();
            case MotionEvent.ACTION_MOVE:
                float x = mDownOffset + event.getX() - mDownX;
                slideContentTo(Math.max(0, Math.min(getMenuWidth(), x)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Settles open or closed, whichever the content is nearer to.
                slideContentTo(mContent.getTranslationX() > getMenuWidth() / 2f ? getMenuWidth() : 0);
                mDragging = false;
                return true;
        }
        return false;
    }
}
