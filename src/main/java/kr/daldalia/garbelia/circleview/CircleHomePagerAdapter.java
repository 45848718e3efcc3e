/*
 * Hands a fixed set of prebuilt views to a ViewPager, one page per view passed to the constructor.
 * instantiateItem attaches the stored view at a position and returns that same view as the page
 * key. isViewFromObject then matches by identity, and destroyItem detaches the view again.
 */
package kr.daldalia.garbelia.circleview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

public class CircleHomePagerAdapter extends PagerAdapter {
    private Context mContext;
    private View[] mViews;

    public CircleHomePagerAdapter(Context context, View... views){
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
