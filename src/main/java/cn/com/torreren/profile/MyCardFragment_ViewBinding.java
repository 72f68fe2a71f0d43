/*
 * Connects a MyCardFragment to the views of its inflated layout, and later disconnects it. The
 * constructor finds each required view by id in source, casts it to the field's type and assigns
 * it to target. Five views also get a debouncing click listener that forwards to a method on
 * target: the avatar, the account row, the score row, the message icon and the coupon row. They
 * are kept in fields so that unbind can detach those listeners. unbind works once: it clears
 * target's view fields and the listeners, and a second call throws IllegalStateException.
 */
package cn.com.torreren.profile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.torreren.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class MyCardFragment_ViewBinding implements Unbinder {

  /**
   * Set to null by unbind; that null is how a repeated unbind call is detected.
   */
  private MyCardFragment target;

  /**
   * Kept only so unbind can remove this view's click listener; the next four fields serve the same
   * purpose.
   */
  private View avatarView;

  private View myAccountView;

  private View myCardScoreView;

  private View messageView;

  private View couponView;

  @UiThread
  public MyCardFragment_ViewBinding(final MyCardFragment target, View source) {
    this.target = target;

    View view;
    // The description string names both the field and the click method, so a missing
    // R.id.riv_avatar produces an error that points at both.
    view = Utils.findRequiredView(source, R.id.riv_avatar, "field 'avatarImageView' and method 'avatarClick'");
    target.avatarImageView = Utils.castView(view, R.id.riv_avatar, "field 'avatarImageView'", CircleImageView.class);
    avatarView = view;
    // The debouncing listener collapses rapid repeated taps into a single avatarClick call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.avatarClick();
      }
    });
    target.imageMember = Utils.findRequiredViewAsType(source, R.id.iv_my_card_member, "field 'imageMember'", ImageView.class);
    target.llProgress = Utils.findRequiredViewAsType(source, R.id.ll_my_card_progress, "field 'llProgress'", LinearLayout.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_my_card_member_name, "field 'tvName'", TextView.class);
    target.imageBarcode = Utils.findRequiredViewAsType(source, R.id.iv_my_card_barcode, "field 'imageBarcode'", ImageView.class);
    target.tvBarcode = Utils.findRequiredViewAsType(source, R.id.tv_my_card_barcode, "field 'tvBarcode'", TextView.class);
    target.tvEmporium = Utils.findRequiredViewAsType(source, R.id.tv_my_card_emporium_num, "field 'tvEmporium'", TextView.class);
    target.tvMemberNum = Utils.findRequiredViewAsType(source, R.id.tv_my_card_member_num, "field 'tvMemberNum'", TextView.class);
    target.tvMemberType = Utils.findRequiredViewAsType(source, R.id.tv_my_card_member_type, "field 'tvMemberType'", TextView.class);
    target.textViewScore = Utils.findRequiredViewAsType(source, R.id.tv_mycard_score, "field 'textViewScore'", TextView.class);
    target.textViewCoupons = Utils.findRequiredViewAsType(source, R.id.tv_mycard_coupons, "field 'textViewCoupons'", TextView.class);
    target.textViewMyCardName = Utils.findRequiredViewAsType(source, R.id.tv_mycard_name, "field 'textViewMyCardName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_my_account, "field 'layoutMyAccount' and method 'myAccountClick'");
    target.layoutMyAccount = Utils.castView(view, R.id.rl_my_account, "field 'layoutMyAccount'", RelativeLayout.class);
    myAccountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.myAccountClick();
      }
    });
    target.layoutMyOrders = Utils.findRequiredViewAsType(source, R.id.rl_my_orders, "field 'layoutMyOrders'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.ll_mycard_score, "field 'layoutMyCardScore' and method 'myScoreClick'");
    target.layoutMyCardScore = Utils.castView(view, R.id.ll_mycard_score, "field 'layoutMyCardScore'", LinearLayout.class);
    myCardScoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.myScoreClick();
      }
    });
    // Bound as a plain View, so no cast or type check is applied.
    target.viewUnReadMessage = Utils.findRequiredView(source, R.id.view_unread_message, "field 'viewUnReadMessage'");
    // The message icon and the coupon row have no field on target; the binding keeps them only for
    // their listeners.
    view = Utils.findRequiredView(source, R.id.imageview_message, "method 'imageviewMessageClick'");
    messageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.imageviewMessageClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_mycard_coupon, "method 'myCouponsClick'");
    couponView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.myCouponsClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MyCardFragment target = this.target;
    // Guards against a second unbind, which would otherwise null the listener fields below and
    // then fail on them.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so any later call to unbind hits the guard above.
    this.target = null;

    // Nulling these fields means target no longer holds references to the views of this layout.
    target.avatarImageView = null;
    target.imageMember = null;
    target.llProgress = null;
    target.tvName = null;
    target.imageBarcode = null;
    target.tvBarcode = null;
    target.tvEmporium = null;
    target.tvMemberNum = null;
    target.tvMemberType = null;
    target.textViewScore = null;
    target.textViewCoupons = null;
    target.textViewMyCardName = null;
    target.layoutMyAccount = null;
    target.layoutMyOrders = null;
    target.layoutMyCardScore = null;
    target.viewUnReadMessage = null;

    // Listeners are removed because each anonymous listener captures target, and the views would
    // otherwise keep it reachable.
    avatarView.setOnClickListener(null);
    avatarView = null;
    myAccountView.setOnClickListener(null);
    myAccountView = null;
    myCardScoreView.setOnClickListener(null);
    myCardScoreView = null;
    messageView.setOnClickListener(null);
    messageView = null;
    couponView.setOnClickListener(null);
    couponView = null;
  }
}
