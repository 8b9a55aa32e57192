/*
 * Shows the emotions as pages of seven-column grids in a ViewPager, each page holding 21 cells.
 * The last cell of a page deletes, so a page shows 20 emotions. A tapped cell's page and position
 * are mapped to an emotion index and inserted into the EditText set through setInputText; until
 * one is set, taps do nothing.
 */
package cn.norvavio.qing.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;

import cn.norvavio.qing.R;
import cn.norvavio.qing.ui.reusable.EmojiHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Emotion panel: pages of emotion grids in a ViewPager. A tap inserts the emotion into the input
 * text; the last cell of every page deletes backwards.
 */
public class EmotionWidget extends FrameLayout implements AdapterView.OnItemClickListener {

    private static final int COLUMNS = 7;

    final int itemsPerPage = 3 * COLUMNS;
    final List pageViews = new ArrayList();
    final EmojiHelper emotionSource;
    private EditText inputText;

    public EmotionWidget(Context context) {
        this(context, null);
    }

    public EmotionWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        emotionSource = new EmojiHelper(context);
        // One cell per page is kept for delete, leaving 20 emotions per page.
        int perPage = itemsPerPage - 1;
        // Ceiling division: 45 emotions give (45 + 19) / 20 = 3 pages, 40 give exactly 2, and 0
        // give no pages.
        int pages = (emotionSource.getEmojiCount() + perPage - 1) / perPage;
        for (int page = 0; page < pages; page++) {
            GridView grid = new GridView(context);
            grid.setNumColumns(COLUMNS);
            grid.setAdapter(new EmotionGridAdapter(this, context, page));
            grid.setOnItemClickListener(this);
            pageViews.add(grid);
        }
        ViewPager pager = new ViewPager(context);
        pager.setAdapter(new EmotionPagerAdapter(this));
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.emotion_widget_height)));
    }

    public void setInputText(EditText inputText) {
        this.inputText = inputText;
    }

    int getEmotionIndex(int page, int position) {
        // Skips the delete cell of earlier pages: page 2, position 5 gives 2 * 20 + 5 = 45.
        return page * (itemsPerPage - 1) + position;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if (inputText == null) {
            return;
        }
        // Position 20, the last cell, deletes on every page.
        if (position == itemsPerPage - 1) {
            emotionSource.deleteEmoji(inputText);
        } else {
            // The grid that was tapped is found in pageViews, and its index there is the page
            // number.
            emotionSource.insertEmoji(inputText, getEmotionIndex(pageViews.indexOf(parent), position));
        }
    }
}
