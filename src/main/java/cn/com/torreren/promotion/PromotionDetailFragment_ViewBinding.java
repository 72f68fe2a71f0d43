/*
 * Connects the fragment's two view fields to views in the inflated layout and routes four clicks
 * to it: three controls call backClick and the share icon calls shareClick. The constructor fails
 * with an exception naming the field or method if any required view is missing. unbind undoes all
 * of this once; the four listener views are kept in fields only so it can detach them.
 */
package cn.com.torreren.promotion;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.torreren.R;
import cn.com.torreren.widget.ProgressBarWebView;

public class PromotionDetailFragment_ViewBinding implements Unbinder {
  private PromotionDetailFragment target;

  private View viewBack;

  private View viewTextBack;

  private View viewHome;

  private View viewShare;

  @UiThread
  public PromotionDetailFragment_ViewBinding(final PromotionDetailFragment target, View source) {
    this.target = target;

    View view;
    target.webviewPromotion = Utils.findRequiredViewAsType(source, R.id.wv_promotion_detail, "field 'webviewPromotion'", ProgressBarWebView.class);
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_common_title, "field 'toolbarTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.imageview_back, "method 'backClick'");
    viewBack = view;
    // DebouncingOnClickListener drops a click that arrives too soon after the previous one, so a
    // quick double tap does not run backClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.textview_back, "method 'backClick'");
    viewTextBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.imageview_home, "method 'backClick'");
    viewHome = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.imageview_share, "method 'shareClick'");
    viewShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shareClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PromotionDetailFragment target = this.target;
    // A second unbind throws rather than repeating the clears.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webviewPromotion = null;
    target.toolbarTitle = null;

    // Setting listeners to null means the views no longer hold the anonymous listeners that
    // reference the fragment.
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewTextBack.setOnClickListener(null);
    viewTextBack = null;
    viewHome.setOnClickListener(null);
    viewHome = null;
    viewShare.setOnClickListener(null);
    viewShare = null;
  }
}
