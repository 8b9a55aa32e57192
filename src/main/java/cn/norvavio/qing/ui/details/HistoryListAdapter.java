/*
 * Feeds a list of remarks. records holds LastRemark objects, and getView binds each one to a
 * reused history_detail_list_item row through a HistoryViewHolder. A row shows the creator's
 * avatar, name and time, plus the remark text with emoji replaced. A version remark, recognised by
 * the remark_version string, also shows a restore line and gets a narrower name width. Tapping a
 * row's action button reaches urlListener through HistoryItemClickListener, so setUrlListener must
 * be called before rows are tapped.
 */
package cn.norvavio.qing.ui.details;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norvavio.qing.R;
import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.image.loader.ImageLoader;
import cn.norvavio.qing.sync.model.LastRemark;
import cn.norvavio.qing.ui.reusable.EmojiHelper;
import cn.norvavio.qing.ui.reusable.FormatUtils;
import cn.norvavio.qing.widget.ReEllipsizeTextView;

import java.util.ArrayList;

public class HistoryListAdapter   extends BaseAdapter {
    
    /** current formatter */
    private  EmojiHelper formatter;
    private ImageLoader imageLoader;
    private LayoutInflater inflater;
    /** records data */
    ArrayList records;

    UrlSelectListener urlListener;

    private Context context;


    /**
     * The list is stored by reference. formatter may be null, in which case getView leaves
     * descriptionView as it is.
     */
    public HistoryListAdapter(Context context, ArrayList emojiFacts,
            ImageLoader imageLoader, EmojiHelper formatter) {
        inflater = LayoutInflater.from(context);
        this.imageLoader = imageLoader;
        this.records = emojiFacts;
        this.formatter = formatter;
        this.context = context;
    }


    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
        return this.records == null ? 0: this.records.size();
    }

    @Override
    public Object getItem(int position) {
        return this.records == null ? null: this.records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setUrlListener(UrlSelectListener listener) {
        this.urlListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated and its child views are looked up once. The holder is then stored
        // as the row's tag, so a reused row skips findViewById.
        HistoryViewHolder holder = null;
        if (convertView == null) {
            holder = new HistoryViewHolder(this);
            convertView = inflater.inflate(R.layout.history_detail_list_item, null);
            holder.container = (RelativeLayout) convertView.findViewById(R.id.list_item_container);
            holder.icon = (ImageView) convertView.findViewById(R.id.image);
            holder.nameView = (ReEllipsizeTextView) convertView.findViewById(R.id.name);
            holder.infoView = (ReEllipsizeTextView) convertView.findViewById(R.id.info);
            holder.descriptionView = (TextView) convertView.findViewById(R.id.description);
            holder.timeView = (TextView) convertView.findViewById(R.id.date_time);
            holder.actionButton = (ImageView) convertView.findViewById(R.id.action_button);
            convertView.setTag(holder);
        } else {
            holder = (HistoryViewHolder) convertView.getTag();
        }
        // Each entry must be a LastRemark whose creator and content are non-null.
        final LastRemark fact = (LastRemark) this.records.get(position);
        // An empty or null avatar shows face_normal directly. Otherwise the loader displays the
        // avatar under the user_face key, with face_normal passed for both drawable arguments.
        if (! TextUtils.isEmpty(fact.creator.avatar)) {
            this.imageLoader.display(holder.icon, "user_face", fact.creator.avatar,
                    R.drawable.face_normal, R.drawable.face_normal);
        } else {
            holder.icon.setImageResource(R.drawable.face_normal);
        }
        
        holder.nameView.setText(fact.creator.name);
        holder.timeView.setText(FormatUtils.formatEpochSeconds(fact.ctime));
        String str = fact.content;
        String roman = QingApp.getInstance().getResources().getString(R.string.remark_version);
        // A version remark has the form version text, then a name, then ':', then the body. With a
        // marker "XYZ" and content "XYZdoc:hi", infoName is substring(3, 6) = "doc" and the
        // description is "hi". If the first ':' does not sit at least 3 characters after the
        // marker's start, the remark is shown as plain text.
        if (str.contains(roman) && str.indexOf(":") >= str.indexOf(roman) + 3) {
            // index1 finds the same marker position the condition tested. lastindex is the first
            // ':' in the whole content, which the condition placed at least 3 characters past the
            // marker.
            int index1 = fact.content.indexOf(QingApp.getInstance().getResources()
                    .getString(R.string.remark_version));
            int lastindex = fact.content.indexOf(":");
            // With a null formatter the description is not set here.
            if (this.formatter != null) {
                CharSequence content = this.formatter
                        .replaceEmoji((CharSequence) fact.content.substring(lastindex + 1));
                holder.descriptionView.setText(content);
            }
            String infoName = fact.content.substring(index1 + 3, lastindex);
            // The restore line shows the remark_recover string directly followed by the extracted
            // name.
            holder.infoView.setVisibility(View.VISIBLE);
            holder.infoView.setText(QingApp.getInstance().getResources()
                    .getString(R.string.remark_recover)
                    + infoName);
            // Version rows get the smaller width limit, which leaves room for infoView beside the
            // name.
            adjustTitleWidth(holder, true);
        } else {
            if (this.formatter != null) {
                CharSequence content = this.formatter
                        .replaceEmoji((CharSequence) fact.content);
                holder.descriptionView.setText(content);
            }
            // Plain remarks hide infoView with GONE, so a reused version row does not keep its
            // restore line.
            holder.infoView.setVisibility(View.GONE);
            adjustTitleWidth(holder, false);
        }
        // A new listener is set on every bind, so a reused button reports the current position
        // rather than the one it had when first created.
        holder.actionButton
                .setOnClickListener(new HistoryItemClickListener(this, position));
        
        return convertView;
    }
    
    /**
     * Replaces the list by reference and redraws. null is allowed and shows no rows.
     */
    public void setRecords(ArrayList records) {
        this.records = records;
        this.notifyDataSetChanged();
    }
    
    /**
     * Picks the name's maximum width in pixels from the screen width, in steps. At 1280 px or
     * wider both kinds of row get 800; below that, version rows get the smaller value. For
     * example, a 720 px screen gives 240 for a version row and 480 for a plain row. Below 240 px
     * every row gets 20.
     */
    private void adjustTitleWidth(HistoryViewHolder holder, boolean isVersion) {
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        if (screenWidth >= 1280) { // 布局wrap，给个800不会造成折行的就可以
            holder.nameView.setMaxWidth(800);
        } else if (screenWidth >= 800) {
            holder.nameView.setMaxWidth(isVersion ? 400 : 600);
        } else if (screenWidth >= 720) {
            holder.nameView.setMaxWidth(isVersion ? 240 : 480);
        } else if (screenWidth >= 480) {
            holder.nameView.setMaxWidth(isVersion ? 160 : 260);
        } else if (screenWidth >= 320) {
            holder.nameView.setMaxWidth(isVersion ? 100 : 180);
        } else if (screenWidth >= 240) {
            holder.nameView.setMaxWidth(isVersion ? 60 : 120);
        } else {
            holder.nameView.setMaxWidth(20);
        }

    }

}
