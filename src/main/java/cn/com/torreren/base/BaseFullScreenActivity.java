/*
 * Base activity for full-screen screens. It applies the saved language, wraps every subclass
 * layout inside a shared frame that also holds a status-bar placeholder view, and makes the status
 * bar translucent. The placeholder is collapsed to zero height so content draws under the status
 * bar, and it is tinted through setImmersiveStatusBar. Subclasses call setContentView as usual,
 * but the override inflates into the frame, so it only works after this onCreate has run.
 */
package cn.com.torreren.base;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import cn.com.torreren.R;
import cn.com.torreren.util.LanguageUtil;
import cn.com.torreren.util.OsUtil;
import cn.com.torreren.util.StatusBarUtil;

/**
 * 功能描述: 所有需要全屏显示的Activity基类
 */
public class BaseFullScreenActivity extends AppCompatActivity {
    // 状态栏替换颜色
    private int colorStatusBar = 0xFF1B3C7B;
    // 内容显示的FrameLayout
    private FrameLayout frameLayout;
    // 浸透状态栏颜色替换View
    private View viewStatusBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LanguageUtil.setLanguage(getApplicationContext());
        // The wrapper layout is set through super, bypassing the override below, because that
        // override needs frameLayout to exist first.
        super.setContentView(R.layout.activity_base_statusbar);
        frameLayout = (FrameLayout) findViewById(R.id.base_frame_layout_content);
        viewStatusBar = findViewById(R.id.base_view_status_bar);

        // 全屏显示：状态栏占位高度置为0
        ViewGroup.LayoutParams params = viewStatusBar.getLayoutParams();
        // A zero height lets subclass content start at the very top edge, under the translucent
        // status bar.
        params.height = 0;
        viewStatusBar.setLayoutParams(params);

        // 默认友好的沉浸起来， 状态栏设备为深色状态栏
        setImmersiveStatusBar(false, colorStatusBar);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped by LanguageUtil before anything else, so resources resolve
        // in the chosen language from the start.
        super.attachBaseContext(LanguageUtil.attachBaseContext(newBase));
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // With a null parent, the layout_* attributes of the inflated root are ignored, and the
        // view is added with the frame's default layout parameters.
        View contentView = LayoutInflater.from(this).inflate(layoutResID, null);
        frameLayout.addView(contentView);
    }

    /**
     * 浸透状态栏--全局替换方法
     *
     * @param isFontIconDark     状态栏字体颜色 (true:深色 false：浅色)
     * @param statusBarPlaceColor 要求用户自定义
     */
    protected void setImmersiveStatusBar(boolean isFontIconDark, int statusBarPlaceColor) {
        // Font and icon colour are changed only on Android M or later, or when OsUtil reports MIUI
        // or Flyme.
        StatusBarUtil.setTranslucentStatus(this);
        // 或同时is MIUUI V6 以上 或 Flyme 设置状态栏字体图标颜色
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M
                || OsUtil.isMIUI()
                || OsUtil.isFlyme()) {
            // 全局状态栏字体颜色设置
            StatusBarUtil.setStatusBarFontIconDark(this, isFontIconDark);
        }

        // 替换颜色 最终解决方案
        if(statusBarPlaceColor == -1
                && Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            // -1 is replaced with the default blue only on API levels above KitKat and below M. On
            // other versions, -1 is used as given, which is opaque white.
            statusBarPlaceColor  = colorStatusBar;
        }
        setStatusBarColor(statusBarPlaceColor);

    }

    // 给子类提供统一的状态栏颜色接口
    private void setStatusBarColor(int statusColor) {
        // Guards against a call made before onCreate has found the placeholder view.
        if (viewStatusBar != null) {
            viewStatusBar.setBackgroundColor(statusColor);
        }
    }

    /**
     * 显示请求消息
     */
    protected void toastMessage(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
