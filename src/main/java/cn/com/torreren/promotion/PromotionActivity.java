/*
 * Shows a PromotionFragment inside a single container layout; callers start it with the intent
 * from newIntent, and onCreate reuses any fragment already in the container before creating a new
 * one.
 */
package cn.com.torreren.promotion;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import cn.com.torreren.R;
import cn.com.torreren.util.ActivityUtils;

public class PromotionActivity extends AppCompatActivity{

    public static Intent newIntent(Context context) {
        return new Intent(context, PromotionActivity.class);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragment_container);

        PromotionFragment promotionFragment =
                (PromotionFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // After recreation, such as rotation, the fragment manager restores the earlier fragment,
        // so adding only on null avoids stacking a duplicate.
        if(promotionFragment == null){
            promotionFragment = PromotionFragment.newInstance();
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), promotionFragment, R.id.fragment_container);
        }
    }
}
