/*
 * Pages horizontally through a list of pager adapters. Each horizontal page gets its own vertical
 * pager, which shows the adapter at the same index. Pages are built when requested and are removed
 * from the container when they are discarded.
 */
package in.mivanix.shortvideo.commonui.widget.viewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 使用这个adapter来控制，第一层都是横向滚动容器，第二层则是竖向滚动容器
 */
public class DoubleViewPagerAdapter extends PagerAdapter {

    private Context context;

    /**
     * The list's size and order set the number of horizontal pages and which inner adapter goes on
     * each one.
     */
    public DoubleViewPagerAdapter(Context context, ArrayList<PagerAdapter> pagerAdapters) {
        this.context = context;
        this.pagerAdapters = pagerAdapters;
    }

    @Override
    public int getCount() {
        return pagerAdapters.size();
    }

    private ArrayList<PagerAdapter> pagerAdapters;

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // A new vertical pager is created every time the page is instantiated, and it reuses the
        // same adapter instance.
        VerticalViewPager mViewPager = new VerticalViewPager(context);
        mViewPager.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mViewPager.setAdapter(pagerAdapters.get(position));
        container.addView(mViewPager);

        return mViewPager;
    }

    /**
     * instantiateItem returns the view itself as the key, so an identity check is enough here.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
