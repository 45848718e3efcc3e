/*
 * Serves the start screen's pages to a ViewPager from a fixed array of views, so the page count is
 * the number of views given. instantiateItem attaches the stored view and returns it as the key.
 * isViewFromObject then matches by identity, and destroyItem detaches it.
 */
package kr.daldalia.garbelia.circleview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

public class CircleStartPagerAdapter extends PagerAdapter {
    private Context mContext;
    private View[] mViews;

    public CircleStartPagerAdapter(Context context, View... views){
        this.mContext = context;
        this.mViews = views;
    }

    @Override
    public int getCount() {
        return mViews.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position){
        View view = mViews[position];
        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object){
        View view = (View)object;
        container.removeView(view);
    }
}
