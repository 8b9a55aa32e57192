/*
 * Shows a note entry as one vertical block: the note text with emoji replaced, a sub line with the
 * creator and the creation time, and a remark count row. setViewByCardinfo fills all three from
 * one ActivityEntry by calling the setters in turn, and those setters can also be called on their
 * own.
 */
package cn.norvavio.qing.ui.details;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norvavio.qing.R;
import cn.norvavio.qing.sync.model.ActivityEntry;
import cn.norvavio.qing.ui.reusable.EmojiHelper;
import cn.norvavio.qing.ui.reusable.FormatUtils;
import cn.norvavio.qing.widget.ReEllipsizeTextView;

public class DetailsInfoView extends LinearLayout {

    private TextView contentView;
    private ReEllipsizeTextView subcontentView;
    private View remarkContainer;
    EmojiHelper formatter;

    public DetailsInfoView(Context context) {
        super(context);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        // Inflating with attachToRoot set to true returns this view itself, so the cast to
        // LinearLayout holds and the lookups below search this view's new children.
        LinearLayout contentLayout = (LinearLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.details_file_layout, this, true);
        contentView = (TextView) contentLayout.findViewById(R.id.content_view);
        subcontentView = (ReEllipsizeTextView) contentLayout.findViewById(R.id.subcontent_view);
        remarkContainer = contentLayout.findViewById(R.id.details_remark_container);

        // One helper is kept for the life of the view and reused on every setContent call.
        formatter = new EmojiHelper(getContext());

    }

    public void setContent(String content) {

        // The text goes through the EmojiHelper before display; setSubcontent sets its text as
        // given.
        contentView.setText(formatter.replaceEmoji((CharSequence) content));

    }

    public void setSubcontent(String subcontent) {
        subcontentView.setText(subcontent);
    }

    /**
     * Only a count above zero fills remark_count and shows the row. Zero or a negative count hides
     * it with GONE, so it takes no space.
     */
    public void setRemarkCount(long remarkCount) {
        if (remarkCount > 0) {
            TextView vv = (TextView) remarkContainer.findViewById(R.id.remark_count);
            vv.setText(getContext().getString(R.string.remark_count, remarkCount));
            remarkContainer.setVisibility(View.VISIBLE);
        } else {
            remarkContainer.setVisibility(View.GONE);
        }
    }

    /**
     * cardInfo.note and cardInfo.creator must be non-null, since their fields are read directly;
     * createdTime is formatted as epoch seconds.
     */
    public void setViewByCardinfo(ActivityEntry cardInfo) {
        this.setContent(cardInfo.note.content);
        this.setSubcontent(getContext().getString(R.string.details_note_sub_info,
                cardInfo.creator.nickname, FormatUtils.formatEpochSeconds(cardInfo.note.createdTime)));
        this.setRemarkCount(cardInfo.remarkCount);
    }

}
