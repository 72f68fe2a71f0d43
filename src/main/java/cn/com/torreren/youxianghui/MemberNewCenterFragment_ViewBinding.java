/*
 * Binds the member-center fragment's layout to its fields and click handlers, then undoes the
 * binding later. The constructor looks up each required view under the given source view and
 * stores typed references in the fragment's fields. It also attaches debouncing click listeners
 * that call the fragment's handler methods, and keeps each clickable view in a private field of
 * this object. unbind() must run after the constructor, exactly once. It nulls the fragment's view
 * fields and detaches every stored listener.
 */
package cn.com.torreren.youxianghui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.torreren.R;
import cn.com.torreren.widget.ProgressBarWebView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import de.hdodenhof.circleimageview.CircleImageView;

public class MemberNewCenterFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind(); a null value marks the binding as already
   * released.
   */
  private MemberNewCenterFragment target;

  /**
   * Views that got a listener are kept here so unbind() can detach the listener even for views
   * that have no field in the fragment.
   */
  private View xianshiduihuanView;
  private View normalExchangeView;
  private View dujiahuangouView;
  private View premiumIntroView;
  private View memberInfoView;
  private View scoreView;
  private View couponsView;

  @UiThread
  public MemberNewCenterFragment_ViewBinding(final MemberNewCenterFragment target, View source) {
    this.target = target;

    // A missing view or wrong type makes Butter Knife throw at bind time, and the quoted text
    // names the field in that error.
    target.recyclerViewActivity = Utils.findRequiredViewAsType(source, R.id.recyclerview_activity, "field 'recyclerViewActivity'", RecyclerView.class);
    View view;
    // One lookup serves both the field and the click handler, so the same View object is cast,
    // stored and given a listener.
    view = Utils.findRequiredView(source, R.id.iv_xianshiduihuan, "field 'imageViewXianshiduihuan' and method 'xianshiduihuanClick'");
    target.imageViewXianshiduihuan = Utils.castView(view, R.id.iv_xianshiduihuan, "field 'imageViewXianshiduihuan'", ImageView.class);
    xianshiduihuanView = view;
    // The debouncing listener drops a repeat click that arrives before the first one is finished,
    // so a fast double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.xianshiduihuanClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_normal_exchange, "field 'imageViewNormalExchange' and method 'normalExchangeClick'");
    target.imageViewNormalExchange = Utils.castView(view, R.id.iv_normal_exchange, "field 'imageViewNormalExchange'", ImageView.class);
    normalExchangeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.normalExchangeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_dujiahuangou, "field 'imageViewDujiahuangou' and method 'dujiahuangouClick'");
    target.imageViewDujiahuangou = Utils.castView(view, R.id.iv_dujiahuangou, "field 'imageViewDujiahuangou'", ImageView.class);
    dujiahuangouView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dujiahuangouClick();
      }
    });
    // These six views are only stored in fields and get no click handling here.
    target.progressBarWebView = Utils.findRequiredViewAsType(source, R.id.wv_join_lp, "field 'progressBarWebView'", ProgressBarWebView.class);
    target.rlMemberInfo = Utils.findRequiredViewAsType(source, R.id.rl_memberinfo, "field 'rlMemberInfo'", RelativeLayout.class);
    target.tvNickName = Utils.findRequiredViewAsType(source, R.id.textview_nickname, "field 'tvNickName'", TextView.class);
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.riv_avatar, "field 'ivAvatar'", CircleImageView.class);
    target.smartRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'smartRefreshLayout'", SmartRefreshLayout.class);
    target.textViewScore = Utils.findRequiredViewAsType(source, R.id.textview_score, "field 'textViewScore'", TextView.class);
    target.textViewCoupons = Utils.findRequiredViewAsType(source, R.id.textview_coupons, "field 'textViewCoupons'", TextView.class);
    // This view is bound only for its click, so the fragment has no field for it and only the
    // private field below refers to it.
    view = Utils.findRequiredView(source, R.id.imageview_premium_intro, "method 'premiumIntroClick'");
    premiumIntroView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.premiumIntroClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_member_info, "method 'memberInfoClick'");
    memberInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.memberInfoClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_score, "method 'layoutScoreClick'");
    scoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.layoutScoreClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_coupons, "method 'layoutCouponsClick'");
    couponsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.layoutCouponsClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MemberNewCenterFragment target = this.target;
    // A second call fails fast here instead of touching views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so any later call hits the check above.
    this.target = null;

    target.recyclerViewActivity = null;
    target.imageViewXianshiduihuan = null;
    target.imageViewNormalExchange = null;
    target.imageViewDujiahuangou = null;
    target.progressBarWebView = null;
    target.rlMemberInfo = null;
    target.tvNickName = null;
    target.ivAvatar = null;
    target.smartRefreshLayout = null;
    target.textViewScore = null;
    target.textViewCoupons = null;

    // Each listener holds the fragment, so detaching it lets the fragment be freed while the view
    // may still exist.
    xianshiduihuanView.setOnClickListener(null);
    xianshiduihuanView = null;
    normalExchangeView.setOnClickListener(null);
    normalExchangeView = null;
    dujiahuangouView.setOnClickListener(null);
    dujiahuangouView = null;
    premiumIntroView.setOnClickListener(null);
    premiumIntroView = null;
    memberInfoView.setOnClickListener(null);
    memberInfoView = null;
    scoreView.setOnClickListener(null);
    scoreView = null;
    couponsView.setOnClickListener(null);
    couponsView = null;
  }
}
