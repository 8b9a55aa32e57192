/*
 * Keeps a ViewPager and a TabControl on the same page. Constructing the adapter attaches it to the
 * pager as adapter and page-change listener. bindTabControl must follow while the page and tab
 * counts are equal, and addTab then adds a page and a tab together. Pager swipes move the tab
 * through onPageSelected, and tab picks move the pager through onPositionSelected.
 */
package cn.norvavio.qing.ui.reusable;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.ViewGroup;

import cn.norvavio.qing.widget.PositionListener;
import cn.norvavio.qing.widget.TabControl;
import cn.norvavio.qing.widget.ViewFinder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class TabPagerAdapter
        extends FragmentPagerAdapter
        implements ViewPager.OnPageChangeListener, PositionListener {

    private final ArrayList pages = new ArrayList();
    /**
     * Maps position to a WeakReference of the fragment last instantiated there; destroyItem
     * removes entries, and a collected fragment reads as null.
     */
    private final SparseArray fragmentRefs = new SparseArray();

    private final Context context;
    private final ViewPager viewPager;
    private TabControl tabControl;
    private PageSelectListener listener;

    /**
     * Registers itself on the pager right away, so the pager sees zero pages until addPage or
     * addTab runs.
     */
    private TabPagerAdapter(Context context, FragmentManager fm, ViewPager viewPager) {
        super(fm);
        this.context = context;
        this.viewPager = viewPager;
        this.viewPager.setAdapter(this);
        this.viewPager.setOnPageChangeListener(this);
    }

    public TabPagerAdapter(FragmentActivity activity, ViewPager viewPager) {
        this(activity, activity.getSupportFragmentManager(), viewPager);
    }

    public TabPagerAdapter(Fragment fragment, ViewPager viewPager) {
        this(fragment.getActivity(), fragment.getChildFragmentManager(), viewPager);
    }

    /**
     * Throws if the counts differ; binding before any pages exist, with an empty TabControl,
     * satisfies this. The tab is then synced to the pager's current item.
     */
    public void bindTabControl(TabControl tabControl) {
        if (getCount() != tabControl.getTabCount()) {
            throw new IllegalArgumentException(
                    "tab count mismatch page count!");
        }
        this.tabControl = tabControl;
        this.tabControl.setOnTabChangeListener(this);
        int currentPage = viewPager.getCurrentItem();

        this.tabControl.setCurrentTab(currentPage);
    }

    private void checkTabControlBound() {
        if (tabControl == null) {
            throw new IllegalStateException("must bind TabControl first!");
        }
    }

    /**
     * Throws IllegalStateException unless bindTabControl ran first; the page is added before its
     * tab.
     */
    public void addTab(ViewFinder viewFinder, String indicatorString,
            Class cls, Bundle args) {
        checkTabControlBound();
        addPage(cls, args);
        tabControl.addTab(viewFinder, indicatorString);
    }

    public int getCurrentPosition() {
        return viewPager.getCurrentItem();
    }

    public void setCurrentPosition(int position) {
        viewPager.setCurrentItem(position);
    }

    public void setOffscreenPageLimit(int offscreenPageLimit) {
        viewPager.setOffscreenPageLimit(offscreenPageLimit);
    }

    // android default offscreen page limit is 1, so we limit to 1 if there is
    // only one page.
    public void updateOffscreenPageLimit() {
        int page = getCount();
        // Example: 4 pages give a limit of 3, so every created page stays alive; 0 or 1 page give
        // 1.
        setOffscreenPageLimit(page > 1 ? page - 1 : 1);
    }

    public void addPage(Class cls, Bundle args) {
        PageInfo info = new PageInfo(cls, args);

        pages.add(info);
        notifyDataSetChanged();
    }

    /**
     * Null if the position was never instantiated, was destroyed, or its fragment was
     * garbage-collected.
     */
    public Fragment getExistingFragment(int position) {
        WeakReference<Fragment> wr = 
                (WeakReference) fragmentRefs.get(position);
        return wr != null ? wr.get() : null;
    }

    @Override
    public Fragment getItem(int position) {
        // Reached only when no fragment exists yet for this position; Fragment.instantiate needs a
        // Fragment class with a public no-argument constructor.
        PageInfo info = (PageInfo) pages.get(position);

        return Fragment.instantiate(context,
                info.pageClass.getName(), info.args);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position,
            Object object) {
        fragmentRefs.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base class may return a fragment already held by the FragmentManager instead of
        // calling getItem; either one is recorded.
        Object obj = super.instantiateItem(container, position);

        fragmentRefs.put(position, new WeakReference((Fragment) obj));
        return obj;
    }

    // ---------------- ViewPager.OnPageChangeListener -------------------
    @Override
    public void onPageScrollStateChanged(int position) {
        // empty
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
        // empty
    }

    @Override
    public void onPageSelected(int position) {
        if (tabControl != null) {
            // Descendant focus is blocked while the tab changes, so its child views cannot take
            // focus then; the earlier setting is restored afterwards.
            int oldFocusability = tabControl.getDescendantFocusability();
            tabControl.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            tabControl.setCurrentTab(position);
            tabControl.setDescendantFocusability(oldFocusability);
        }
    }

    // ---------------- TabControl.OnTabChangeListener -------------------
    @Override
    public void onPositionSelected(int position) {
        // The page select listener is notified only from here, not from onPageSelected.
        viewPager.setCurrentItem(position);
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }
    
    public void setPageSelectListener(PageSelectListener listener) {
        this.listener = listener;
    }
}
