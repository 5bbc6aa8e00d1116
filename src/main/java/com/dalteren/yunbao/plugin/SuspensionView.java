/*
 * A draggable overlay button built from a set of drawables. The constructor stacks full-size
 * ImageViews according to AnimType, and showAt adds the view to the activity content and starts
 * the animation and a main-thread hide timer. Every touch cancels the timer and brings the ball
 * back from the edge, and the release reschedules it. The hidden and paused flags and the current
 * visibility decide whether scheduleAutoHide posts anything. The host must call onPause, onResume
 * and destroy from its own lifecycle so the timer and animations stop.
 */
package com.dalteren.yunbao.plugin;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalteren.yunbao.CacheStore;
import com.dalteren.yunbao.ScreenUtils;
import com.dalteren.yunbao.SdkUtils;

import org.json.JSONObject;

/**
 * The floating ball: a 60dp square on the activity's content, tapped to open the list page and
 * dragged to move (the position is saved under suspension_x / suspension_y). Left untouched for
 * autoHideMillis it hides half off the nearest side edge, faded; a touch brings it back.
 */
public class SuspensionView extends FrameLayout {

    /**
     * The config's animIcon type: 1 frames (suspension_anim_1_*), 2 package (suspension_anim_2_*),
     * any other the icon with its light image.
     */
    public enum AnimType {
        ANIM_TYPE_LIGHT_ANIM,
        ANIM_TYPE_FRAME_ANIM,
        ANIM_TYPE_PACKAGE_ANIM;

        /**
         * Maps the config's integer: 1 gives frames, 2 gives package, and any other value (0, -1,
         * 7) gives the light style. It overloads Enum.valueOf(String) with an int parameter.
         */
        public static AnimType valueOf(int type) {
            if (type == 1) {
                return ANIM_TYPE_FRAME_ANIM;
            } else if (type == 2) {
                return ANIM_TYPE_PACKAGE_ANIM;
            }
            return ANIM_TYPE_LIGHT_ANIM;
        }
    }

    public interface OnSuspensionViewClickListener {
        void onSuspensionClicked();
    }

    public final Activity activity;
    public final int size;
    public final int touchSlop;
    /**
     * The handler is bound to the main looper, so autoHide always runs on the UI thread, where the
     * view may be changed.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public OnSuspensionViewClickListener clickListener;
    /**
     * Zero or a negative value disables auto-hide, because scheduleAutoHide only posts for a
     * positive value.
     */
    public int autoHideMillis;
    public boolean hidden;   // auto-hidden at the edge
    public boolean paused;
    public float restX;      // x to come back to from the edge
    public ImageView lightView;
    public Animation lightAnim;
    public AnimationDrawable frames;
    /**
     * These hold the raw screen coordinates at ACTION_DOWN and the view's position at that moment;
     * each move is applied as an offset from them.
     */
    public float downX, downY, startX, startY;
    /**
     * Set once the finger passes touchSlop; on release it decides between saving the position and
     * treating the gesture as a click.
     */
    public boolean dragging;

    public final Runnable autoHide = new Runnable() {
        @Override
        public void run() {
            hideAtEdge();
        }
    };

    /**
     * Light: icons[0] the icon over icons[1] turning. Frames: icons in turn. Package: icons[0]
     * under icons[2..] in turn, icons[1] over them. animConfig only named the images.
     */
    public SuspensionView(Activity activity, Drawable[] icons, AnimType animType, JSONObject animConfig) {
        super(activity);
        this.activity = activity;
        // The 60dp side converted to pixels; the int cast drops any fraction.
        size = (int) SdkUtils.dpToPx(activity, 60);
        // The system distance in pixels that a finger may move before the gesture counts as a
        // drag.
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        if (animType == AnimType.ANIM_TYPE_LIGHT_ANIM) {
            // Children are drawn in the order they are added, so the light goes in first and the
            // icon lies over it; only the light rotates.
            lightView = addImage(icons[1]);
            addImage(icons[0]);
            // One full turn every 3000 ms around the view's centre, repeated forever at constant
            // speed.
            lightAnim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            lightAnim.setDuration(3000);
            lightAnim.setRepeatCount(Animation.INFINITE);
            lightAnim.setInterpolator(new LinearInterpolator());
        } else {
            // The package style keeps icons[0] and icons[1] as fixed layers and cycles icons[2..];
            // the frames style cycles all icons. For example, five package icons give three frames
            // of 100 ms each, a 300 ms loop.
            int first = animType == AnimType.ANIM_TYPE_PACKAGE_ANIM ? 2 : 0;
            if (first == 2) {
                addImage(icons[0]);
            }
            frames = new AnimationDrawable();
            for (int i = first; i < icons.length; i++) {
                frames.addFrame(icons[i], 100);
            }
            // Not one-shot, so the frames loop until stopAnim.
            frames.setOneShot(false);
            addImage(frames);
            if (first == 2) {
                addImage(icons[1]);
            }
        }
    }

    /**
     * Each layer fills the square, and FIT_CENTER keeps the drawable's aspect ratio inside it.
     */
    public final ImageView addImage(Drawable drawable) {
        ImageView image = new ImageView(activity);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setImageDrawable(drawable);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return image;
    }

    public void setOnSuspensionViewClickListener(OnSuspensionViewClickListener listener) {
        clickListener = listener;
    }

    /**
     * Puts the ball on the activity's content at (x, y) and shows it.
     */
    public void showAt(int x, int y) {
        // The view adds itself only once; a second showAt just moves and re-shows the existing
        // view.
        if (getParent() == null) {
            activity.addContentView(this, new ViewGroup.LayoutParams(size, size));
        }
        // Clearing hidden directly discards any saved restX, so the given (x, y) takes the place
        // of the edge position.
        hidden = false;
        setAlpha(1f);
        setX(x);
        setY(y);
        setVisibility(View.VISIBLE);
        startAnim();
        scheduleAutoHide();
    }

    public void setAutoHideMillis(int millis) {
        autoHideMillis = millis;
        scheduleAutoHide();
    }

    /**
     * Fades in or out to the given visibility.
     */
    public void setVisibleAndAnim(int visibility) {
        // A repeated call with the same visibility returns early, so the fade, the animation and
        // the timer are not restarted.
        if (getVisibility() == visibility) {
            return;
        }
        if (visibility == View.VISIBLE) {
            setVisibility(visibility);
            startAnimation(fade(0, 1));
            startAnim();
            scheduleAutoHide();
        } else {
            // Hiding cancels the pending auto-hide first, so the timer cannot move an invisible
            // view later.
            handler.removeCallbacks(autoHide);
            stopAnim();
            startAnimation(fade(1, 0));
            setVisibility(visibility);
        }
    }

    /**
     * Brings the ball back when the page opened from it closes.
     */
    public void restore() {
        // comeBack runs before the fade-in, so the ball reappears at its rest x and not half off
        // the edge. The extra scheduleAutoHide covers a ball that was already visible, for which
        // setVisibleAndAnim returns early.
        comeBack();
        setVisibleAndAnim(View.VISIBLE);
        scheduleAutoHide();
    }

    /**
     * Back to its resting state (from the edge, animation and hide timer restarted), keeping its
     * visibility.
     */
    public void reset() {
        comeBack();
        // A view that is not visible gets no animation or timer here; they restart when it is
        // shown.
        if (getVisibility() == View.VISIBLE) {
            startAnim();
            scheduleAutoHide();
        }
    }

    public void onPause() {
        // paused blocks scheduleAutoHide until onResume, so touches or restore calls in between
        // post no timer.
        paused = true;
        handler.removeCallbacks(autoHide);
        stopAnim();
    }

    public void onResume() {
        paused = false;
        if (getVisibility() == View.VISIBLE) {
            startAnim();
            scheduleAutoHide();
        }
    }

    public void destroy() {
        // removeCallbacksAndMessages(null) clears every pending post on this handler, not only
        // autoHide.
        handler.removeCallbacksAndMessages(null);
        stopAnim();
        // With the listener dropped, a click that arrives after destroy reaches nobody.
        clickListener = null;
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            // Returning true for DOWN is what makes the view receive the MOVE and UP events that
            // follow.
            case MotionEvent.ACTION_DOWN:
                handler.removeCallbacks(autoHide);
                // comeBack runs before getX is read, so a drag starts from the rest position and
                // not from the edge.
                comeBack();
                downX = event.getRawX();
                downY = event.getRawY();
                startX = getX();
                startY = getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Raw coordinates are relative to the screen, so the offsets stay correct while
                // the view moves under the finger.
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                // Once past the slop, dragging stays true for the rest of the gesture, even if the
                // finger returns near the start. With a slop of 24, dx 10 and dy 20 give 22.4 and
                // no drag; dx 15 and dy 20 give 25 and start one.
                if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    Rect screen = ScreenUtils.getScreenRect(activity);
                    // The clamp keeps the whole ball on screen. With a screen width of 1080 and a
                    // size of 180, x stays within 0..900.
                    setX(Math.max(0, Math.min(startX + dx, screen.right - size)));
                    setY(Math.max(0, Math.min(startY + dy, screen.bottom - size)));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // Only a drag saves the position. The int cast truncates, so 412.7 is stored
                    // as 412.
                    CacheStore.putInt(activity, "suspension_x", (int) getX());
                    CacheStore.putInt(activity, "suspension_y", (int) getY());
                } else {
                    // A gesture that never passed the slop counts as a tap.
                    performClick();
                }
                scheduleAutoHide();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture neither saves nor clicks, but it still restarts the timer.
                scheduleAutoHide();
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        // super.performClick sends the accessibility event and calls any OnClickListener. This
        // method always returns true.
        super.performClick();
        if (clickListener != null) {
            clickListener.onSuspensionClicked();
        }
        return true;
    }

    public final void scheduleAutoHide() {
        // The pending hide is always removed first, so repeated calls leave at most one, timed
        // from the latest call.
        handler.removeCallbacks(autoHide);
        if (autoHideMillis > 0 && !paused && getVisibility() == View.VISIBLE) {
            handler.postDelayed(autoHide, autoHideMillis);
        }
    }

    public final void hideAtEdge() {
        // The guard makes a second hide harmless and keeps restX from being overwritten with the
        // edge position.
        if (hidden || getVisibility() != View.VISIBLE) {
            return;
        }
        hidden = true;
        restX = getX();
        Rect screen = ScreenUtils.getScreenRect(activity);
        // Compares the ball's centre with the middle of the screen. With width 1080 and size 180,
        // x 300 has centre 390 < 540, so x becomes -90, half off the left. x 600 has centre 690,
        // so x becomes 990, half off the right.
        setX(restX + size / 2f < screen.right / 2f ? -size / 2f : screen.right - size / 2f);
        setAlpha(0.5f);
    }

    public final void comeBack() {
        // Only a ball hidden at the edge moves; otherwise x is left as it is.
        if (hidden) {
            hidden = false;
            setX(restX);
            setAlpha(1f);
        }
    }

    public final void startAnim() {
        // At most one of lightAnim and frames is set, chosen in the constructor.
        if (lightAnim != null) {
            lightView.startAnimation(lightAnim);
        }
        if (frames != null) {
            frames.start();
        }
    }

    public final void stopAnim() {
        // Checks lightView rather than lightAnim; the constructor sets both together in the light
        // style.
        if (lightView != null) {
            lightView.clearAnimation();
        }
        if (frames != null) {
            frames.stop();
        }
    }

    /**
     * Returns a new 300 ms alpha animation on each call; playing it does not change the view's
     * alpha property.
     */
    public static Animation fade(float from, float to) {
        Animation anim = new AlphaAnimation(from, to);
        anim.setDuration(300);
        return anim;
    }
}
