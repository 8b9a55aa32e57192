/*
 * Caches the child views of one message row, stored as the row's tag, so MessageAdapter can refill
 * a recycled row without looking the views up again.
 */
package cn.norvavio.qing.ui.message;

import android.widget.ImageView;
import android.widget.TextView;

import cn.norvavio.qing.widget.EmotionTextView;
import cn.norvavio.qing.widget.ReEllipsizeTextView;

public  final  class MessageViewHolder{
    final MessageAdapter adapter;
    ImageView icon;
    ReEllipsizeTextView contentView;
    TextView timeView;
    ReEllipsizeTextView sourceView;
    EmotionTextView bodyView;
    public MessageViewHolder(MessageAdapter adapter){
        this.adapter = adapter;
    }
}
