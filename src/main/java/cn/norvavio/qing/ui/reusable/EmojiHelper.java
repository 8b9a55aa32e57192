/*
 * Turns bracketed emoji words in text into inline images, and inserts or deletes them in an
 * EditText. The first instance loads the emoji names, their drawable ids and the image size from
 * resources into static fields shared by all later instances. replaceEmoji scans text with a regex
 * and lays an ImageSpan over each known match. insertEmoji and getEmojiResId index the same name
 * array, so indices follow the order of emoji_names.
 */
package cn.norvavio.qing.ui.reusable;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.widget.EditText;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.norvavio.qing.R;

/**
 * 设置表情，该类会从资源读取表情，初始化表情的各个成分
 * 需要处理表情与文字组成的字符串时，需要创建一个emojihelper的实例
 * 有六个公开方法，替换表情、删除表情、插入表情、获得表情数、获得表情编号，以及判断是否包含表情标记
 */
public class EmojiHelper {
    private static int emojiWidth;
    private static int emojiHeight;

    // 非公共成员，在本页面的emoji中仅初始化一次
    private static String[] emojiNames; // 存表情的语义词
    private static HashMap emojiMap; // 存表情语义词名称以及对应的表情资源编号。某一项取决于相应的emojiNames取值
    private final Context appContext;
    /**
     * Matches '[' followed by one or more characters other than '[', ']', '|' and '.', then ']';
     * "[haha]" matches, "[a.b]" does not.
     */
    private static Pattern emojiPattern;

    /**
     * 初始化方法，将静态变量赋值。使用synchronized保证静态变量只初始化一次
     * @param context
     */
    public EmojiHelper(Context context) {
        this.appContext = context.getApplicationContext();
        // The class lock plus the emojiMap null check make only the first constructor load
        // resources; later instances just keep their application context.
        synchronized (EmojiHelper.class) {
            if (emojiMap == null) {
                Resources res = context.getResources();
                this.emojiWidth = (int) res.getDimension(R.dimen.im_emoji_width);
                this.emojiHeight = (int) res.getDimension(R.dimen.im_emoji_height);

                this.emojiNames = res.getStringArray(R.array.emoji_names);
                this.emojiMap = new HashMap(this.emojiNames.length);
                TypedArray emojiIds = res.obtainTypedArray(R.array.emoji_ids);
                for (int i = 0, n = this.emojiNames.length; i < n; ++i) {
                    // emoji_names and emoji_ids are paired by position, and a zero id throws, so
                    // every name needs a valid drawable at the same index.
                    int id = emojiIds.getResourceId(i, 0);
                    if (id > 0) {
                        this.emojiMap.put(this.emojiNames[i], id);
                    }
                    else {
                        throw new IllegalArgumentException("CANNOT find " + emojiIds.getString(i));
                    }
                }
                emojiIds.recycle();

                // [haha]
                emojiPattern = Pattern.compile("\\[([^\\[|\\]|.]+)\\]");
            }
        }
    }

    final KeyEvent deleteKeyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);

    /**
     *用以处理ImageSpan的具体意义，即从表情语义匹配表情的资源编号，再生成对应的表情，与表情伴随的文字一起返回响应的字符串
     * @param text
     * @return 输入参数中的emoji表情语义转换成相应的资源编号，然后用ImageSpan来表示表情资源，以此加入SpannableStringBuilder，再生成相应的字符串
     */
    public CharSequence replaceEmoji(CharSequence text) {
        if (!TextUtils.isEmpty(text)) {
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            Matcher emojiMatcher = emojiPattern.matcher(text);

            while (emojiMatcher.find()) {
                // group() includes the brackets, so a word becomes an image only when emoji_names
                // holds it in that bracketed form; unknown words stay plain text.
                String word = emojiMatcher.group();
                Integer emojiRes = (Integer) emojiMap.get(word);
                if (emojiRes != null) {
                    Drawable drawable = this.appContext.getResources().getDrawable(emojiRes);
                    drawable.setBounds(0, 0, emojiWidth, emojiHeight);
                    // EXCLUSIVE_EXCLUSIVE keeps text typed right before or after the emoji out of
                    // its image span.
                    builder.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), emojiMatcher.start(), emojiMatcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            return builder;
        }
        else {
            return text;
        }
    }

    /**
     * 从输入框删除表情标记
     * @param editText 输入表情的输入框
     */
    public void deleteEmoji(EditText editText) {
        // 模拟按下删除键
        editText.onKeyDown(KeyEvent.KEYCODE_DEL, deleteKeyEvent);
    }

    /**
     * 输入表情标记
     * @param editText 输入表情的输入框
     * @param index 对应于表情资源数组的索引值
     */
    public void insertEmoji(EditText editText, int index) {
        if (index >= 0 && index < emojiNames.length) {
            // The name goes through replaceEmoji first, so the inserted text already carries its
            // image; an out-of-range index inserts nothing.
            editText.getEditableText().insert(editText.getSelectionStart(), replaceEmoji(emojiNames[index]));
        }
    }

    public int getEmojiCount() {
        return emojiNames.length;
    }

    /**
     * 对应表情的索引，获得相应的资源编号
     * @param index 对应于表情资源数组的索引值
     * @return 对应于索引值的表情的资源编号
     */
    public int getEmojiResId(int index) {
        // An index outside the name array gives 0. Every in-range name has a map entry, because
        // the constructor throws otherwise.
        return (index >= 0 && index < emojiNames.length) ? (Integer) emojiMap.get(emojiNames[index]) : 0;
    }

    /**
     * 判断输入的字符串是否包含表情
     * @param text
     * @return
     */
    public boolean containsEmoji(String text) {
        // This is an exact key lookup: it is true only when the whole string equals one emoji
        // name, not when an emoji appears inside longer text.
        return emojiMap.containsKey(text);
    }
}
