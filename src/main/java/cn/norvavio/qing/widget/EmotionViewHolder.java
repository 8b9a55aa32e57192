/*
 * Holds the image view of one emotion grid cell, reused when cells are recycled.
 */
package cn.norvavio.qing.widget;

import android.widget.ImageView;

class EmotionViewHolder{
    final EmotionGridAdapter owner;
    
    EmotionViewHolder(EmotionGridAdapter owner){
        this.owner = owner;
     }
    
    ImageView image;
    
}
