/*
 * Hosts a three-page pager with home, card and coupon pages, and lets only full accounts stay on
 * the card and coupon pages. onCreateView inflates the layout and binds views, then onViewCreated
 * builds the pages and the tab listener. currentPosition and prePosition track the last accepted
 * tab. Selection handling, sign-out and showFragemnt all read or reset them. Light events from the
 * event bus raise the card page's brightness only while that page is current.
 */
package cn.com.torreren.home;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.com.torreren.R;
import cn.com.torreren.adapter.SimpleFragmentPagerAdapter;
import cn.com.torreren.base.BaseUserFragment;
import cn.com.torreren.beacon.MyApplication;
import cn.com.torreren.bean.EventLightMessage;
import cn.com.torreren.common.Constants;
import cn.com.torreren.land.LandingActivity;
import cn.com.torreren.profile.MyCardFragment;
import cn.com.torreren.profile.MyCouponsFragment;
import cn.com.torreren.util.ActivityUtils;

import com.flyco.tablayout.SlidingTabLayout;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomePageFragment extends BaseUserFragment {

    @BindView(R.id.slidingtablayout)
    SlidingTabLayout slidingTabLayout;

    @BindView(R.id.viewpager)
    ViewPager viewPager;

    /**
     * Filled in initView in tab order: index 0 home, 1 card, 2 coupons. These indexes are the
     * positions tested in onPageSelected.
     */
    private List<Fragment> homeFragments = new LinkedList<>();

    private View rootView;
    private Unbinder unbinder;

    /**
     * One title per page, filled before the adapter is built so each page gets its matching title.
     */
    private String[] titles = new String[3];

    /**
     * Every assignment sets both positions to the same value. An accepted selection stores the new
     * tab in both. A rejected one leaves both alone, so prePosition is the tab to return to.
     */
    private int currentPosition = 0;
    private int prePosition = 0;

    private MyCardFragment myCardFragment;

    public HomePageFragment() {

    }

    public static HomePageFragment newInstance() {
        HomePageFragment fragment = new HomePageFragment();
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_homepage, container, false);
        // Binds the @BindView fields before onViewCreated calls initView, which uses them.
        ButterKnife.bind(this, rootView);
        pageId = "19";
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void processLightEvent(@NonNull EventLightMessage eventLightMessage) {
        // The card page only exists after initView. The event is ignored unless the card tab is
        // the accepted one.
        if (currentPosition == 1 && myCardFragment != null) {
            myCardFragment.setScreenBrightnessLight();
        }
    }

    @Override
    protected void signOutEvent() {
        super.signOutEvent();
        // Sign-out returns to tab 0 because tabs 1 and 2 require an account.
        currentPosition = 0;
        prePosition = 0;
        slidingTabLayout.setCurrentTab(prePosition,true);
    }

    @Override
    protected void signInEvent() {
        super.signInEvent();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {

        // Visibility is saved only on becoming hidden, and before the base class handles the
        // change.
        if (hidden) {
            savePageVisiable();
        }
        super.onHiddenChanged(hidden);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        titles[0] = getString(R.string.home_page);
        titles[1] = getString(R.string.home_card);
        titles[2] = getString(R.string.home_coupon);

        // Clearing first keeps the list at three pages if initView runs again for a recreated
        // view.
        homeFragments.clear();
        homeFragments.add(HomeFragment.newInstance());
        myCardFragment = MyCardFragment.newInstance();
        homeFragments.add(myCardFragment);
        homeFragments.add(MyCouponsFragment.newInstance());

        SimpleFragmentPagerAdapter adapter = new SimpleFragmentPagerAdapter(getChildFragmentManager(),
                homeFragments,
                Arrays.asList(titles));
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            @Override 
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override 
            public void onPageSelected(int position) {
                // Reselecting the accepted tab does nothing. Example: a non-WeChat guest swipes
                // from 0 to 1. Position 1 differs from 0, and userManager.isGuest is true, so the
                // tab is reset to prePosition 0 and the landing screen opens. currentPosition
                // stays 0.
                if(position!=currentPosition){
                    // Card and coupon tabs need a full account; guests are sent back to the previous tab
                    switch (position){
                        case 0:
                            prePosition = currentPosition = position;
                            break;
                        case 1:
                            if(MyApplication.isWeixinGuest()){
                                // Resetting the tab fires onPageSelected again with prePosition.
                                // That equals currentPosition, so the check above makes the nested
                                // call a no-op.
                                slidingTabLayout.setCurrentTab(prePosition,true);
                                slidingTabLayout.notifyDataSetChanged();

                                // WeChat guests are sent to complete their info rather than to the
                                // landing screen.
                                navigator.navigateCompleteInfo(getActivity());
                            }else{
                                if(userManager.isGuest()){
                                    slidingTabLayout.setCurrentTab(prePosition,true);
                                    slidingTabLayout.notifyDataSetChanged();

                                    jumpLandActivity();
                                }else{
                                    prePosition = currentPosition = position;
                                }
                            }
                            break;
                        case 2:
                            if(MyApplication.isWeixinGuest()){
                                slidingTabLayout.setCurrentTab(prePosition,true);
                                slidingTabLayout.notifyDataSetChanged();

                                navigator.navigateCompleteInfo(getActivity());
                            }else{
                                if(userManager.isGuest()){
                                    slidingTabLayout.setCurrentTab(prePosition,true);
                                    slidingTabLayout.notifyDataSetChanged();

                                    jumpLandActivity();
                                }else{
                                    prePosition = currentPosition = position;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Attached only after the adapter is set, so the tab layout can read the pages and their
        // titles from the pager.
        slidingTabLayout.setViewPager(viewPager);
        slidingTabLayout.setSmoothScrollingEnabled(false);
        slidingTabLayout.setClickable(false);
    }


    private void jumpLandActivity(){
        // Starts the landing screen expecting a result under request code 2004.
        startActivityForResult(LandingActivity.newIntent(getActivity(),false),2004);
    }

    public void showFragemnt(int position){
        // Does nothing before views are bound or when position is not below the page count of
        // three.
        if(slidingTabLayout != null && homeFragments.size() > position){
            slidingTabLayout.setCurrentTab(position,true);
            // Tests currentPosition after the switch, which onPageSelected updates only if the tab
            // is accepted. showFragemnt(1) for a signed-in user leaves currentPosition at 1 and
            // applies Constants.screenBrightnessLight. For a guest it stays at the old tab and -1
            // is passed.
            if (currentPosition == 1) {
                ActivityUtils.changeAppBrightness(getActivity(), Constants.screenBrightnessLight);
            } else {
                ActivityUtils.changeAppBrightness(getActivity(), -1);
            }
        }
    }

    public int getCurrentPosition() {
        return currentPosition;
    }
}
