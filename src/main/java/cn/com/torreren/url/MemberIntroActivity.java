package cn.com.torreren.url;

import android.content.Context;
import android.content.Intent;

/**
 * 会员介绍: the premium membership introduction page (extras "title", "url", "page_id"). A plain
 * information page, so no location permission is asked for.
 */
public class MemberIntroActivity extends UrlGprsLocLoadUserActivity {

    public static Intent newIntent(Context context, String title, String url, String pageId) {
        Intent intent = new Intent(context, MemberIntroActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("page_id", pageId);
        return intent;
    }

    @Override
    protected boolean needsLocation() {
        return false;
    }
}
