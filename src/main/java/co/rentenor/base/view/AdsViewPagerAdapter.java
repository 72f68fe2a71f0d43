/*
 * Supplies one ImageView per data entry to a ViewPager, capped at an optional maximum, and fills
 * each with the image at the entry's image_url through an AsyncImageLoader, or with a default
 * background. In cycle mode the data and view lists hold a copy of the last entry, the entries,
 * then a copy of the first, with the copies sharing the real pages' view objects; destroyItem and
 * instantiateItem are written around that sharing. The count is fixed at construction.
 */
package co.rentenor.base.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import co.rentenor.base.model.AsyncImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AdsViewPagerAdapter extends PagerAdapter {

    private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
    private List<View> imageViewList = new ArrayList<View>();
    private int MAX_COUNT = -1;
    private int count;
    private boolean cycleSlide;

    private String dirPath;
    private AsyncImageLoader viewPagerCache;

    private int defaultDrawableId;
    private final String IMAGE_KEY = "image_url";

    public AdsViewPagerAdapter(Context context, List<Map<String, Object>> urls, boolean cycleSlide,
                               int defaultResId, String dirPath, AsyncImageLoader viewPagerCache, int max) {

        this.dirPath = dirPath;
        this.cycleSlide = cycleSlide;
        this.defaultDrawableId = defaultResId;
        this.viewPagerCache = viewPagerCache;
        // A max of zero or less leaves MAX_COUNT at -1, meaning no cap.
        if (max > 0)
            MAX_COUNT = max;

        if (urls != null) {

            List<View> imageViewListTest = new ArrayList<View>();
            // Same list object as urls, so trimming removes entries from the caller's list: with 5
            // entries and max 3, the last 2 go and len becomes 3.
            List<Map<String, Object>> dataListTest = urls;
            int len = dataListTest.size();
            if (MAX_COUNT != -1 && len > MAX_COUNT) {

                for (int j = 0; j < len - MAX_COUNT; j++) {
                    dataListTest.remove(dataListTest.size() - 1);
                }
                len = MAX_COUNT;
            }

            for (int i = 0; i < len; i++) {
                ImageView imageView = new ImageView(context);
                imageView.setBackgroundResource(defaultResId);
                imageViewListTest.add(imageView);
            }

            if (cycleSlide) {
                // The cap grows by 2 so the head and tail copies fit: max 3 becomes 5.
                if (MAX_COUNT != -1)
                    MAX_COUNT = MAX_COUNT + 2;

                // Fills the dataList and imageViewList fields, which are still empty at this
                // point.
                addHeadAndTail(dataListTest, imageViewListTest);
            } else {
                dataList = dataListTest;
                imageViewList = imageViewListTest;
            }

            // In cycle mode 3 entries give count 5.
            count = dataList.size();
            if (MAX_COUNT != -1) {
                if (MAX_COUNT < count)
                    count = MAX_COUNT;
            }
        } else
            count = 0;
    }

    @Override
    public int getCount() {

        return count;
    }

    public Object getItem(int position) {

        // Positions at or past count yield null.
        if (position < count)
            return dataList.get(position);

        return null;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {

        return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // In cycle mode positions 0 and size-2 share a view, as do 1 and size-1; removing one would
        // detach the view its twin still shows.
        if (!cycleSlide || (position != 0 && position != imageViewList.size() - 1
                && position != imageViewList.size() - 2 && position != 1))
            container.removeView(imageViewList.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        final View view = imageViewList.get(position);

        // A shared view may still sit in the container under its twin's position, and
        // ViewGroup.addView throws for a child that already has a parent.
        if (view.getParent() != null)
            ((ViewGroup) view.getParent()).removeView(view);

        //设置需要加载的图片地址和缓存地址
        if (viewPagerCache != null) {

            // The url value is turned into a string before loading; the callback puts back the
            // default background when no bitmap arrives.
            viewPagerCache.normalLoadDrawable((ImageView) view, "" + dataList.get(position).get(IMAGE_KEY), dirPath,
                    new AsyncImageLoader.ImageCallback() {

                        @Override
                        public void imageLoaded(Drawable imageDrawable, String imageUrl) {

                            //避免没有加载成功
                            BitmapDrawable drawable = (BitmapDrawable) imageDrawable;
                            if (drawable == null || drawable.getBitmap() == null)
                                view.setBackgroundResource(defaultDrawableId);
                        }
                    }, true);

        } else {

            view.setBackgroundResource(defaultDrawableId);
        }
        container.addView(view);

        return view;
    }

    /**
     * 增加头和尾数据
     */
    public void addHeadAndTail(List<Map<String, Object>> urls, List<View> views) {

        if (urls != null) {

            int len = urls.size();
            if (len > 0) {

                Map<String, Object> firstPro = urls.get(0);
                Map<String, Object> lastPro = urls.get(len - 1);

                // The copies reuse these view objects rather than new ones, so views needs at
                // least as many items as urls.
                View firstView = views.get(0);
                View lastView = views.get(len - 1);

                // For entries A, B, C the lists become C, A, B, C, A.
                dataList.add(lastPro);
                imageViewList.add(lastView);

                for (int i = 0; i < len; i++) {
                    dataList.add(urls.get(i));
                    imageViewList.add(views.get(i));
                }

                dataList.add(firstPro);
                imageViewList.add(firstView);
            }
        }
    }
}
