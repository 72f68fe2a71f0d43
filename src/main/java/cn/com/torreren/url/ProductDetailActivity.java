package cn.com.torreren.url;

import android.content.Context;
import android.content.Intent;

/**
 * 商品详情: a mall product page from the home page's product list. Same screen as
 * UrlGprsLocLoadUserActivity (extras "title", "url", "page_id"; RESULT_OK on leaving for non-"LP"
 * members, who open it for result 2001).
 */
public class ProductDetailActivity extends UrlGprsLocLoadUserActivity {

    public static Intent newIntent(Context context, String title, String url, String pageId) {
        Intent intent = new Intent(context, ProductDetailActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("page_id", pageId);
        return intent;
    }
}
