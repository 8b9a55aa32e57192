/*
 * Binds Comment objects to message list rows. getView inflates one row layout and caches its child
 * views in a MessageViewHolder stored as the row's tag. On every call it fills the avatar, the
 * author name, a label for the comment's mediaType, a source line built from the time plus a file
 * or group name, and the comment text. The public items list is swapped whole by
 * MessageListView.setMessages before notifyDataSetChanged, so getCount and getItem read the latest
 * list.
 */
package cn.norvavio.qing.ui.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norvavio.qing.R;
import cn.norvavio.qing.sync.model.Comment;
import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.image.loader.ImageLoader;
import cn.norvavio.qing.ui.reusable.FormatUtils;
import cn.norvavio.qing.widget.EmotionTextView;
import cn.norvavio.qing.widget.ReEllipsizeTextView;

import java.util.ArrayList;

public class MessageAdapter extends BaseAdapter {
    /**
     * Raw list; getView casts each element to Comment, so anything else put here fails when its
     * row is bound.
     */
    public ArrayList items;
    private Context context;
    private ImageLoader imageLoader;
    /**
     * Set through MessageListView.setMsgType; MessageFragment uses 0 for received messages and 1
     * for sent ones.
     */
    private int msgType;

    public MessageAdapter(Context context, ArrayList items){
        this.context = context;
        this.items = items;
    }

    public void setImageLoader(ImageLoader loader){
        this.imageLoader = loader;
    }

    public void setMsgType(int msgType){
        this.msgType = msgType;
    }
    @Override
    public int getCount() {
    	return items.size();
    }

    @Override
    public Object getItem(int position) {
    	
    	return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the item's list index, which MessageItemClickListener passes on as the
        // position into MessageFragment's list.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageViewHolder holder;
        Comment item = (Comment)this.items.get(position);
        if(convertView == null){
        	
            if(msgType==0){

            }else{

            }
            // Both message types use this same row layout; the views found below are cached so
            // recycled rows skip findViewById.
            convertView = LayoutInflater.from(context).inflate(R.layout.cell_received_model,parent,false);
            holder = new MessageViewHolder(this);
            holder.icon = (ImageView)convertView.findViewById(R.id.imageView_latest_msg);
            holder.contentView = (ReEllipsizeTextView)convertView.findViewById(R.id.textView_cell_name);
            holder.timeView = (TextView)convertView.findViewById(R.id.textView_cell_time);
            holder.sourceView = (ReEllipsizeTextView)convertView.findViewById(R.id.textView_file_from);
            holder.bodyView = (EmotionTextView)convertView.findViewById(R.id.textView_latest_msg);
            convertView.setTag(holder);
       }else{
            holder = (MessageViewHolder)convertView.getTag();
       }

       // Without a loader the row shows the default avatar instead of fetching one;
       // MessageFragment supplies a loader through MessageListView.
       if(imageLoader != null){
            imageLoader.display(holder.icon, "user_face", item.creator.avatar,
                    R.drawable.profile_head_default_male_small,
                    R.drawable.profile_head_default_male_small);
       }else{
            holder.icon.setImageResource(R.drawable.profile_head_default_male_small);
       }

       holder.contentView.setText(item.creator.name);

       // A mediaType outside these five leaves the label empty, so a recycled row never keeps the
       // previous row's label.
       String source ="";
       if("replyMe".equals(item.mediaType)){
               source = context.getString(R.string.med_type_replyme);
       }else if("atmeInNote".equals(item.mediaType)){
            source = context.getString(R.string.med_type_atme_note);
       }else if("atmeInRemark".equals(item.mediaType)){
            source = context.getString(R.string.med_type_atme_remark);
       }else if("addRemark".equals(item.mediaType)){
           source = context.getString(R.string.med_type_addremark);
       }else if("reply".equals(item.mediaType)){
           source = context.getString(R.string.med_type_reply);
        };


       holder.timeView.setText(source);

         // File cards show their file name next to the formatted time; other cards show the
         // comment's group name.
         if(item.card.ctype.equals("file")){

             holder.sourceView.setText(QingApp.getInstance().getString(R.string.received_model_source, FormatUtils.formatEpochSeconds(item.ctime),item.card.file.fileName));

        }else{


             holder.sourceView.setText(QingApp.getInstance().getString(R.string.received_model_source, FormatUtils.formatEpochSeconds(item.ctime),item.groupName));
         }
         holder.bodyView.setText(item.content);

       return convertView;
    }
}
