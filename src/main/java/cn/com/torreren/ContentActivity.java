package cn.com.torreren;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import cn.com.torreren.base.BaseUserActivity;
import cn.com.torreren.bean.EventBarMsg;
import cn.com.torreren.branchstore.RetailStoreFragment;
import cn.com.torreren.category.CategoryFragment;
import cn.com.torreren.net.HttpHelper;
import cn.com.torreren.news.NewsFragment;
import cn.com.torreren.profile.ProfileFragment;
import cn.com.torreren.promotion.PromotionFragment;
import cn.com.torreren.url.ScanResultActivity;

import co.rentenor.base.utils.Utils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 旧版主界面: a DrawerLayout with the navigation drawer (LeftDrawerFragment, public field
 * {@link #fragment}) and the content frame (R.id.content_frame) the drawer items fill. Main
 * pages call {@link #backMain()} (drawer toggle), pages opened from them go through
 * {@link #toNext(Fragment)} (back arrow, back stack). Pages that want the scan action show it
 * with {@link #showMenuScan()} while they are resumed.
 * Optional extras: "fragment_type" (0 goods categories, 1 store home, 2 my account, 3
 * promotions, 4 messages; default: the last drawer choice) and "unread_message" (drawer badge).
 */
public class ContentActivity extends BaseUserActivity {

    private static final int MENU_SCAN = 1;

    /**
     * 左侧抽屉菜单; its refreshAvatar is called after an avatar upload.
     */
    public LeftDrawerFragment fragment;

    private DrawerLayout drawerLayout;
    private Toolbar toolbar;
    private ActionBarDrawerToggle drawerToggle;
    private MenuItem scanMenuItem;
    // Set while a scan started from this screen is open; the scanner posts to every subscriber.
    private boolean scanRequested = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_drawer);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar_content);

        scanMenuItem = toolbar.getMenu().add(Menu.NONE, MENU_SCAN, Menu.NONE, R.string.scan);
        scanMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        scanMenuItem.setVisible(false);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == MENU_SCAN) {
                    scanRequested = true;
                    navigator.navigateScan(ContentActivity.this, "29");
                    return true;
                }
                return false;
            }
        });

        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        // With the drawer indicator off the navigation icon is the back arrow.
        drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        final FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (fragmentManager.getBackStackEntryCount() == 0) {
                    backMain();
                }
            }
        });

        if (savedInstanceState == null) {
            int fragmentType = getIntent().getIntExtra("fragment_type", Utils.getGlobalSettingInt(this, "fragment_type"));
            if (fragmentType < 0 || fragmentType > 4) {
                fragmentType = 0;
            }
            fragment = new LeftDrawerFragment();
            Bundle drawerArgs = new Bundle();
            drawerArgs.putInt("fragment_type", fragmentType);
            drawerArgs.putInt("unread_message", getIntent().getIntExtra("unread_message", 0));
            fragment.setArguments(drawerArgs);
            fragmentManager.beginTransaction()
                    .replace(R.id.left_drawer, fragment)
                    .replace(R.id.content_frame, newMainFragment(fragmentType))
                    .commit();
            setActionBarTitle(getString(mainTitle(fragmentType)));
        } else {
            fragment = (LeftDrawerFragment) fragmentManager.findFragmentById(R.id.left_drawer);
            setActionBarTitle(savedInstanceState.getString("title"));
            if (fragmentManager.getBackStackEntryCount() > 0) {
                showBackArrow();
            }
        }
    }

    /**
     * The main page for a drawer type, with the statistics page id the drawer gives it.
     */
    private Fragment newMainFragment(int fragmentType) {
        Fragment main;
        Bundle args = new Bundle();
        switch (fragmentType) {
            case 1:
                main = new RetailStoreFragment();
                args.putString("enter_page", "19");
                break;
            case 2:
                main = new ProfileFragment();
                args.putString("enter_page", "17");
                break;
            case 3:
                main = new PromotionFragment();
                args.putString("enter_page", "18");
                break;
            case 4:
                main = new NewsFragment();
                args.putString("link_url", "");
                args.putString("enter_page", "15");
                break;
            default:
                return new CategoryFragment();
        }
        main.setArguments(args);
        return main;
    }

    @StringRes
    private int mainTitle(int fragmentType) {
        switch (fragmentType) {
            case 1:
                return R.string.home_page;
            case 2:
                return R.string.my_account;
            case 3:
                return R.string.newest_promotion;
            case 4:
                return R.string.messages;
            default:
                return R.string.handpick_good;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", toolbar.getTitle() == null ? "" : toolbar.getTitle().toString());
    }

    /**
     * 打开下一级页面: shows f in the content frame on the back stack, with a back arrow.
     */
    public void toNext(Fragment f) {
        getSupportFragmentManager().beginTransaction()
                .setTransition(android.support.v4.app.FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .replace(R.id.content_frame, f)
                .addToBackStack(null)
                .commit();
        showBackArrow();
    }

    /**
     * 回到主界面样式: drawer toggle in the toolbar, drawer can be swiped open.
     */
    public void backMain() {
        drawerToggle.setDrawerIndicatorEnabled(true);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    private void showBackArrow() {
        drawerToggle.setDrawerIndicatorEnabled(false);
        drawerToggle.setHomeAsUpIndicator(R.drawable.ic_back);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * Closes the drawer after a choice; titleResId (0 for none) becomes the toolbar title.
     */
    public void closeDrawer(@StringRes int titleResId) {
        if (titleResId != 0) {
            setActionBarTitle(getString(titleResId));
        }
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    public void setActionBarTitle(String title) {
        toolbar.setTitle(title);
    }

    public void showMenuScan() {
        scanMenuItem.setVisible(true);
    }

    public void hideMenuScan() {
        scanMenuItem.setVisible(false);
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The scanner posts its result before this screen comes back, so a pending flag here is
        // from a scan that ended some other way.
        scanRequested = false;
    }

    /**
     * Result of the toolbar scan (from page "29"): a product barcode opens the mall's scan result
     * page, an unreadable code is reported. Results of scans started elsewhere are left alone.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void processScanEvent(@NonNull EventBarMsg eventBarMsg) {
        if (!scanRequested) {
            return;
        }
        scanRequested = false;
        if (eventBarMsg.getCode() == 0) {
            toastMessage(getString(R.string.error_content_try_later));
        } else {
            startActivity(ScanResultActivity.newIntent(this, getString(R.string.scan),
                    HttpHelper.NewUrl.getScanResultUrl(eventBarMsg.getMsg()), "no"));
        }
    }
}
