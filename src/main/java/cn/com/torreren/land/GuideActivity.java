package cn.com.torreren.land;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.torreren.R;
import cn.com.torreren.base.BaseFullScreenActivity;
import cn.com.torreren.main.SplashActivity;
import cn.com.torreren.util.Share;

/**
 * 引导页. Entry used when no screen of the app is alive (e.g. a tapped notification). On the
 * first start, and after an update, a few guide pages are shown first; then, or right away
 * otherwise, the app starts through SplashActivity and this screen closes.
 */
public class GuideActivity extends BaseFullScreenActivity {

    @BindView(R.id.vp_guide)
    ViewPager viewPager;
    @BindView(R.id.tv_guide_indicator)
    TextView textViewIndicator;
    @BindView(R.id.btn_guide_start)
    TextView buttonStart;

    private final int[] pageColors = {R.color.guide_page_one, R.color.guide_page_two, R.color.guide_page_three};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Share.isAppReinstall records the start, so the guide is shown once per install/update.
        if (!Share.isAppReinstall(getApplicationContext())) {
            startSplash();
            return;
        }
        setContentView(R.layout.activity_guide);
        ButterKnife.bind(this);
        final String[] pages = getResources().getStringArray(R.array.guide_pages);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = LayoutInflater.from(GuideActivity.this).inflate(R.layout.item_guide_page, container, false);
                page.setBackgroundColor(ContextCompat.getColor(GuideActivity.this, pageColors[position % pageColors.length]));
                ((TextView) page.findViewById(R.id.tv_guide_page_text)).setText(pages[position]);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPosition(position, pages.length);
            }
        });
        showPosition(0, pages.length);
    }

    /**
     * The indicator reads "n/total"; the start button appears on the last page only.
     */
    private void showPosition(int position, int total) {
        textViewIndicator.setText((position + 1) + "/" + total);
        buttonStart.setVisibility(position == total - 1 ? View.VISIBLE : View.INVISIBLE);
    }

    @OnClick({R.id.btn_guide_start, R.id.tv_guide_skip})
    void startClick() {
        startSplash();
    }

    private void startSplash() {
        startActivity(SplashActivity.newIntent(this, false));
        finish();
    }
}
