/*
 * Builds a non-cancelable consent dialog sized to the screen: a title bar, two agreement rows and
 * a full-width start button, stacked in a vertical LinearLayout. customView, called from the base
 * constructor, first sets the window width from the screen size. It then splits that width between
 * each row's left text panel, a small gap and a right agree panel, and builds each row with
 * makeAgreeList. The right panels are kept in a two-slot array indexed by row. No exit button is
 * created, because this dialog uses the one-argument base constructor.
 */
package io.lorrerel.channel;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

public class LorreRelChannelLoginDialog extends LorreRelChannelBaseDialog {

    /**
     * Heights and gaps are in dp and are converted to pixels with getConvertDensity wherever they
     * are used.
     */
    private final int TITLE_HEIGHT = 30;
    private final int OUTER_GAP = 10;
    private final int LIST_HEIGHT = 55;

    /**
     * Passed to setTextSize, which treats a plain number as sp.
     */
    private final int TEXT_BIG = 20;
    private final int TEXT_NORMAL = 16;
    private final int TEXT_SMALL = 12;

    /**
     * Holds one right-hand agree panel per row, filled by makeAgreeList at the row's index. It has
     * no initializer, so the value assigned during the base constructor is kept.
     */
    private RelativeLayout[] rightAgreeListLayout;


    public LorreRelChannelLoginDialog(Activity act) {
        super(act);

        // Runs after customView, since the base constructor builds the content first; with
        // cancelable false, the back key does not dismiss the dialog.
        getWindow().setDimAmount(0.3f);
        setCancelable(false);
    }

    @Override
    public View customView(final Activity activity) {
        int deviceWidth = 0;
        int deviceHeight = 0;

        // If measuring throws, both sizes stay 0, so dialogWidth is 0 and the panel widths
        // computed below come out negative.
        try {
            deviceWidth = getScreenRealSize(activity).x;
            deviceHeight = getScreenRealSize(activity).y;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // landscape : portrait
        double dialogScaleW = (deviceWidth > deviceHeight) ? 0.7d : 0.95d;
        // A 1080x1920 portrait screen gives (int)(1080 * 0.95) = 1026 pixels; a 1920x1080
        // landscape screen gives (int)(1920 * 0.7) = 1344.
        int dialogWidth = (int) (deviceWidth * dialogScaleW);

        WindowManager.LayoutParams params= getWindow().getAttributes();
        params.width = dialogWidth;
        // Writing the modified attributes back is what applies the new width to the window.
        getWindow().setAttributes(params);

        LayoutParams rootLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rootLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        RelativeLayout rootlayout = new RelativeLayout(m_activity);
        rootlayout.setLayoutParams(rootLayoutParams);

        LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        LinearLayout contentLayout = new LinearLayout(m_activity);
        contentLayout.setLayoutParams(contentLayoutParams);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER);
        rootlayout.addView(contentLayout);

        // TOP BAR 영역
        LinearLayout.LayoutParams topbarLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, getConvertDensity(TITLE_HEIGHT));
        topbarLayoutParams.setMargins(0, 0, 0, getConvertDensity(OUTER_GAP));

        TextView topbar = new TextView(m_activity);
        topbar.setLayoutParams(topbarLayoutParams);
        topbar.setText("Title");
        topbar.setTextColor(Color.parseColor("#f74c00"));
        topbar.setGravity(Gravity.CENTER);
        topbar.setTextSize(TEXT_BIG);
        topbar.setBackgroundColor(Color.DKGRAY);
        contentLayout.addView(topbar);

        // 약관리스트 영역
        LinearLayout.LayoutParams listLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        LinearLayout listLayout = new LinearLayout(m_activity);
        listLayout.setLayoutParams(listLayoutParams);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.addView(listLayout);

        final int defaultRightWidth = 650;
        final int rightGapSize = getConvertDensity(5);

        // The right panel takes 32% of the width left after the gap, capped at 650 raw pixels (not
        // dp), and the left panel gets the rest. At density 3 with dialogWidth 1026: gap 15, right
        // (int)(1011 * 0.32) = 323, left 1026 - 323 - 15 = 688. The cap applies only when
        // (dialogWidth - gap) * 0.32 exceeds 650, that is, above roughly 2030 pixels.
        int defaultAgreeRightWidth = (int) ((dialogWidth - rightGapSize) * 0.32d);

        int rightAgreeMinWid = (defaultAgreeRightWidth > defaultRightWidth) ? defaultRightWidth : defaultAgreeRightWidth;
        int leftAgreeMaxWid = (dialogWidth - rightAgreeMinWid) - rightGapSize;

        // Sized for exactly the two rows built next; a third makeAgreeList call would throw
        // ArrayIndexOutOfBoundsException unless the array grows.
        rightAgreeListLayout = new RelativeLayout[2];
        makeAgreeList(0, leftAgreeMaxWid, rightAgreeMinWid, rightGapSize, "이용약관", true, listLayout, dialogWidth);
        makeAgreeList(1, leftAgreeMaxWid, rightAgreeMinWid, rightGapSize, "개인정보 취급방침", true, listLayout, dialogWidth);

        LinearLayout.LayoutParams agreeAllStartLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        LinearLayout agreeAllStartLayout = new LinearLayout(m_activity);
        agreeAllStartLayout.setLayoutParams(agreeAllStartLayoutParams);
        agreeAllStartLayout.setOrientation(LinearLayout.HORIZONTAL);

        Button agreeAllStartButton = new Button(m_activity);
        agreeAllStartButton.setBackgroundColor(Color.parseColor("#f74c00"));
        agreeAllStartButton.setText("모두 동의하고 시작하기");
        agreeAllStartButton.setTextColor(Color.WHITE);
        agreeAllStartButton.setTextSize(TEXT_NORMAL);
        // The handler only shows a toast and does not read the agree panels' tags.
        agreeAllStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(m_activity, "onclick", Toast.LENGTH_SHORT).show();
            }
        });

        LinearLayout.LayoutParams agreeAllStartButtonParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        agreeAllStartLayout.addView(agreeAllStartButton, agreeAllStartButtonParams);

        contentLayout.addView(agreeAllStartLayout);

        return rootlayout;

    }

    /**
     * Appends one horizontal row to layout: a left panel lw wide holding the label and, if
     * isDetailVisible, a detail button; then a gapWid spacer; then a right panel rw wide, stored
     * at rightAgreeListLayout[index]. All three are LIST_HEIGHT dp tall.
     */
    private void makeAgreeList(int index, int lw, int rw, int gapWid,String txt, boolean isDetailVisible, LinearLayout layout ,int dialogWidth) {

        LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        LinearLayout rowLayout = new LinearLayout(m_activity);
        rowLayout.setLayoutParams(rowLayoutParams);
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);

        layout.addView(rowLayout);

        RelativeLayout left = new RelativeLayout(m_activity);
        left.setBackgroundColor(Color.parseColor("#99000000"));
        rowLayout.addView(left, new RelativeLayout.LayoutParams(lw, getConvertDensity(LIST_HEIGHT)));

        View gapView = new View(m_activity);
        rowLayout.addView(gapView, new LinearLayout.LayoutParams(gapWid, getConvertDensity(LIST_HEIGHT)));

        rightAgreeListLayout[index] = new RelativeLayout(m_activity);
        rightAgreeListLayout[index].setBackgroundColor(Color.parseColor("#99000000"));
        // The tag starts as Boolean false; none of the listeners shown read or change it.
        rightAgreeListLayout[index].setTag(false);
        rightAgreeListLayout[index].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(m_activity, "onclick agree", Toast.LENGTH_SHORT).show();
            }
        });

        rowLayout.addView(rightAgreeListLayout[index], new LinearLayout.LayoutParams(rw, getConvertDensity(LIST_HEIGHT)));


        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.CENTER_VERTICAL);
        int iconWidSize = getConvertDensity(67);
        // With a detail button, the 67 dp right margin keeps the label from running under that
        // button at the panel's right edge.
        if(isDetailVisible)
        {
            textParams.setMargins(getConvertDensity(17), 0,iconWidSize,0);
        } else {
            textParams.setMargins(getConvertDensity(17), 0,0,0);
        }

        TextView sTextView = new TextView(m_activity);
        sTextView.setLayoutParams(textParams);
        sTextView.setText(txt);
        sTextView.setTextColor(Color.WHITE);
        sTextView.setTextSize(TEXT_NORMAL);

        left.addView(sTextView);

        if(isDetailVisible) {
            int detailBtnWidth = getConvertDensity(65);
            int detailBtnHeight = getConvertDensity(30);

            RelativeLayout.LayoutParams showcaseParams = new RelativeLayout.LayoutParams(detailBtnWidth, detailBtnHeight);
            showcaseParams.addRule(RelativeLayout.CENTER_VERTICAL);
            showcaseParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            showcaseParams.setMargins(0, 0,getConvertDensity(14),0);

            Button showcaseButton = new Button(m_activity);
            showcaseButton.setLayoutParams(showcaseParams);

            // Zero padding lets the small label fit inside the 30 dp button height.
            showcaseButton.setPadding(0, 0, 0, 0);
            showcaseButton.setText("내용보기");
            showcaseButton.setBackgroundColor(Color.parseColor("#26ffffff"));
            showcaseButton.setTextColor(Color.parseColor("#666666"));
            showcaseButton.setTextSize(TEXT_SMALL);
            // The row index becomes the button id, which the click toast reads back to tell the
            // rows apart; here the ids are 0 and 1.
            showcaseButton.setId(index);
            showcaseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(m_activity, "onclick - " + v.getId(), Toast.LENGTH_SHORT).show();
                }
            });
            left.addView(showcaseButton);
        }


        RelativeLayout.LayoutParams rightCollapse = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rightCollapse.addRule(RelativeLayout.CENTER_IN_PARENT);

        LinearLayout linearCenter = new LinearLayout(m_activity);
        linearCenter.setOrientation(LinearLayout.HORIZONTAL);

        rightAgreeListLayout[index].addView(linearCenter, rightCollapse);

        // 오른쪽 동의하기 텍스트
        TextView agreeCheckTextView = new TextView(m_activity);
        // Kept non-clickable so taps fall through to the right panel's own listener.
        agreeCheckTextView.setClickable(false);
        agreeCheckTextView.setText("동의하기");
        agreeCheckTextView.setTextColor(Color.WHITE);
        agreeCheckTextView.setTextSize(TEXT_NORMAL);

        linearCenter.addView(agreeCheckTextView);

    }

    /**
     * Would receive clicks from the base class's exit button, but this dialog never creates one.
     */
    @Override
    public void onClick(View view) {

    }

    /**
     * Returning zero leaves no margin around the base content view.
     */
    @Override
    public int getMargin() {
        return 0;
    }
}
