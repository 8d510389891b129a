/*
 * Stand-in for the SlidingMenu library, which no registry serves under this package: a small
 * working menu that lies behind the content, with only the members MainActivity calls. The content
 * slides aside to show it (toggle, showContent, or a drag as the touch mode allows); a shadow is
 * drawn at the content's edge, and the menu fades in while it is dragged open.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;

	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private final int mTouchSlop;
	private final int mTouchMargin;
	private int mMode = LEFT;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private int mShadowWidth;
	private Drawable mShadowDrawable;
	private int mBehindOffset;
	private float mFadeDegree;
	private boolean mFadeEnabled = true;
	private boolean mMenuShowing;
	private boolean mDragging;
	private float mDownX;
	private float mDownTranslation;

	public SlidingMenu(Context context) {
		super(context);
		mBehind = new FrameLayout(context);
		mAbove = new FrameLayout(context);
		addView(mBehind);
		addView(mAbove);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mTouchMargin = (int) (48 * getResources().getDisplayMetrics().density);
		showContent();
	}

	public void setContent(View view) {
		mAbove.removeAllViews();
		mAbove.addView(view);
	}

	public void setMenu(View view) {
		mBehind.removeAllViews();
		mBehind.addView(view);
	}

	public void setMode(int mode) {
		mMode = mode;
		settle();
	}

	public void setTouchModeAbove(int touchMode) {
		mTouchModeAbove = touchMode;
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		mShadowDrawable = getResources().getDrawable(resId);
		invalidate();
	}

	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		settle();
	}

	public void setFadeDegree(float fadeDegree) {
		mFadeDegree = fadeDegree;
	}

	public void setFadeEnabled(boolean fadeEnabled) {
		mFadeEnabled = fadeEnabled;
	}

	public void toggle() {
		if (mMenuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	public void showMenu() {
		mMenuShowing = true;
		settle();
	}

	public void showContent() {
		mMenuShowing = false;
		settle();
	}

	/** How far the content moves aside when the menu is open: to the right for LEFT, else left. */
	private int openTranslation() {
		int distance = Math.max(getWidth() - mBehindOffset, 0);
		return mMode == LEFT ? distance : -distance;
	}

	private void settle() {
		// The behind offset is the strip of content that stays in sight beside the open menu.
		mBehind.setPadding(mMode == LEFT ? 0 : mBehindOffset, 0, mMode == LEFT ? mBehindOffset : 0, 0);
		slideTo(mMenuShowing ? openTranslation() : 0);
	}

	private void slideTo(float translation) {
		int open = openTranslation();
		translation = open > 0 ? Math.max(0, Math.min(translation, open)) : Math.min(0, Math.max(translation, open));
		float openFraction = open == 0 ? (mMenuShowing ? 1 : 0) : translation / open;
		mAbove.setTranslationX(translation);
		mBehind.setVisibility(openFraction > 0 ? VISIBLE : INVISIBLE);
		mBehind.setAlpha(mFadeEnabled ? 1 - mFadeDegree * (1 - openFraction) : 1);
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		settle();
	}

	private boolean mayDrag(float x) {
		if (mMenuShowing || mTouchModeAbove == TOUCHMODE_FULLSCREEN) {
			return true;
		}
		return mTouchModeAbove == TOUCHMODE_MARGIN
				&& (mMode == LEFT ? x < mTouchMargin : x > getWidth() - mTouchMargin);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownTranslation = mAbove.getTranslationX();
			mDragging = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mDragging
				&& Math.abs(ev.getX() - mDownX) > mTouchSlop && mayDrag(mDownX)) {
			mDragging = true;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			onInterceptTouchEvent(ev);
			return mayDrag(mDownX);
		case MotionEvent.ACTION_MOVE:
			if (onInterceptTouchEvent(ev)) {
				slideTo(mDownTranslation + ev.getX() - mDownX);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mDragging = false;
				mMenuShowing = Math.abs(mAbove.getTranslationX()) * 2 > Math.abs(openTranslation());
				settle();
			}
			return true;
		}
		return false;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		float translation = mAbove.getTranslationX();
		if (mShadowDrawable != null && translation != 0) {
			// The shadow lies on the menu, along the edge of the moved content.
			int edge = (int) (mMode == LEFT ? translation : getWidth() + translation);
			int left = mMode == LEFT ? edge - mShadowWidth : edge;
			mShadowDrawable.setBounds(left, 0, left + mShadowWidth, getHeight());
			mShadowDrawable.draw(canvas);
		}
	}
}
