/*
 * Hosts PromotionDetailFragment in a single container and passes it the launch intent's extras as
 * arguments. The fragment is created only when the container is empty, so after the activity is
 * re-created the restored fragment keeps its original arguments.
 */
package cn.com.torreren.promotion;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.com.torreren.R;
import cn.com.torreren.base.BaseUserActivity;
import cn.com.torreren.bean.GeneralPromotion;
import cn.com.torreren.util.ActivityUtils;

public class PromotionDetailUserActivity extends BaseUserActivity {
    /**
     * Returns an intent with no extras, so callers must add "title", "page_id", "generalPromotion"
     * and "user_id". This activity never passes "promotion_detail", so the fragment's address-only
     * path cannot be reached from here.
     */
    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, PromotionDetailUserActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        String title = getIntent().getStringExtra("title");
        // The "page_id" extra is renamed to the "enter_page" argument that the fragment reads.
        String enter_page = getIntent().getStringExtra("page_id");
        GeneralPromotion generalPromotion = (GeneralPromotion) getIntent().getSerializableExtra("generalPromotion");
        String userId = getIntent().getStringExtra("user_id");
        PromotionDetailFragment fragment = (PromotionDetailFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment == null) {
            // The fragment reads "title", "enter_page" and "generalPromotion" from these
            // arguments. A missing promotion makes it finish this activity.
            Bundle bundle = new Bundle();
            bundle.putString("title",title);
            bundle.putString("enter_page", enter_page);
            bundle.putSerializable("generalPromotion", generalPromotion);
            bundle.putString("user_id", userId);
            fragment = PromotionDetailFragment.newInstance();
            fragment.setArguments(bundle);
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), fragment, R.id.fragment_container);
        }
    }
}
