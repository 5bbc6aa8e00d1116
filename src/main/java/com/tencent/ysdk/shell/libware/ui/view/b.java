/*
 * A LinearLayout that inflates a login button layout and offers three setters for its background,
 * icon and text. Each setter wraps its work in View.post, so it can be called from any thread and
 * is applied later on the UI thread, in call order.
 */
package com.tencent.ysdk.shell.libware.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.ysdk.shell.a9;
import com.tencent.ysdk.shell.framework.f;
import com.tencent.ysdk.shell.r8;

public class b extends LinearLayout {
    private static final String TAG = "YSDK." + b.class.getSimpleName();

    private ImageView loginIcon;
    private TextView loginText;

    /**
     * The layout is inflated with the Context from f.m().p(), not the one passed in, and attached
     * to this view. Both findViewById lookups depend on that inflation having run first.
     */
    public b(Context context) {
        super(context);

        Context activity = f.m().p();
        LayoutInflater.from(activity).inflate(a9.d("com_tencent_ysdk_login_dialog_common_login_btn"), this);
        this.loginIcon = this.findViewById(a9.c("com_tencent_ysdk_login_dialog_common_login_icon"));
        this.loginText = this.findViewById(a9.c("com_tencent_ysdk_login_dialog_common_login_text"));
    }

    /**
     * resName passes through a9.b, and the result is used as a drawable id on the resources of
     * f.m().p(). Any Throwable, such as one from an unknown id, goes to r8.c and leaves the old
     * background in place.
     */
    public void a(final String resName) {
        this.post(new Runnable() {
            public void run() {
                try {
                    Context mainActivity = f.m().p();
                    Drawable background = mainActivity.getResources().getDrawable(a9.b(resName));
                    b.this.setBackgroundDrawable(background);
                } catch (Throwable e) {
                    r8.c(b.TAG, "updateLoginBg fail " + e.getMessage());
                }

            }
        });
    }

    /**
     * A null or empty name hides the icon, on the UI thread too. Nothing in this class makes the
     * icon visible again afterwards.
     */
    public void b(final String resName) {
        if(TextUtils.isEmpty(resName)) {
            this.post(new Runnable() {
                public void run() {
                    b.this.loginIcon.setVisibility(GONE);
                }
            });
        } else {
            this.post(new Runnable() {
                public void run() {
                    try {
                        b.this.loginIcon.setImageResource(a9.b(resName));
                    } catch (Throwable e) {
                        r8.c(b.TAG, "updateLoginIcon fail " + e.getMessage());
                    }

                }
            });
        }
    }

    /**
     * Unlike a and b, this has no catch. A null text clears the label, as TextView.setText treats
     * null as empty.
     */
    public void c(final String text) {
        this.post(new Runnable() {
            public void run() {
                b.this.loginText.setText(text);
            }
        });
    }
}
