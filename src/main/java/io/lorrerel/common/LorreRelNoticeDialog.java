/*
 * Shows a full-screen notice popup with one swipeable page per notice entry. customView builds the
 * layout in code, with fixed view ids tying its parts together: a sized content box holding a
 * ViewPager and page indicator, a close button at its corner, and a "not today" checkbox row
 * below. The constructor then uses those ids in datasetting to attach the adapter and to link
 * pager and indicator in both directions. Tapping a page opens its url, or hands its scheme to the
 * listener and closes. Closing with the box ticked stores today's day number in shared
 * preferences, and Close always dismisses the dialog held in the static mInstance, on the UI
 * thread.
 */
package io.lorrerel.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.TextViewCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rd.PageIndicatorView;
import com.rd.animation.type.AnimationType;
import com.rd.draw.controller.DrawController;

import io.lorrerel.channel.LorreRelChannelBaseDialog;

public class LorreRelNoticeDialog extends LorreRelChannelBaseDialog {

    /**
     * Side of the close button in dp; the checkbox size in the bottom row is derived from it as
     * well.
     */
    final private int EXIT_WIDTH = 38;

    /**
     * Fixed ids let views created in code be found with findViewById and referenced by
     * RelativeLayout rules such as BELOW and RIGHT_OF.
     */
    private static final int CONTENTS_ID = 100;
    private static final int VIEWPAGER_ID = 101;
    private static final int PAGERINDICATOR_ID = 102;
    private static final int CHECKBTN_ID = 103;
    private static final int CLOSEBTN_ID = 104;
    private static final int CHECKBTN_TEXT_ID = 105;
    private static final int BOTTOM_LAYOUT_ID = 106;

    /**
     * Overwritten by every constructor, so Close dismisses whichever notice dialog was constructed
     * last.
     */
    private static LorreRelNoticeDialog mInstance = null;

    private NoticeCountQuery.NoticeApp noticeApp;
    private ViewPager mViewPager;
    private onSchemeListener schemeListener;
    /**
     * Controls whether the bottom checkbox row is visible or GONE.
     */
    private boolean showTodayButton = true;

    public LorreRelNoticeDialog(Activity a, NoticeCountQuery.NoticeApp noticeApp, boolean showTodayButton, onSchemeListener l) {
        super(a);

        // noticeApp must be non-null, since toString is called on it here and its edges are read
        // in datasetting.
        LorreRelLog.v("LorreRelNoticeDialog - " + showTodayButton + ", " + noticeApp.toString());
        mInstance = this;
        this.noticeApp = noticeApp;
        this.schemeListener = l;
        this.showTodayButton = showTodayButton;
        // Runs after the fields are set because the click listener and page count read noticeApp
        // and schemeListener. It finds views by id, so the layout from customView must already be
        // attached when the constructor reaches this line.
        datasetting();
    }

    /**
     * Width is the screen width minus the converted margin, capped at 1100dp in landscape (2:1
     * box) or 700dp in portrait (width/0.6 tall). If the box is too tall for the screen, the
     * method recurses with a margin 10dp larger, shrinking the width until it fits. Example with
     * dp converting at three pixels each: a 1920x1080 landscape screen gives width 1920-210=1710
     * and height 855, which fits under 1080-210=870, so (1710,855) is returned.
     */
    private Point adjustContentsSize(Point deviceSize, int margin) {

        LorreRelLog.d("adjustContentsSize - "+ margin);
        int width = deviceSize.x - getConvertDensity(margin);
        int height = deviceSize.y;
        // 가로모드
        boolean isLandscape = deviceSize.x > deviceSize.y;
        if (isLandscape) {
            if (width > getConvertDensity(1100)) {
                width = getConvertDensity(1100);
            }
            height = (int) (width / 2f);
            // The unrounded height is compared against the screen height less 70dp, which leaves
            // room around the box.
            if ((width / 2f) > (deviceSize.y - getConvertDensity(70))) {
                LorreRelLog.w("adjust again");
                return adjustContentsSize(deviceSize, margin + 10);
            }


        } else {
            if (width > getConvertDensity(700)) {
                width = getConvertDensity(700);
            }
            // Portrait height is width divided by 0.6, so a width of 600 gives a height of 1000.
            height = (int) (width / 0.6f);

            // Portrait keeps 130dp free vertically; for example, 870 wide gives 1450 tall, which
            // fits on a 1920-pixel screen when 130dp converts to 390 (1920-390=1530).
            if ((width / 0.6f) > (deviceSize.y - getConvertDensity(130))) {
                LorreRelLog.w("adjust again");
                return adjustContentsSize(deviceSize, margin + 10);
            }

        }

        LorreRelLog.v("end");
        return new Point(width, height);
    }

    /**
     * Connects data and listeners to the views created by customView.
     */
    private void datasetting() {
        LorreRelNoticeAdapter adapter = new LorreRelNoticeAdapter(m_activity, noticeApp);
        adapter.setOnImageClickListener(new LorreRelNoticeAdapter.ImageClickListener() {
            @Override
            public void onClick(View v, int index) {
                // The clicked page index is used directly as the position in noticeApp.edges().
                String url = noticeApp.edges().get(index).node().url();
                String scheme = noticeApp.edges().get(index).node().scheme();
                LorreRelLog.d("url : " + url + ", scheme : " + scheme);

                try {
                    // A non-empty url wins, and it opens with ACTION_VIEW while the dialog stays
                    // open. The scheme is used only when the url is empty and a listener exists,
                    // and then the dialog closes. If both are empty, the tap does nothing.
                    if (!TextUtils.isEmpty(url)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        m_activity.startActivity(intent);
                    } else if (!TextUtils.isEmpty(scheme) && schemeListener != null) {
                        schemeListener.onReceive(scheme);
                        Close();
                    }
                } catch (Exception e) {
                    LorreRelLog.e("landing url was failed.", e);
                    LorreRel.getInstance().safetyToast("Data of Click Action was wrong. " + url + ", " + scheme);
                }
            }
        });
        ViewPager viewPager = (ViewPager) findViewById(VIEWPAGER_ID);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Keeps the indicator dot in step when the user swipes the pager.
            @Override
            public void onPageSelected(int position) {
                ((PageIndicatorView) findViewById(PAGERINDICATOR_ID)).setSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        PageIndicatorView pageIndicatorView = (PageIndicatorView) findViewById(PAGERINDICATOR_ID);
        // One dot per notice entry, matching the data the adapter is built from.
        pageIndicatorView.setCount(noticeApp.edges().size());
        // Tapping a dot moves the pager, which completes the two-way link with the page listener
        // above.
        pageIndicatorView.setClickListener(new DrawController.ClickListener() {
            @Override
            public void onIndicatorClicked(int position) {
                ((ViewPager) findViewById(VIEWPAGER_ID)).setCurrentItem(position);
            }
        });


        RelativeLayout bottomLayout = (RelativeLayout) findViewById(BOTTOM_LAYOUT_ID);
        // GONE also removes the row from layout, so it takes no space below the content.
        bottomLayout.setVisibility(showTodayButton ? View.VISIBLE : View.GONE);

    }

    @Override
    public View customView(Activity activity) {

        // Screen size in pixels, used both for the window size and for sizing the content box.
        Display display = m_activity.getWindowManager().getDefaultDisplay();
        Point deviceSize = new Point();
        display.getSize(deviceSize);
        // The content box starts with a 70dp margin; adjustContentsSize widens it in 10dp steps if
        // needed.
        Point contentSize = adjustContentsSize(deviceSize, 70);
        LorreRelLog.v("contentSize - " + contentSize.x + ", " + contentSize.y);

        // The window covers the whole screen so the content box can be centred inside it.
        getWindow().setLayout(deviceSize.x, deviceSize.y);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        /**
         *  deviceSize에 맞춰서 보드 조정
         */
        RelativeLayout dialogLayout = new RelativeLayout(m_activity);
        dialogLayout.setLayoutParams(lp);
        {//contents DEFINE
            // The content box gets the computed size and is centred in the full-screen layout.
            lp = new RelativeLayout.LayoutParams(contentSize.x, contentSize.y);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);

            RelativeLayout contents = new RelativeLayout(m_activity);
            contents.setId(CONTENTS_ID);
            contents.setLayoutParams(lp);
            contents.setBackgroundColor(Color.parseColor("#77000000"));
            {//viewpager 넣기
                mViewPager = new ViewPager(m_activity);
                mViewPager.setId(VIEWPAGER_ID);
                contents.addView(mViewPager);
            }

            {
                //indicatorView 넣기
                //add page indicator

                lp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lp.setMargins(0, 0, 0, getConvertDensity(10));
                PageIndicatorView indicator = new PageIndicatorView(m_activity);
                indicator.setLayoutParams(lp);
                // The indicator is bound to the pager, and its id is set so datasetting and the
                // page listener can find it.
                indicator.setViewPager(mViewPager);
                indicator.setId(PAGERINDICATOR_ID);
                indicator.setInteractiveAnimation(true);
                indicator.setAnimationType(AnimationType.WORM);
                indicator.setPadding(10);
                indicator.setRadius(5);
                contents.addView(indicator);
            }

            dialogLayout.addView(contents);
        }
        int exitSize = getConvertDensity(EXIT_WIDTH);
        {//close button DEFINE
            // The wrapper fills the screen and centres the button inside it. The left margin of
            // one content width and the bottom margin of half the content height push the button
            // toward the top-right corner of the centred content box.
            LinearLayout wrapper = new LinearLayout(m_activity);
            wrapper.setGravity(Gravity.CENTER);
            dialogLayout.addView(wrapper, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            LinearLayout.LayoutParams exitLp = new LinearLayout.LayoutParams(exitSize, exitSize);
            exitLp.leftMargin = contentSize.x;
            exitLp.bottomMargin = contentSize.y / 2;

            ImageView closeButton = new ImageView(m_activity);
            closeButton.setLayoutParams(exitLp);
            int padding = getConvertDensity(4);
            closeButton.setPadding(padding, padding, padding, padding);
            // The close icon is looked up by resource name at runtime and is not referenced
            // through R.
            closeButton.setImageResource(LorreRelUtils.getResourceId(m_activity, "@drawable/nwebview_exit", "drawable", m_activity.getPackageName()));
            closeButton.setId(CLOSEBTN_ID);
            closeButton.setOnClickListener(this);
            wrapper.addView(closeButton);
        }
        {// bottom layout DEFINE
            // The row is aligned to the content box's left edge, placed directly below it, and
            // nudged 5dp further left.
            lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            lp.leftMargin = getConvertDensity(-5);
            lp.addRule(RelativeLayout.ALIGN_LEFT, CONTENTS_ID);
            lp.addRule(RelativeLayout.BELOW, CONTENTS_ID);

            RelativeLayout bottomLayout = new RelativeLayout(m_activity);
            bottomLayout.setId(BOTTOM_LAYOUT_ID);
            bottomLayout.setLayoutParams(lp);
            dialogLayout.addView(bottomLayout);


            {// checkbox DEFINE

                // exitSize is already converted to pixels, so this subtracts 20 pixels rather than
                // 20dp.
                int btnWidth = exitSize - 20;

                lp = new RelativeLayout.LayoutParams(btnWidth, btnWidth);

                CheckBox checkBox = new CheckBox(m_activity);
                checkBox.setId(CHECKBTN_ID);
                checkBox.setLayoutParams(lp);
                checkBox.setClickable(true);
                checkBox.setOnClickListener(this);

                // Two scaled bitmaps become the unchecked and checked states of the checkbox
                // image.
                StateListDrawable background = new StateListDrawable();// normal 일때
                try {
                    Bitmap icUnChecked = BitmapFactory.decodeResource(m_activity.getResources(), R.drawable.nwebview_checkbox);
                    Bitmap scaledUnChecked = Bitmap.createScaledBitmap(icUnChecked, btnWidth, btnWidth, true);
                    Drawable unChecked = new BitmapDrawable(m_activity.getResources(), scaledUnChecked);


                    // checked 일때
                    Bitmap icChecked = BitmapFactory.decodeResource(m_activity.getResources(), R.drawable.nwebview_checkbox_on);
                    Bitmap scaledChecked = Bitmap.createScaledBitmap(icChecked, btnWidth, btnWidth, true);
                    Drawable checked = new BitmapDrawable(m_activity.getResources(), scaledChecked);

                    background.addState(new int[]{-android.R.attr.state_checked}, unChecked);

                    background.addState(new int[]{android.R.attr.state_checked}, checked);
                } catch (Exception e) {
                    e.printStackTrace();
                }


                checkBox.setButtonDrawable(background);
                bottomLayout.addView(checkBox);
            }


            {//버튼 텍스트 정의
                // The label is as tall as the checkbox and sits to its right.
                lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, exitSize - 20);
                lp.addRule(RelativeLayout.RIGHT_OF, CHECKBTN_ID);
                TextView checkBtnText = new TextView(m_activity);
                checkBtnText.setId(CHECKBTN_TEXT_ID);
                checkBtnText.setLayoutParams(lp);
                checkBtnText.setTextColor(Color.WHITE);
                checkBtnText.setText(LorreRelUtils.getStringByRes(R.string.noticeui_donotwatchtoday));
                checkBtnText.setGravity(Gravity.CENTER_VERTICAL);
                // Tapping the label toggles the checkbox through the CHECKBTN_TEXT_ID case in
                // onClick.
                checkBtnText.setClickable(true);
                checkBtnText.setOnClickListener(this);
                // Uniform auto-size from 1 to 100 dip in steps of 1 scales the text to fit the
                // label's fixed height.
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(checkBtnText, 1, 100, 1, TypedValue.COMPLEX_UNIT_DIP);
                bottomLayout.addView(checkBtnText);
            }
        }

        return dialogLayout;
    }

    @Override
    public int getMargin() {
        return 0;
    }

    /**
     * The checkbox also sends its clicks here, but no case matches its id, so only its own
     * built-in toggle runs.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case CLOSEBTN_ID: {
                CheckBox checkBtn = (CheckBox) findViewById(CHECKBTN_ID);
                if (checkBtn.isChecked()) {
                    // Integer division turns milliseconds into whole days since the epoch, so
                    // 172800000 ms gives 2. Every time within the same UTC day gives the same
                    // value.
                    final long today = System.currentTimeMillis() / 1000 / 60 / 60 / 24; // 1day == 86400sec
                    LorreRelSharedPref.set(LorreRel.getInstance().getApplicationContext(), "name_gamepotdevice", "key_intro_check_oneday", today);
                }
                Close();
            }
            break;
            case CHECKBTN_TEXT_ID: {
                try {
                    CheckBox checkBtn = (CheckBox) findViewById(CHECKBTN_ID);
                    checkBtn.setChecked(!checkBtn.isChecked());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes through Close and consumes the event instead of taking the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Close();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Posting to the UI thread lets Close be called from any thread, including after a scheme
     * click.
     */
    public void Close() {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mInstance.dismiss();
            }
        });
    }

    /**
     * Receives the scheme string of a tapped notice that has no url.
     */
    public interface onSchemeListener {
        void onReceive(String scheme);
    }
}
