/*
 * Builds a login-choice dialog entirely in code and reports the user's choice through a callback.
 * The constructor computes a scale factor once, and every size then passes through getScaleSize.
 * onCreate stacks a title bar, a gray panel of option rows and a confirm button into one centered
 * block. onClick works from each view's tag_type string. The option buttons keep their selected
 * state in a tag_select Boolean, which the confirm click turns into a login type that it passes to
 * the callback and stores in SharedPreferences.
 */
package com.privera.android.horque;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class LoginSelectDialog extends AlertDialog implements View.OnClickListener {

    /**
     * SharedPreferences file that holds the last confirmed login type under the key "loginType".
     */
    private static final String FILE_NAME = "HoogameLogin";

    /**
     * Reference values: the layout is designed in dip for a 1920x1080 screen at density 2.75,
     * where the dialog is 387x306 dip.
     */
    private static final float DEFAULT_DEVICE_PIXEL_WIDTH = 1920.0f;
    private static final float DEFAULT_DEVICE_PIXEL_HEIGHT = 1080.0f;
    private static final float DEFAULT_DENSITY = 2.75f;
    private static final float DEFAULT_DIALOG_DIP_WIDTH = 387.0f;
    private static final float DEFAULT_DIALOG_DIP_HEIGHT = 306.0f;

    /**
     * All colors are fully opaque (alpha 255).
     */
    private final static int BLACK = Color.argb(255, 53, 61, 68);
    private final static int GRAY_BG = Color.argb(255, 242, 243, 247);
    private final static int GRAY_FONT = Color.argb(255, 144, 144, 144);
    private final static int GRAY_LINE = Color.argb(255, 211, 211, 211);
    private final static int WHITE = Color.argb(255, 253, 253, 254);

    /**
     * Set in the constructor, before onCreate runs, so every getScaleSize call during layout sees
     * the final value.
     */
    private float globalScale = 1.0f;

    private boolean bmForceLogin;

    /**
     * Created in addLoginTypesView. onClick reads and writes their tag_select flags, so a confirm
     * click needs onCreate to have run first.
     */
    private ImageButton qqLoginBtn;
    private ImageButton wxLoginBtn;
    private ImageButton ykLoginBtn;

    private LoginDialogCallBack callBack = null;

    public interface LoginDialogCallBack {

        /**
         * loginType is 0 when wxLoginBtn is selected, 1 when qqLoginBtn is, and 2 otherwise. It is
         * called before the value is saved, and the dialog does not dismiss itself.
         */
        void OnLogin(LoginSelectDialog dialog, int loginType);

        /**
         * Called from the close button only; the dialog does not dismiss itself here either.
         */
        void OnClose(LoginSelectDialog dialog);
    }

    /**
     * callBack may be null. Option taps still toggle the selection, but close and confirm then do
     * nothing. The scale uses the display as it is at construction time.
     */
    public LoginSelectDialog(Context context, LoginDialogCallBack callBack, boolean bForceLogin) {
        super(context);
        bmForceLogin = bForceLogin;
        calculateGlobalScale();
        this.callBack = callBack;
    }

    /**
     * Scales the 1920x1080 reference layout to this display. On a wider-than-16:9 display the
     * vertical ratio is used; for example 2340x1080 gives scaleHorz 1.22 > scaleVert 1.0.
     * Density is divided out here. getScaleSize multiplies it back in, so the pixel size becomes
     * dip * 2.75 * that ratio whatever the density.
     */
    private void calculateGlobalScale() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        int displayWidth = metrics.widthPixels;
        int displayHeight = metrics.heightPixels;
        final float dpiDensity = metrics.density;

        // Example: 1280x720 gives 0.667 for both ratios. They are equal, so the else branch uses
        // scaleHorz, with the same result.
        float scaleHorz = displayWidth / DEFAULT_DEVICE_PIXEL_WIDTH;
        float scaleVert = displayHeight / DEFAULT_DEVICE_PIXEL_HEIGHT;

        // Calculation of the "ideal" scale to use, coming from the full HD resolution:
        if (scaleHorz > scaleVert) {
            globalScale = DEFAULT_DENSITY / dpiDensity;
            globalScale *= scaleVert;
        } else {
            // Modulation of the final scale, taking into account the density information.
            globalScale = DEFAULT_DENSITY / dpiDensity;
            globalScale *= scaleHorz;
        }
    }

    /**
     * Pixel size is dip * globalScale * density, truncated. Example: 1920x1080 at density 3.0
     * gives globalScale 2.75/3 = 0.9167, so 387 dip becomes 354.75 * 3 = 1064.25, which truncates
     * to 1064 px.
     */
    private int getScaleSize(int dip) {
        return dip2px(getContext(), dip * globalScale);
    }

    /**
     * Falls back to system resources when context is null. The int cast truncates toward zero: on
     * a 640x360 display a 1-dip divider comes to 0.92 and is drawn 0 px tall.
     */
    private int dip2px(Context context, float dpValue) {
        Resources res = context == null ? Resources.getSystem() : context.getResources();
        final float scale = res.getDisplayMetrics().density;
        return (int) (dpValue * scale);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Context mContext = getContext();

        FrameLayout.LayoutParams lParam;

        // root layer
        LinearLayout rootLayout = new LinearLayout(mContext);

        // The float constants are whole numbers, so the int cast loses nothing.
        int blockWidth = getScaleSize((int) DEFAULT_DIALOG_DIP_WIDTH);
        int blockHeight = getScaleSize((int) DEFAULT_DIALOG_DIP_HEIGHT);

        // FrameLayout params with CENTER gravity place the fixed-size block in the middle of the
        // dialog's content frame.
        lParam = new FrameLayout.LayoutParams(blockWidth, blockHeight);
        lParam.gravity = Gravity.CENTER;
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setLayoutParams(lParam);

        GradientDrawable bgDrawable = new GradientDrawable();
        bgDrawable.setColor(WHITE);
        bgDrawable.setCornerRadius(getScaleSize(5));
        rootLayout.setBackgroundDrawable(bgDrawable);

        // The call order sets the vertical order: title bar, option panel, then the confirm area,
        // which fills whatever height is left.
        addTitleView(rootLayout);

        addLoginTypesView(rootLayout);

        addLoginButtonView(rootLayout);

        setContentView(rootLayout);

        // The window is sized to the same pixel block as the root layout, so the window and its
        // content have the same size.
        Window dialogWindow = this.getWindow();

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = blockWidth;
        lp.height = blockHeight;
        dialogWindow.setAttributes(lp);
    }

    /**
     * A RelativeLayout puts the close button at the left and the title at the center,
     * independently of each other. A full-width divider one scaled dip tall follows.
     */
    private void addTitleView(LinearLayout parent) {
        Context mContext = getContext();

        LayoutParams lParam;

        {
            // 标题布局
            RelativeLayout titleLayout = new RelativeLayout(mContext);
            lParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            titleLayout.setLayoutParams(lParam);
            int padding = getScaleSize(5);
            titleLayout.setPadding(padding, padding, padding, padding);

            {
                // 标题关闭按钮
                ImageButton imgCloseButton = new ImageButton(mContext);
                imgCloseButton.setOnClickListener(this);
                // onClick dispatches on this string; "close" leads to OnClose.
                imgCloseButton.setTag(R.id.tag_type, "close");
                imgCloseButton.setBackgroundResource(R.drawable.close);
                int size = getScaleSize(30);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
                imgCloseButton.setLayoutParams(lp);
                titleLayout.addView(imgCloseButton);
            }

            {
                // 标题
                TextView titleTextView = new TextView(mContext);
                titleTextView.setText("登录选择");
                titleTextView.setTextColor(BLACK);
                // COMPLEX_UNIT_PX is used because getScaleSize already returns pixels. A
                // density-based unit would apply density a second time.
                titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getScaleSize(20));
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);

                titleTextView.setLayoutParams(lp);
                titleLayout.addView(titleTextView);
            }

            parent.addView(titleLayout);
        }

        View lineView;
        {
            // 隔断线
            lineView = new View(mContext);
            lParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, getScaleSize(1));
            lineView.setBackgroundDrawable(new ColorDrawable(GRAY_LINE));

            lineView.setLayoutParams(lParam);
            parent.addView(lineView);
        }
    }

    private void addSubtitleView(LinearLayout parent) {
        Context mContext = getContext();

        LinearLayout.LayoutParams lParam;
        {
            LinearLayout titleLayout = new LinearLayout(mContext);
            lParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            titleLayout.setLayoutParams(lParam);
            titleLayout.setOrientation(LinearLayout.VERTICAL);

            int marginX = getScaleSize(5); // 两侧分隔5逻辑点
            titleLayout.setPadding(marginX, getScaleSize(8), marginX, getScaleSize(8));
            {
                TextView titleTextView = new TextView(mContext);
                titleTextView.setText("选择以下登录方式");
                titleTextView.setTextColor(BLACK);
                titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getScaleSize(30));
                lParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lParam.gravity = Gravity.CENTER_HORIZONTAL;
                titleTextView.setLayoutParams(lParam);
                titleLayout.addView(titleTextView);
            }

            parent.addView(titleLayout);
        }

        View lineView;
        {
            // 隔断线
            lineView = new View(mContext);
            lParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, getScaleSize(1));
            lineView.setBackgroundDrawable(new ColorDrawable(GRAY_LINE));

            lineView.setLayoutParams(lParam);
            parent.addView(lineView);
        }
    }

    /**
     * Builds the gray vertical panel: a small gray caption followed by option rows. All three
     * option buttons are created and tagged here. Rows are added for wxLoginBtn, which starts
     * selected, and for qqLoginBtn.
     */
    private void addLoginTypesView(LinearLayout parent) {
        Context mContext = getContext();

        LinearLayout.LayoutParams lParam;

        LinearLayout loginTypeLayout = new LinearLayout(mContext);
        lParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        loginTypeLayout.setLayoutParams(lParam);
        int margin = getScaleSize(3);
        loginTypeLayout.setPadding(0, margin, 0, margin);

        {
            loginTypeLayout.setOrientation(LinearLayout.VERTICAL);
            loginTypeLayout.setBackgroundDrawable(new ColorDrawable(GRAY_BG));
            {
                // TextView 显示文字
                TextView loginTypeTextView = new TextView(mContext);
                loginTypeTextView.setText("登录方式");
                loginTypeTextView.setTextColor(GRAY_FONT);
                loginTypeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getScaleSize(10));
                lParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lParam.leftMargin = getScaleSize(10);
                loginTypeTextView.setLayoutParams(lParam);
                lParam.weight = 1;
                loginTypeLayout.addView(loginTypeTextView);
            }

            qqLoginBtn = new ImageButton(mContext);
            wxLoginBtn = new ImageButton(mContext);
            ykLoginBtn = new ImageButton(mContext);
            qqLoginBtn.setTag(R.id.tag_type, "qqLogin");
            wxLoginBtn.setTag(R.id.tag_type, "wxLogin");
            ykLoginBtn.setTag(R.id.tag_type, "ykLogin");

            // Both rows set tag_select, and the confirm branch of onClick unboxes exactly these
            // two buttons' flags.
            addLoginTypeRow(loginTypeLayout, wxLoginBtn, R.drawable.wxlogin_icon, "微信登录", true, true);
            addLoginTypeRow(loginTypeLayout, qqLoginBtn, R.drawable.qqlogin_icon, "QQ登陆", false, true);
            parent.addView(loginTypeLayout);

        }
    }

    /**
     * Builds one horizontal row: a 28-dip icon, a label that takes the remaining width, and a
     * 40-dip selection button at the right edge. bWithLine adds a divider indented 50 scaled dip
     * from the left.
     */
    private void addLoginTypeRow(LinearLayout parent, ImageButton selectBtn, int loginImgID, String loginName, boolean bSelect, boolean bWithLine) {
        Context mContext = getContext();

        LinearLayout.LayoutParams lParam;

        LinearLayout loginTypeLayout = new LinearLayout(mContext);
        lParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        loginTypeLayout.setLayoutParams(lParam);
        int padding = getScaleSize(3);
        loginTypeLayout.setPadding(getScaleSize(15), padding, getScaleSize(15), padding);
        // 以下横向排列（如果需要相同的多行选择可以将两个TextView创建放到循环中）

        {
            loginTypeLayout.setOrientation(LinearLayout.HORIZONTAL);
            loginTypeLayout.setBackgroundDrawable(new ColorDrawable(GRAY_BG));
            {
                // 左边图标
                ImageView loginTypeImageView = new ImageView(mContext);
                loginTypeImageView.setBackgroundResource(loginImgID);
                int size = getScaleSize(28);
                lParam = new LinearLayout.LayoutParams(size, size);
                lParam.gravity = Gravity.CENTER_VERTICAL;
                loginTypeImageView.setLayoutParams(lParam);
                loginTypeLayout.addView(loginTypeImageView);
            }
            {
                // 左边的图标和右边文字之间有一定的空白边距
                TextView loginTypeTextView = new TextView(mContext);
                loginTypeTextView.setText(loginName);
                loginTypeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getScaleSize(15));
                // Zero width with weight 1 lets the label take all the space left over, which
                // pushes selectBtn to the right edge.
                lParam = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
                lParam.gravity = Gravity.CENTER_VERTICAL;

                lParam.leftMargin = getScaleSize(10);
                loginTypeTextView.setLayoutParams(lParam);
                lParam.weight = 1;
                loginTypeLayout.addView(loginTypeTextView);

            }
            {
                // 右侧的选择按钮
                selectBtn.setOnClickListener(this);
                if (bSelect)
                    selectBtn.setBackgroundResource(R.drawable.btn_select);
                else
                    selectBtn.setBackgroundResource(R.drawable.btn_unselect);
                // This initial Boolean matters because the confirm branch casts it to Boolean and
                // unboxes it; a missing tag would throw a NullPointerException there.
                selectBtn.setTag(R.id.tag_select, bSelect);
                lParam = new LinearLayout.LayoutParams(getScaleSize(40), getScaleSize(40));
                lParam.gravity = Gravity.CENTER_VERTICAL;
                selectBtn.setLayoutParams(lParam);

                loginTypeLayout.addView(selectBtn);
            }

            parent.addView(loginTypeLayout);
        }

        if (bWithLine) {
            View lineView;
            {
                // 隔断线
                lineView = new View(mContext);
                lParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, getScaleSize(1));
                lineView.setBackgroundDrawable(new ColorDrawable(GRAY_LINE));
                lParam.leftMargin = getScaleSize(50);

                lineView.setLayoutParams(lParam);
                parent.addView(lineView);
            }
        }
    }

    /**
     * The area uses MATCH_PARENT height, so it fills the space under the option panel. A 320x45
     * blue rounded button, tagged "login", is centered in it.
     */
    private void addLoginButtonView(LinearLayout parent) {
        Context mContext = getContext();
        {
            RelativeLayout loginLayout = new RelativeLayout(mContext);
            LayoutParams lParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            loginLayout.setLayoutParams(lParam);

            int margin = getScaleSize(5);
            loginLayout.setPadding(margin, margin, margin, margin);
            {
                // 登录按钮
                Button loginButton = new Button(mContext);
                loginButton.setText("确认登录");
                loginButton.setTextColor(Color.WHITE);
                loginButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getScaleSize(22));
                loginButton.setOnClickListener(this);
                loginButton.setTag(R.id.tag_type, "login");

                {
                    int width = getScaleSize(320);
                    int height = getScaleSize(45);
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT);

                    loginButton.setLayoutParams(lp);

                    GradientDrawable drawable = new GradientDrawable();
                    drawable.setColor(Color.argb(255, 51, 153, 255));
                    drawable.setCornerRadius(getScaleSize(5));
                    loginButton.setBackgroundDrawable(drawable);

                    // Zero padding leaves the whole 45-dip height for the 22-size label.
                    loginButton.setPadding(0, 0, 0, 0);
                }
                loginLayout.addView(loginButton);
            }
            parent.addView(loginLayout);
        }
    }

    /**
     * Views without a tag_type are ignored. Each option branch marks its own button as selected
     * and the other two as unselected, in both background and tag_select, so only one flag is true
     * after any option tap.
     */
    @Override
    public void onClick(View view) {
        String tagType = (String) view.getTag(R.id.tag_type);
        if (tagType != null) {
            if (tagType.equals("qqLogin")) {
                qqLoginBtn.setBackgroundResource(R.drawable.btn_select);
                wxLoginBtn.setBackgroundResource(R.drawable.btn_unselect);
                ykLoginBtn.setBackgroundResource(R.drawable.btn_unselect);
                qqLoginBtn.setTag(R.id.tag_select, true);
                wxLoginBtn.setTag(R.id.tag_select, false);
                ykLoginBtn.setTag(R.id.tag_select, false);
            } else if (tagType.equals("wxLogin")) {
                wxLoginBtn.setBackgroundResource(R.drawable.btn_select);
                qqLoginBtn.setBackgroundResource(R.drawable.btn_unselect);
                ykLoginBtn.setBackgroundResource(R.drawable.btn_unselect);
                wxLoginBtn.setTag(R.id.tag_select, true);
                qqLoginBtn.setTag(R.id.tag_select, false);
                ykLoginBtn.setTag(R.id.tag_select, false);
            } else if (tagType.equals("ykLogin")) {
                ykLoginBtn.setBackgroundResource(R.drawable.btn_select);
                wxLoginBtn.setBackgroundResource(R.drawable.btn_unselect);
                qqLoginBtn.setBackgroundResource(R.drawable.btn_unselect);
                ykLoginBtn.setTag(R.id.tag_select, true);
                wxLoginBtn.setTag(R.id.tag_select, false);
                qqLoginBtn.setTag(R.id.tag_select, false);
            } else if (tagType.equals("close")) {
                if (callBack != null)
                    callBack.OnClose(this);
            } else if (tagType.equals("login")) {
                // wxLoginBtn is checked first, then qqLoginBtn. Example: after tapping qqLoginBtn,
                // wx is false and qq is true, so OnLogin gets 1 and "loginType" is saved as 1.
                // With a null callBack nothing is reported or saved.
                if (callBack != null) {
                    int type;

                    if ((Boolean) wxLoginBtn.getTag(R.id.tag_select)) {
                        type = 0;
                        callBack.OnLogin(this, type);
                        saveIntValue(getContext(), "loginType", 0);
                    } else if ((Boolean) qqLoginBtn.getTag(R.id.tag_select)) {
                        type = 1;
                        callBack.OnLogin(this, type);
                        saveIntValue(getContext(), "loginType", 1);
                    } else {
                        type = 2;
                        callBack.OnLogin(this, type);
                        saveIntValue(getContext(), "loginType", 2);
                    }
                }
            }
        }
    }

    /**
     * commit() writes synchronously on the calling thread, and its boolean result is dropped.
     */
    private static void saveIntValue(Context mContext, String key, int value) {
        // MODE_PRIVATE keeps the file readable only by this app's user ID.
        SharedPreferences sp = mContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        sp.edit().putInt(key, value).commit();
    }

    private static int getInValue(Context mContext, String key) {
        SharedPreferences sp = mContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.getInt(key, 0);
    }
}
