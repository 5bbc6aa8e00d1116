/*
 * Builds one vertical list of text rows in the constructor, one row per filter word, and sets it
 * as the dialog's content.
 */
package com.valdanor.xmads.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.FilterWord;

import java.util.List;

/**
 * Lists an ad's filter words; a click hands that word to OnDislikeItemClick and closes the dialog.
 */
public class DislikeDialog extends Dialog {

    public interface OnDislikeItemClick {
        void onItemClick(FilterWord filterWord);
    }

    /**
     * Read at click time, so it may be set after construction; left null, a click only closes the
     * dialog.
     */
    private OnDislikeItemClick onDislikeItemClick;

    public DislikeDialog(Context context, List<FilterWord> words) {
        super(context);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        // final lets each row's listener keep its own word; an empty list gives an empty dialog.
        for (final FilterWord word : words) {
            TextView item = new TextView(context);
            item.setText(word.getName());
            // These padding values are in pixels, not dp.
            item.setPadding(40, 30, 40, 30);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onDislikeItemClick != null) {
                        onDislikeItemClick.onItemClick(word);
                    }
                    dismiss();
                }
            });
            list.addView(item);
        }
        // The list is the whole content; no title or buttons are added.
        setContentView(list);
    }

    public void setOnDislikeItemClick(OnDislikeItemClick onDislikeItemClick) {
        this.onDislikeItemClick = onDislikeItemClick;
    }
}
