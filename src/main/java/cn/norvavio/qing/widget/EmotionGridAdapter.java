/*
 * Fills one page of the emotion grid with itemsPerPage cells taken from EmotionWidget. The last
 * cell shows the delete icon, and every other cell shows the emoji that EmotionWidget maps from
 * this page and cell. Each cell keeps its EmotionViewHolder in its tag, so recycled cells skip
 * findViewById.
 */
package cn.norvavio.qing.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.norvavio.qing.R;

/**
 * @hide
 */
class EmotionGridAdapter extends BaseAdapter{

    final EmotionWidget widget;
    private final int page;
    
    public EmotionGridAdapter(EmotionWidget widget, Context context, int page){
        this.widget = widget;
        this.page = page;
    }

    @Override
    public int getCount() {
        return widget.itemsPerPage;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        EmotionViewHolder holder = null;
        if(convertView == null){
            holder = new EmotionViewHolder(this);
            convertView = LayoutInflater.from(widget.getContext()).inflate(R.layout.emotion_item, null);
            holder.image = (ImageView) convertView.findViewById(R.id.emotion_img);
            convertView.setTag(holder);
        }
        else{
            holder = (EmotionViewHolder)convertView.getTag();
        }
        
        // The last cell of every page is the delete button, so a page holds itemsPerPage minus one
        // emojis; with 21 per page, position 20 is the delete button.
        if(position == widget.itemsPerPage-1){
            //delete button
            holder.image.setImageResource(R.drawable.emotion_delete);
        }
        else{
            bindEmotion(holder, position);
        }
        return convertView;
    }
    
    private void bindEmotion(EmotionViewHolder holder, int position){
        // EmotionWidget turns this page and cell position into an index into the emotion source.
        int tempPosition = widget.getEmotionIndex(page, position);
        int drawableRes = widget.emotionSource.getEmojiResId(tempPosition);
        
        // An id of zero or less means there is no emoji at that index. The image is then cleared
        // so a recycled cell does not keep an old emoji.
        if(drawableRes > 0){
            holder.image.setImageResource(drawableRes);
        }
        else{
            holder.image.setImageDrawable(null);
        }
    }
}
