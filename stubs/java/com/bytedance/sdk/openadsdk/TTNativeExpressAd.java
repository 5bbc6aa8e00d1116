// Stand-in for a CSJ express (banner or draw) ad: a plain view, rendered at once.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class TTNativeExpressAd {

    public interface ExpressVideoAdListener {
        void onVideoLoad();

        void onVideoError(int errorCode, int extraCode);

        void onVideoAdStartPlay();

        void onVideoAdPaused();

        void onVideoAdComplete();

        void onVideoAdContinuePlay();

        void onProgressUpdate(long current, long duration);

        void onClickRetry();
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    /** The stand-in's ads open nothing when clicked. */
    private static final int INTERACTION_TYPE_NONE = 0;

    private final AdSlot slot;
    private final View view;
    private ExpressVideoAdListener videoListener;
    private ExpressAdInteractionListener interactionListener;

    TTNativeExpressAd(Context context, AdSlot slot) {
        this.slot = slot;
        view = new View(context);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interactionListener != null) {
                    interactionListener.onAdClicked(v, INTERACTION_TYPE_NONE);
                }
            }
        });
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (interactionListener != null) {
                    interactionListener.onAdShow(v, INTERACTION_TYPE_NONE);
                }
                if (videoListener != null) {
                    videoListener.onVideoAdStartPlay();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public void setVideoAdListener(ExpressVideoAdListener listener) {
        videoListener = listener;
    }

    public void setCanInterruptVideoPlay(boolean canInterrupt) {
        // the stand-in's view plays nothing that could be interrupted
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        interactionListener = listener;
    }

    public void render() {
        // Success is reported before render returns and onRenderFail is never called, unlike the
        // CSJ SDK, which renders the ad template asynchronously and may fail.
        if (interactionListener != null) {
            interactionListener.onRenderSuccess(view, slot.expressWidth, slot.expressHeight);
        }
    }

    public View getExpressAdView() {
        return view;
    }

    public List<FilterWord> getFilterWords() {
        List<FilterWord> words = new ArrayList<FilterWord>();
        words.add(new FilterWord("不感兴趣"));
        words.add(new FilterWord("看过了"));
        words.add(new FilterWord("内容质量差"));
        return words;
    }

    public void setDislikeDialog(Dialog dialog) {
        // the stand-in's view offers no dislike choice
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        // the stand-in's view offers no dislike choice
    }

    /** Drops the listeners. */
    public void destroy() {
        videoListener = null;
        interactionListener = null;
    }
}
