/*
 * Shows a clause page in a URL-loading fragment, with a back button that closes the activity.
 * Callers build the launch intent with newIntent, which packs a title, a URL and a page id.
 * onCreate sets the layout and wires the back button. initFragment then reads only the URL extra
 * and adds an UrlLoadFragment to the container unless one is already there.
 */
package cn.com.torreren.land;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import cn.com.torreren.R;
import cn.com.torreren.base.BaseActivity;
import cn.com.torreren.url.UrlLoadFragment;

/**
 *
 * 注册时候的有象会服务条款
 */

public class RegisterYouXiangHuiClauseActivity extends BaseActivity {

    public static final String PAGE_ID = "page_id";
    public static final String ARGS_TITLE = "title";
    public static final String ARGS_URL = "url";

    private String mTitle;
    private String mUrl;
    private UrlLoadFragment mUrlLoadFragment;

    /**
     * Any of the three values may be null; of the extras, this class reads only ARGS_URL.
     */
    public static final Intent newIntent(Context packageContext, String title, String url,String pageId){
        Intent intent = new Intent(packageContext, RegisterYouXiangHuiClauseActivity.class);
        intent.putExtra(ARGS_TITLE,title);
        intent.putExtra(ARGS_URL,url);
        intent.putExtra(PAGE_ID, pageId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_youxianghui_clause);

        findViewById(R.id.ib_land_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        initFragment();
    }

    private void initFragment() {

        FragmentManager fm=getSupportFragmentManager();
        // After a configuration change the fragment manager restores the earlier fragment into
        // fl_webview, so checking first keeps a second copy from being added on top.
        mUrlLoadFragment= (UrlLoadFragment) fm.findFragmentById(R.id.fl_webview);
        if(mUrlLoadFragment==null){
            // mUrl is read only on the first creation; when a restored fragment is found, it stays
            // null.
            mUrl=getIntent().getStringExtra(ARGS_URL);
            mUrlLoadFragment=UrlLoadFragment.newInstance(mUrl);
            fm.beginTransaction().add(R.id.fl_webview,mUrlLoadFragment).commit();
        }

    }
}
