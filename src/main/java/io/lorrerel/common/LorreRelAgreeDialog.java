/*
 * Builds a consent dialog in code and themes it from a builder. customView creates the view tree,
 * gives each view a fixed numeric id and sets the window width from the screen size. setTheme then
 * finds those views by id, applies the builder's colors, gradients, icons and texts, and calls
 * makeAgreeList to add the consent rows. The rows are an agree-to-all box, indented terms and
 * privacy rows that each have a show button, and an optional night-push row; the all box and the
 * single boxes keep each other in step. contentListCount is shared state: it numbers each new
 * row's ids and bounds the theming loop.
 */
package io.lorrerel.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.LightingColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.lorrerel.channel.LorreRelChannelBaseDialog;

/**
 * Views are found by fixed integer ids rather than references, so the click handlers and setTheme
 * depend on the id scheme and the row order below.
 */
public class LorreRelAgreeDialog extends LorreRelChannelBaseDialog {

    /**
     * Sizes in units that go through getConvertDensity before use; OUTER_GAP is the edge gap and
     * is halved for inner padding, and LIST_HEIGHT is each consent row's height.
     */
    private final int TITLE_HEIGHT = 40;
    private final int OUTER_GAP = 10;
    private final int SHOW_BTN_WIDTH = 45;
    private final int LIST_HEIGHT = 35;
    /**
     * Passed unconverted as a GradientDrawable corner radius, so it is in pixels on every screen.
     */
    private final float ROUND_RADIUS = 20.0f;

    /**
     * Passed to setTextSize(float), which reads them as scaled pixels.
     */
    private final int TEXT_BIG = 16;
    private final int TEXT_NORMAL = 14;
    private final int TEXT_SMALL = 13;

    private final int HEADER_LAYOUT_ID = 1;
    private final int HEADER_ICON_ID = HEADER_LAYOUT_ID + 1;
    private final int HEADER_TITLE_ID = HEADER_ICON_ID + 1;
    private final int HEADER_BOTTOM_LINE_ID = HEADER_TITLE_ID + 1;

    /**
     * CONTENT_CHECK_ID and CONTENT_SHOW_ID are bases to which a row index is added: rows 0 to 3
     * take checkbox ids 64 to 67 and show ids 80 to 83. The bases are 16 apart, so a seventeenth
     * row's checkbox would take id 80.
     */
    private final int CONTENT_LAYOUT_ID = 16;
    private final int CONTENT_ICON_ID = 32;
    private final int CONTENT_LIST_ID = 48;
    private final int CONTENT_CHECK_ID = 64;
    private final int CONTENT_SHOW_ID = 80;

    private final int FOOTER_LAYOUT_ID = 256;
    private final int FOOTER_BUTTON_ID = 512;

    /**
     * Starting value only; customView replaces it with the computed window width.
     */
    private int nPopupWidth = 250;
    /**
     * Rows built so far. makeAgreeList uses it as the new row's id offset and then increments it,
     * and setTheme loops over it to style every row.
     */
    private int contentListCount = 0;

    private String projectId;
    private LorreRelStoreType store;
    private LorreRelListener<LorreRelAgreeInfo> listener;


    public LorreRelAgreeDialog(
            Activity context,
            String projectId,
            LorreRelStoreType store,
            LorreRelAgreeBuilder builder,
            LorreRelListener<LorreRelAgreeInfo> listener) {

        super(context);
        // The dialog cannot be cancelled: it closes only after the required consents are given,
        // or at the footer button when there are none to give.
        setCancelable(false);

        // Both builder and listener are needed. Otherwise the fields stay null and no theming or
        // rows are applied, and the failure is reported through the listener when one exists and
        // through a toast.
        if (builder != null && listener != null) {
            this.projectId = projectId;
            this.store = store;
            this.listener = listener;

            setTheme(builder);
        } else {
            final String message = "builder or listener was not set.";

            if (listener != null) {
                listener.onFailure(new LorreRelError(-1, message));
            }
            LorreRel.getInstance().safetyToast(message);
        }
    }

    //테마 입히기
    private void setTheme(LorreRelAgreeBuilder builder) {

        // Each view is looked up by the id customView assigned, and a null lookup skips that part,
        // so a missing view leaves its part unstyled instead of stopping the theming.
        RelativeLayout headerLayout = (RelativeLayout) findViewById(HEADER_LAYOUT_ID);
        if (headerLayout != null) {
            final GradientDrawable gradientDrawable = new GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    builder.getHeaderBackGradient());
            // Radii come in x/y pairs for the top-left, top-right, bottom-right and bottom-left
            // corners, so only the top two are rounded; the footer rounds only the bottom two, and
            // together they outline one rounded card.
            gradientDrawable.setCornerRadii(new float[]{ROUND_RADIUS, ROUND_RADIUS, ROUND_RADIUS, ROUND_RADIUS, 0, 0, 0, 0});
            setCustomBackground(headerLayout, gradientDrawable);
        }

        View headerBottomLine = findViewById(HEADER_BOTTOM_LINE_ID);
        if (headerBottomLine != null) {
            int headerBottomColor = builder.getHeaderBottomColor();
            // Zero means no color was chosen, so the line is set to GONE and takes no space
            // instead of being painted transparent.
            if (headerBottomColor != 0) {
                headerBottomLine.setBackgroundColor(headerBottomColor);
            } else {
                headerBottomLine.setVisibility(View.GONE);
            }
        }

        ImageView headerIcon = (ImageView) findViewById(HEADER_ICON_ID);
        if (headerIcon != null) {
            int drawable = builder.getHeaderIconDrawable();
            if (drawable != 0) {
                headerIcon.setImageResource(drawable);
                // Keeps the icon's aspect ratio at a fixed 25-unit height. For example, an
                // intrinsic size of 100 by 50 pixels, with 25 converting to 50, gives a scale of 1
                // and a width of 100. Failures such as a missing drawable are logged, and the 25
                // by 25 box from customView remains.
                try {
                    float width = headerIcon.getDrawable().getIntrinsicWidth();
                    float height = headerIcon.getDrawable().getIntrinsicHeight();
                    float expectHeight = getConvertDensity(25);
                    float resizeScale = expectHeight / height;

                    headerIcon.getLayoutParams().width = Math.round(resizeScale * width);

                } catch (Exception e) {
                    LorreRelLog.e("resize of header icon was failed.", e);
                }
            } else {
                headerIcon.setVisibility(View.GONE);
            }
        }

        TextView headerTitle = (TextView) findViewById(HEADER_TITLE_ID);
        if (headerTitle != null) {
            // An empty or null title hides the text view, but its color is still set below.
            if (TextUtils.isEmpty(builder.getHeaderTitle())) {
                headerTitle.setVisibility(View.GONE);
            } else {
                headerTitle.setText(builder.getHeaderTitle());
            }
            headerTitle.setTextColor(builder.getHeaderTitleColor());
        }

        RelativeLayout contentLayout = (RelativeLayout) findViewById(CONTENT_LAYOUT_ID);
        if (contentLayout != null) {
            GradientDrawable gradientDrawable = new GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    builder.getContentBackGradient());

            setCustomBackground(contentLayout, gradientDrawable);
        }

        ImageView contentIcon = (ImageView) findViewById(CONTENT_ICON_ID);
        if (contentIcon != null) {
            contentIcon.setImageResource(builder.getContentIconDrawable());
            // A LightingColorFilter with multiplier 0xFF000000 zeroes each pixel's red, green and
            // blue and then adds the given color. The icon becomes a flat shape in that color and
            // keeps its alpha.
            contentIcon.setColorFilter(new LightingColorFilter(0xFF000000, builder.getContentIconColor()));

            // With the night-push row shown, the icon is enlarged from the 120-unit square set in
            // customView to 160.
            if (builder.isShowNightPush()) {
                ViewGroup.LayoutParams lp = contentIcon.getLayoutParams();
                lp.width = getConvertDensity(160);
                lp.height = getConvertDensity(160);
            }
        }

        LinearLayout contentListLayout = (LinearLayout) findViewById(CONTENT_LIST_ID);
        if (contentListLayout != null) {
            // Call order fixes the ids the click handlers rely on. Index 0 is agree-to-all (step
            // 0, no show button), 1 is terms and 2 is privacy (indented, with show buttons), and 3
            // is night push, added only when enabled.
            makeAgreeList(contentListLayout, 0, builder.getAllMessage(), false);
            makeAgreeList(contentListLayout, 1, builder.getTermMessage(), true);
            makeAgreeList(contentListLayout, 1, builder.getPrivacyMessage(), true);
            if (builder.isShowNightPush()) {
                makeAgreeList(contentListLayout, 1, builder.getNightPushMessage(), false);
            }
        }

        // contentListCount now equals the number of rows just added. Rows without a show button
        // return null for it and only their checkbox is styled.
        for (int i = 0; i < contentListCount; i++) {
            CheckBox checkBox = (CheckBox) findViewById(CONTENT_CHECK_ID + i);
            if (checkBox != null) {
                checkBox.setTextColor(builder.getContentTitleColor());

                // Custom check images are used only above Lollipop (API 22 and up); older versions
                // keep the platform checkbox and only its text color changes.
                if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    try {
                        final StateListDrawable states = new StateListDrawable();

                        Bitmap bitmapOff = BitmapFactory.decodeResource(m_activity.getResources(), R.drawable.nwebview_checkbox);
                        // Scaling to a 28-unit square makes both states draw at the same size,
                        // whatever the size of the resource bitmaps.
                        Drawable drawableOff = new BitmapDrawable(m_activity.getResources(), Bitmap.createScaledBitmap(bitmapOff, getConvertDensity(28), getConvertDensity(28), true));
                        LightingColorFilter filterOff = new LightingColorFilter(0xFF000000, builder.getContentCheckColor());
                        drawableOff.setColorFilter(filterOff);

                        Bitmap bitmapOn = BitmapFactory.decodeResource(m_activity.getResources(), R.drawable.nwebview_checkbox_on);
                        Drawable drawableOn = new BitmapDrawable(m_activity.getResources(), Bitmap.createScaledBitmap(bitmapOn, getConvertDensity(28), getConvertDensity(28), true));
                        // Both states share one filter, so checked and unchecked draw in the same
                        // check color and differ only by image.
                        drawableOn.setColorFilter(filterOff);

                        // A negative attribute matches when the state is absent, so the first
                        // entry is the unchecked image and the second the checked one.
                        states.addState(new int[]{-android.R.attr.state_checked}, drawableOff);
                        states.addState(new int[]{android.R.attr.state_checked}, drawableOn);
                        checkBox.setButtonDrawable(states);
                    } catch (Exception e) {
                        LorreRelLog.e("check button error", e);
                    }
                } else {
                    LorreRelLog.i("I can not change the color of the checkbox because Google version is low. Handle the basic UI to work.");
                }
            }

            Button btnShow = (Button) findViewById(CONTENT_SHOW_ID + i);
            if (btnShow != null) {
                // Two fully transparent colors give a clear fill, so only the 5-pixel outline in
                // the show color is visible.
                final GradientDrawable gradientDrawable = new GradientDrawable(
                        GradientDrawable.Orientation.TOP_BOTTOM,
                        new int[]{0, 0});
                gradientDrawable.setCornerRadius(ROUND_RADIUS);
                gradientDrawable.setStroke(5, builder.getContentShowColor());
                setCustomBackground(btnShow, gradientDrawable);
                btnShow.setText(LorreRelUtils.getStringByRes(R.string.agreeui_show));
                btnShow.setTextColor(builder.getContentShowColor());
            }
        }

        LinearLayout footerLayout = (LinearLayout) findViewById(FOOTER_LAYOUT_ID);
        if (footerLayout != null) {
            final GradientDrawable gradientDrawable = new GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    builder.getFooterBackGradient());
            gradientDrawable.setCornerRadii(new float[]{0, 0, 0, 0, ROUND_RADIUS, ROUND_RADIUS, ROUND_RADIUS, ROUND_RADIUS});
            setCustomBackground(footerLayout, gradientDrawable);
        }

        Button footerButton = (Button) findViewById(FOOTER_BUTTON_ID);
        if (footerButton != null) {
            footerButton.setText(builder.getFooterTitle());
            footerButton.setTextColor(builder.getFooterTitleColor());

            final GradientDrawable gradientDrawable = new GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    builder.getFooterButtonGradient());
            gradientDrawable.setCornerRadius(ROUND_RADIUS);
            gradientDrawable.setStroke(3, builder.getFooterButtonOutlineColor());
            setCustomBackground(footerButton, gradientDrawable);
        }
    }

    /**
     * Reports no margin to LorreRelChannelBaseDialog.
     */
    @Override
    public int getMargin() {
        return 0;
    }

    /**
     * Builds the whole view tree and sets the window width. setTheme later finds these views by
     * their ids, and makeAgreeList reads the width set here, so this must run before rows are
     * added.
     */
    @Override
    public View customView(Activity activity) {

        int calculation_width = 0;
        int calculation_height = 0;

        // If the screen size cannot be read, both values stay 0, the portrait branch is taken and
        // the width becomes 0.
        try {
            calculation_width = getScreenRealSize(activity).x;
            calculation_height = getScreenRealSize(activity).y;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 화면 방향에 따른 다이얼로그 크기 재조정
        if(calculation_width > calculation_height){     //가로형
            // Landscape uses 60% of the screen width and portrait uses 90%: a 2340 by 1080 screen
            // gives 1404 and a 1080 by 2340 screen gives 972.
            nPopupWidth =  (int)((calculation_width) * 0.60);  //0.6
        }else{
            nPopupWidth =  (int)((calculation_width) * 0.90);
        }

        // Caps the width at 500 converted units. At a scale of 3 that is 1500 pixels, so both
        // examples above stay as computed.
        if(nPopupWidth > getConvertDensity(500)){
            LorreRelLog.d("reach maximum width. adjust width");
            nPopupWidth = getConvertDensity(500);
        }
        // Only the width is written back to the window attributes; the other attributes are kept.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = nPopupWidth;
        getWindow().setAttributes(params);

        RelativeLayout.LayoutParams rootRlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rootRlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        RelativeLayout root = new RelativeLayout(m_activity);
        root.setLayoutParams(rootRlp);

        {
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            LinearLayout ll = new LinearLayout(m_activity);
            ll.setLayoutParams(llp);
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);

            root.addView(ll);

            {
                ///헤더#start
                RelativeLayout.LayoutParams hrlp;
                {
                    RelativeLayout titleRl = new RelativeLayout(m_activity);
                    titleRl.setId(HEADER_LAYOUT_ID);
                    // The header row has a fixed height; the icon and title are centered
                    // vertically inside it.
                    titleRl.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getConvertDensity(TITLE_HEIGHT)));
                    ll.addView(titleRl);

                    View bottomLine = new View(m_activity);
                    bottomLine.setId(HEADER_BOTTOM_LINE_ID);
                    // The line is added to the vertical layout, not the header, so it sits below
                    // the header across the full width.
                    RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getConvertDensity(3));
                    ll.addView(bottomLine, lineParams);

                    ///타이틀 아이콘
                    RelativeLayout.LayoutParams ilp = new RelativeLayout.LayoutParams(getConvertDensity(25), getConvertDensity(25));
                    ilp.addRule(RelativeLayout.CENTER_VERTICAL);
                    ilp.setMargins(getConvertDensity(OUTER_GAP), 0, 0, 0);
                    ImageView headerIconView = new ImageView(m_activity);
                    headerIconView.setId(HEADER_ICON_ID);
                    headerIconView.setClickable(false);
                    titleRl.addView(headerIconView, ilp);

                    // The title fills the header height and sits to the right of the icon, with a
                    // 5-unit gap.
                    hrlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, getConvertDensity(TITLE_HEIGHT));
                    hrlp.setMargins(getConvertDensity(OUTER_GAP/2), 0, 0, 0);

                    ///타이틀 글씨
                    hrlp.addRule(RelativeLayout.RIGHT_OF, headerIconView.getId());
                    TextView titleTextView = new TextView(m_activity);
                    titleTextView.setId(HEADER_TITLE_ID);
                    titleTextView.setLayoutParams(hrlp);
                    titleTextView.setShadowLayer(1.5f, 2.0f, 2.0f, 0xff000000);
                    titleTextView.setGravity(Gravity.CENTER_VERTICAL);
                    titleTextView.setTextSize(TEXT_BIG);
                    titleTextView.setTypeface(null, Typeface.BOLD);
                    titleRl.addView(titleTextView);
                }
            }

            {
                ///헤더#end
                RelativeLayout.LayoutParams nListRlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                RelativeLayout nlistRl = new RelativeLayout(m_activity);
                nlistRl.setId(CONTENT_LAYOUT_ID);
                nlistRl.setLayoutParams(nListRlp);
                ll.addView(nlistRl);

                {
                    ImageView contentIconView = new ImageView(m_activity);
                    contentIconView.setId(CONTENT_ICON_ID);
                    contentIconView.setClickable(false);
                    // A 120-unit square pinned to the right edge with a 10-unit gap.
                    RelativeLayout.LayoutParams cirlp = new RelativeLayout.LayoutParams(getConvertDensity(120), getConvertDensity(120));
                    cirlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    cirlp.setMargins(0, 0, getConvertDensity(OUTER_GAP), 0);
                    nlistRl.addView(contentIconView, cirlp);
                }

                LinearLayout.LayoutParams nLylp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                LinearLayout nListLayout = new LinearLayout(m_activity);
                nListLayout.setId(CONTENT_LIST_ID);
                nListLayout.setLayoutParams(nLylp);
                nListLayout.setOrientation(LinearLayout.VERTICAL);
                nListLayout.setPadding(getConvertDensity(OUTER_GAP/2), getConvertDensity(OUTER_GAP/2), getConvertDensity(OUTER_GAP/2), getConvertDensity(OUTER_GAP/2));
                // The list is added after the icon with no position rules, so it starts at the
                // top-left and draws over the icon, which serves as a backdrop to the rows.
                nlistRl.addView(nListLayout);
            }

            {
                // Fixed 46-unit footer; the bottom padding keeps the button off the rounded bottom
                // corners.
                LinearLayout.LayoutParams footerLlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getConvertDensity(46));
                LinearLayout footerLl = new LinearLayout(m_activity);
                footerLl.setId(FOOTER_LAYOUT_ID);
                footerLl.setPadding(getConvertDensity(OUTER_GAP), 0, getConvertDensity(OUTER_GAP), getConvertDensity(OUTER_GAP));
                footerLl.setLayoutParams(footerLlp);
                {
                    Button agreeNsaveBtn = new Button(m_activity);
                    agreeNsaveBtn.setPadding(0, 0, 0, 0);
                    agreeNsaveBtn.setId(FOOTER_BUTTON_ID);
                    agreeNsaveBtn.setShadowLayer(1.5f, 2.0f, 2.0f, 0xff000000);
                    agreeNsaveBtn.setTextSize(TEXT_BIG);
                    agreeNsaveBtn.setTypeface(null, Typeface.BOLD);
                    agreeNsaveBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // CONTENT_CHECK_ID + 1 and + 2 are the terms and privacy rows,
                            // which setTheme always adds. They are required: both must be
                            // checked before success is reported.
                            CheckBox termsCheckBox = (CheckBox)findViewById(CONTENT_CHECK_ID + 1);
                            CheckBox privacyCheckBox = (CheckBox)findViewById(CONTENT_CHECK_ID + 2);
                            // Without a builder or listener setTheme did not run: no rows, so the
                            // button only closes the dialog.
                            if (termsCheckBox == null || privacyCheckBox == null) {
                                dismiss();
                                return;
                            }

                            if (termsCheckBox.isChecked() && privacyCheckBox.isChecked()) {
                                if (listener != null) {
                                    // CONTENT_CHECK_ID + 3 is the night-push row, which exists
                                    // only when isShowNightPush is set, so a null lookup means the
                                    // option was not offered and counts as false.
                                    CheckBox nightPushCheckBox = (CheckBox)findViewById(CONTENT_CHECK_ID + 3);
                                    boolean isNightPush = false;
                                    if (nightPushCheckBox != null) {
                                        isNightPush = nightPushCheckBox.isChecked();
                                    }
                                    listener.onSuccess(new LorreRelAgreeInfo(true, isNightPush));
                                }
                                // The dialog also closes after success when no listener is set.
                                dismiss();
                            } else {
                                // Only the unchecked required boxes shake. The dialog stays open
                                // and the listener is not called, so the user can correct the
                                // choices and press again.
                                Animation shake = AnimationUtils.loadAnimation(m_activity, R.anim.shake);
                                if (!termsCheckBox.isChecked()) termsCheckBox.startAnimation(shake);
                                if (!privacyCheckBox.isChecked()) privacyCheckBox.startAnimation(shake);
                            }
                        }
                    });
                    footerLl.addView(agreeNsaveBtn, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                ll.addView(footerLl);
            }
        }
        return root;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Adds one row to parent: a checkbox with id CONTENT_CHECK_ID plus the current row count and,
     * when seeAble, a show button with CONTENT_SHOW_ID plus the same count. step sets the indent:
     * 0 for the all row and 1 for sub-items.
     */
    private void makeAgreeList(LinearLayout parent, int step, String title, boolean seeAble) {

        RelativeLayout.LayoutParams itemLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getConvertDensity(LIST_HEIGHT));
        RelativeLayout root = new RelativeLayout(m_activity);
        root.setLayoutParams(itemLayout);
        parent.addView(root);

        // The checkbox gets the window width left after the indent, a 10-unit right gap, the show
        // button when present and 5 more units. With a 972-pixel window and a scale of 3, a step-1
        // row with a show button gets 972 - 45 - 30 - 135 - 15 = 747 pixels.
        int leftMargin = getConvertDensity(step * 10 + OUTER_GAP/2);
        int width = getWindow().getAttributes().width - leftMargin - getConvertDensity(OUTER_GAP);
        width = (seeAble) ? width - getConvertDensity(SHOW_BTN_WIDTH) : width;
        width = width - getConvertDensity(5);
        // Five units shorter than the row and centered in it, leaving an even gap above and below.
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(width, getConvertDensity(LIST_HEIGHT - 5));

        rp.leftMargin = leftMargin;
        rp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rp.addRule(RelativeLayout.CENTER_VERTICAL);

        CheckBox checkBox = new CheckBox(m_activity);
        // The id, not a stored reference, is how the click handlers and setTheme find this row
        // again.
        checkBox.setId(CONTENT_CHECK_ID + contentListCount);
        checkBox.setLayoutParams(rp);

        checkBox.setClickable(true);
        checkBox.setText(title);
        // Long titles stay on one line and end in an ellipsis, so every row keeps the same height.
        checkBox.setMaxLines(1);
        checkBox.setTypeface(null, Typeface.BOLD);
        checkBox.setEllipsize(TextUtils.TruncateAt.END);
        checkBox.setTextSize(TEXT_NORMAL);
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout loadParent = (LinearLayout) findViewById(CONTENT_LIST_ID);
                // Each makeAgreeList call adds one child to the list layout, so childCount is the
                // row count, and row i's checkbox has id CONTENT_CHECK_ID + i.
                final int childCount = loadParent.getChildCount();


                // Tapping the all row copies its new state to every row, itself included.
                if (v.getId() == CONTENT_CHECK_ID) {      // 전체동의일때

                    boolean checkState = ((CheckBox)findViewById(CONTENT_CHECK_ID)).isChecked();
                    for (int i = 0; i < childCount; i++) {
                        ((CheckBox)findViewById(CONTENT_CHECK_ID + i)).setChecked(checkState);
                    }

                } else {    //개별동의
                    // 전체동의를 제외한 나머지 동의 확인

                    CheckBox all = ((CheckBox)findViewById(CONTENT_CHECK_ID));

                    boolean isChecked = true;
                    // Any other tap sets the all box to the AND of rows 1 onward. For example,
                    // with terms and privacy checked but night push unchecked, all ends up
                    // unchecked. setChecked does not fire click listeners, so this does not loop
                    // back into the handler.
                    for (int i = 1; i < childCount; i++) {
                        if (!((CheckBox)findViewById(CONTENT_CHECK_ID + i)).isChecked()) {
                            isChecked = false;
                        }
                    }
                    all.setChecked(isChecked);
                }
            }
        });
        root.addView(checkBox);

        if (seeAble) {
            // 45 units wide and pinned to the right with 5-unit margins, the same width
            // makeAgreeList took off the checkbox.
            RelativeLayout.LayoutParams btnRlp = new RelativeLayout.LayoutParams(getConvertDensity(SHOW_BTN_WIDTH), ViewGroup.LayoutParams.WRAP_CONTENT);
            btnRlp.addRule(RelativeLayout.CENTER_IN_PARENT);
            btnRlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            btnRlp.setMargins(0, getConvertDensity(5), getConvertDensity(5), getConvertDensity(5));

            Button showBtn = new Button(m_activity);
            showBtn.setLayoutParams(btnRlp);
            showBtn.setId(CONTENT_SHOW_ID + contentListCount);
            showBtn.setPadding(0, 0, 0, 0);
            showBtn.setTextSize(TEXT_SMALL);
            showBtn.setTypeface(null, Typeface.BOLD);
            showBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only rows 1 and 2 are built with show buttons, and the id picks which page
                    // to open: terms or privacy.
                    switch (v.getId()) {
                        case CONTENT_SHOW_ID + 1:
                            LorreRel.getInstance().showTerms(m_activity);
                            break;

                        case CONTENT_SHOW_ID + 2:
                            LorreRel.getInstance().showPrivacy(m_activity);
                            break;
                    }
                }
            });
            root.addView(showBtn);
        }
        // Incremented last so the checkbox and show button of this row share the same index.
        contentListCount++;
    }
}
