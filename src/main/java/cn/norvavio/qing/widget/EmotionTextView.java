package cn.norvavio.qing.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.norvavio.qing.ui.reusable.EmojiHelper;

/**
 * TextView that shows emotion words such as [haha] as their images.
 */
public class EmotionTextView extends TextView {

    private EmojiHelper emojiHelper;

    public EmotionTextView(Context context) {
        super(context);
    }

    public EmotionTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Also called from the TextView constructor, before this class's fields are set.
        if (emojiHelper == null) {
            emojiHelper = new EmojiHelper(getContext());
        }
        super.setText(emojiHelper.replaceEmoji(text), type);
    }
}
