/*
 * Pages the emotion grid. Each page is a prebuilt GridView held in EmotionWidget.pageViews; it is
 * added to the container when instantiated and removed when destroyed. Because instantiateItem
 * returns the grid itself, isViewFromObject only has to compare the view with the key.
 */
package cn.norvavio.qing.widget;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

class EmotionPagerAdapter extends PagerAdapter{

    final EmotionWidget widget;
    
    EmotionPagerAdapter(EmotionWidget widget){
        this.widget = widget;
    }
    
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
    
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GridView grid = (GridView)widget.pageViews.get(position);
        container.addView(grid, 0);
        return grid;
    }
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) widget.pageViews.get(position));
    }
    
    @Override
    public int getCount() {
        return widget.pageViews.size();
    }
}
