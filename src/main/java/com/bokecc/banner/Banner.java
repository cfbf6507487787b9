/*
 * Shows a horizontally paged image carousel. Callers set the URLs, an ImageLoader and a
 * PositionListener, then call start, which builds one view per URL through the loader and installs
 * the adapter. startAutoPlay posts a repeating task that moves to the next page every DELAY_TIME
 * milliseconds, wrapping from the last page to the first. Clicking a page passes its index to the
 * listener.
 */
package com.bokecc.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bokecc.banner.listener.PositionListener;
import com.bokecc.banner.loader.ImageLoader;
import com.bokecc.banner.transformer.EmptyPageTransformer;
import com.bokecc.banner.view.BannerViewPager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图：图片由 ImageLoader 创建并显示，startAutoPlay 后自动轮播，点击某页时把它的下标交给 PositionListener
 */
public class Banner extends FrameLayout {

    /**
     * Auto-play interval in milliseconds, used both for the first post and for each repost.
     */
    private static final int DELAY_TIME = 3000;

    private final BannerViewPager viewPager;
    private final SafeHandler handler = new SafeHandler();
    private final List<String> imageUrls = new ArrayList<>();
    /**
     * Filled by start in the same order as imageUrls; the adapter hands out these same view
     * objects instead of creating new ones.
     */
    private final List<View> imageViews = new ArrayList<>();
    private ImageLoader imageLoader;
    private PositionListener positionListener;

    private final Runnable task = new Runnable() {
        @Override
        public void run() {
            // With zero or one page the task neither moves nor reposts itself, so auto-play simply
            // stops.
            if (imageViews.size() > 1) {
                // The index wraps around; with 3 pages and current page 2, (2 + 1) % 3 gives page
                // 0.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % imageViews.size());
                // The task reposts itself, keeping one running chain until removeCallbacks is
                // called.
                handler.postDelayed(task, DELAY_TIME);
            }
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new BannerViewPager(context);
        viewPager.setPageTransformer(false, new EmptyPageTransformer());
        // Runs before addView, so the custom scroller is in place before the pager is first laid
        // out.
        setScroller(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    // 翻页动画用固定时长的 Scroller
    private void setScroller(Context context) {
        try {
            // Reflection reaches the support ViewPager's private scroller field; if it cannot be
            // found or set, the exception is printed and the default scroller stays.
            Field field = android.support.v4.view.ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(viewPager, new DurationScroller(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Banner setImages(List<String> imageUrls) {
        this.imageUrls.clear();
        this.imageUrls.addAll(imageUrls);
        return this;
    }

    public Banner setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public Banner setPositionListener(PositionListener positionListener) {
        this.positionListener = positionListener;
        return this;
    }

    @SuppressWarnings("unchecked")
    public void start() {
        // Calling start again rebuilds every view from the current URL list.
        imageViews.clear();
        for (int i = 0; i < imageUrls.size(); i++) {
            // Each click listener captures its own final copy of the index, so every page reports
            // the position it was built for.
            final int position = i;
            // imageLoader must be set before start is called, because it is used here with no null
            // check.
            View imageView = imageLoader.createView(getContext());
            imageLoader.display(getContext(), imageUrls.get(i), imageView);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (positionListener != null) {
                        positionListener.onPositionChanged(position);
                    }
                }
            });
            imageViews.add(imageView);
        }
        viewPager.setAdapter(new BannerPagerAdapter());
        // Swiping is turned off when there is only one page or none.
        viewPager.setScrollable(imageViews.size() > 1);
    }

    public void startAutoPlay() {
        // Any pending task is removed first so that repeated calls never run two chains that
        // advance pages twice as fast.
        handler.removeCallbacks(task);
        handler.postDelayed(task, DELAY_TIME);
    }

    public void stopAutoPlay() {
        handler.removeCallbacks(task);
    }

    private class BannerPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = imageViews.get(position);
            // The prebuilt view is attached here and detached in destroyItem, so each view has at
            // most one parent at a time.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
