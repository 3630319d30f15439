/*
 * Builds a full-screen, title-less dialog whose body a subclass supplies. Each constructor creates
 * a root RelativeLayout in makeView and installs it as the content view, with getMargin on every
 * side. It then asks customView for the body and adds it to that root. An optional "X" button is
 * pinned top right and sends its clicks to this class's onClick, which the subclass implements.
 * The static activity is set before either hook runs, so getConvertDensity already works inside
 * customView.
 */
package io.lorrerel.channel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

public abstract class LorreRelChannelBaseDialog extends Dialog implements View.OnClickListener {
    /**
     * Static, so all instances share it; each constructor overwrites it with the newest dialog's
     * activity.
     */
    protected static Activity m_activity = null;
    protected static final int EXIT_BUTTON = 23232;
    private RelativeLayout mMainLayout = null;
    private Button mBtnExit = null;
    private boolean mIsVisibleExitBtn = false;
    public abstract int getMargin();
    public abstract View customView(final Activity activity);
    /**
     * Builds without an exit button, because the flag is still false when makeView reads it.
     * customView runs here, inside the superclass constructor, so a subclass's own constructor
     * body and its non-constant field initializers have not run yet.
     */
    public LorreRelChannelBaseDialog(Activity activity) {
        super(activity);
        m_activity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mMainLayout = makeView(activity);
        View body = customView(activity);
        if (body != null) {
            mMainLayout.addView(body);
            if (mBtnExit != null) {
                // The body was added after the button, so it would draw over it; moving the button
                // to the end of the child list keeps it on top and tappable.
                mBtnExit.bringToFront();
            }
        }
    }

    public LorreRelChannelBaseDialog(Activity activity, boolean isVisibleExitBtn) {
        super(activity);
        m_activity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Must be set before makeView, which reads it to decide whether to create the exit button.
        mIsVisibleExitBtn = isVisibleExitBtn;
        mMainLayout = makeView(activity);
        View body = customView(activity);
        if (body != null) {
            mMainLayout.addView(body);
            if (mBtnExit != null) {
                mBtnExit.bringToFront();
            }
        }
    }

    private RelativeLayout makeView(Activity activity) {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        RelativeLayout rootLayout = new RelativeLayout(activity);
        rootLayout.setLayoutParams(layoutParams);

        if (mIsVisibleExitBtn) {
            LayoutParams btnLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            btnLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            mBtnExit = new Button(activity);
            mBtnExit.setId(EXIT_BUTTON);
            mBtnExit.setLayoutParams(btnLp);
            mBtnExit.setText("X");
            mBtnExit.setBackgroundColor(Color.TRANSPARENT);
            mBtnExit.setTypeface(null, Typeface.BOLD);
            mBtnExit.setOnClickListener(this);

            rootLayout.addView(mBtnExit);
        }

        LayoutParams cvLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // getMargin is called during construction, so it must not depend on subclass state set
        // later.
        cvLayoutParams.setMargins(getMargin(), getMargin(), getMargin(), getMargin());

        setContentView(rootLayout, cvLayoutParams);

        return rootLayout;
    }

    @SuppressLint("NewApi")
    protected void setCustomBackground(View targetView, Drawable imageBg)
    {
        // setBackground exists only from Jelly Bean on, hence the branch and the NewApi
        // suppression.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
            targetView.setBackgroundDrawable(imageBg);
        } else{
            targetView.setBackground(imageBg);
        }
    }

    protected int getConvertDensity(int size) {
        // Converts dp to pixels, rounding up: for example 5 at density 1.5 gives ceil(7.5) = 8.
        return (int)Math.ceil(size * m_activity.getResources().getDisplayMetrics().density);
    }

    public Point getScreenRealSize(final Activity act) throws Exception {
        Display display = act.getWindowManager().getDefaultDisplay();
        Point size = new Point();

        // Display.getSize is unavailable before Honeycomb MR2, so width and height are read
        // separately there.
        if (Build.VERSION.SDK_INT  < Build.VERSION_CODES.HONEYCOMB_MR2){
            size.x = display.getWidth();
            size.y = display.getHeight();
        }  else {
            display.getSize(size);
        }

        return size;

    }
}
