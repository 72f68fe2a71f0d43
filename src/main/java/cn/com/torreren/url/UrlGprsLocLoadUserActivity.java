package cn.com.torreren.url;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.torreren.R;
import cn.com.torreren.base.BaseUserActivity;
import cn.com.torreren.util.StringUtils;

/**
 * 商城/会员网页 with location: shows "url" in a UrlLoadFragment under a toolbar titled "title";
 * "page_id" is the statistics page. The pages may ask for the user's position, so the location
 * permission is requested on the way in. Leaving returns RESULT_OK except for "LP" members, so a
 * caller that started the page for result (2001) refreshes the member's openId.
 */
public class UrlGprsLocLoadUserActivity extends BaseUserActivity {

    @BindView(R.id.toolbar_url_web)
    Toolbar toolbar;
    @BindView(R.id.tv_url_web_title)
    TextView textViewTitle;

    private UrlLoadFragment urlLoadFragment;

    public static Intent newIntent(Context context, String title, String url, String pageId) {
        Intent intent = new Intent(context, UrlGprsLocLoadUserActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("page_id", pageId);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_url_web);
        ButterKnife.bind(this);
        pageId = getIntent().getStringExtra("page_id");
        if (StringUtils.isEmpty(pageId)) {
            pageId = "no";
        }
        textViewTitle.setText(getIntent().getStringExtra("title"));
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leave();
            }
        });
        if (needsLocation()) {
            requestLocationPermission();
        }
        FragmentManager fm = getSupportFragmentManager();
        urlLoadFragment = (UrlLoadFragment) fm.findFragmentById(R.id.fl_url_web_container);
        if (urlLoadFragment == null) {
            urlLoadFragment = UrlLoadFragment.newInstance(getIntent().getStringExtra("url"));
            fm.beginTransaction().add(R.id.fl_url_web_container, urlLoadFragment).commit();
        }
    }

    /**
     * Whether the page may ask for the user's position; the location permission is requested
     * only then.
     */
    protected boolean needsLocation() {
        return true;
    }

    private void requestLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first.
        if (urlLoadFragment != null && urlLoadFragment.goBack()) {
            return;
        }
        leave();
    }

    private void leave() {
        String memberType = getSharedPreferences("Metro", 0).getString("memberType", "");
        if (!"LP".equals(memberType)) {
            setResult(RESULT_OK);
        }
        finish();
    }
}
