package cn.com.torreren.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import cn.com.torreren.R;
import cn.com.torreren.util.LanguageUtil;

/**
 * 功能描述: Activity基类, 使用应用设置的语言.
 * The first layout set becomes the activity's content; when it holds the frame
 * R.id.base_frame_layout_content (activity_base_statusbar), later layouts are added into that frame.
 */
public class BaseActivity extends AppCompatActivity {
    // 内容显示的FrameLayout
    private FrameLayout frameLayout;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LanguageUtil.attachBaseContext(newBase));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LanguageUtil.setLanguage(getApplicationContext());
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        if (frameLayout == null) {
            super.setContentView(layoutResID);
            frameLayout = (FrameLayout) findViewById(R.id.base_frame_layout_content);
        } else {
            frameLayout.addView(LayoutInflater.from(this).inflate(layoutResID, null));
        }
    }
}
