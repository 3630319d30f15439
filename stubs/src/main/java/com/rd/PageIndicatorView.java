/*
 * Stand-in for the page indicator library's com.rd.PageIndicatorView: not the real library (that
 * package is not served). A small working view with the members our code calls: one dot per page,
 * the selected dot drawn filled, the selection following the ViewPager it is given, and a tap on a
 * dot reported to the click listener with that dot's position. Animations are not drawn.
 */
package com.rd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.rd.animation.type.AnimationType;
import com.rd.draw.controller.DrawController;

public class PageIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;
    private int selected;
    private int radiusPx;
    private int paddingPx;
    private DrawController.ClickListener clickListener;

    public PageIndicatorView(Context context) {
        super(context);
        radiusPx = dpToPx(6);
        paddingPx = dpToPx(8);
    }

    /**
     * Follows the pager: a selected page becomes the selected dot.
     */
    public void setViewPager(ViewPager pager) {
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setSelected(position);
            }
        });
    }

    public void setCount(int count) {
        this.count = count;
        requestLayout();
        invalidate();
    }

    public int getCount() {
        return count;
    }

    public void setSelected(int position) {
        selected = position;
        invalidate();
    }

    public int getSelection() {
        return selected;
    }

    /**
     * Space between two dots, in dp.
     */
    public void setPadding(int paddingDp) {
        paddingPx = dpToPx(paddingDp);
        requestLayout();
    }

    /**
     * Dot radius, in dp.
     */
    public void setRadius(int radiusDp) {
        radiusPx = dpToPx(radiusDp);
        requestLayout();
    }

    /**
     * Accepted for the caller; the stand-in draws no animation.
     */
    public void setInteractiveAnimation(boolean interactiveAnimation) {
    }

    /**
     * Accepted for the caller; the stand-in draws no animation.
     */
    public void setAnimationType(AnimationType animationType) {
    }

    public void setClickListener(DrawController.ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = count == 0 ? 0 : count * radiusPx * 2 + (count - 1) * paddingPx;
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(radiusPx * 2 + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selected ? Color.WHITE : Color.GRAY);
            canvas.drawCircle(dotLeft(i) + radiusPx, getPaddingTop() + radiusPx, radiusPx, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int position = positionAt(event.getX());
            if (position >= 0 && clickListener != null) {
                clickListener.onIndicatorClicked(position);
            }
        }
        return true;
    }

    /**
     * The dot whose slot (the dot and half the gap on each side) holds x, or -1.
     */
    private int positionAt(float x) {
        for (int i = 0; i < count; i++) {
            float left = dotLeft(i) - paddingPx / 2f;
            if (x >= left && x < left + radiusPx * 2 + paddingPx) {
                return i;
            }
        }
        return -1;
    }

    private int dotLeft(int index) {
        return getPaddingLeft() + index * (radiusPx * 2 + paddingPx);
    }

    private int dpToPx(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }
}
