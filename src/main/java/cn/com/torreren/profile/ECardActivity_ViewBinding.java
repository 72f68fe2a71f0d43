/*
 * Connects ECardActivity's annotated view fields and click methods to views looked up by id, and
 * disconnects them again on unbind. The constructor finds every required view and casts it, and
 * for the four clickable views it installs a listener that calls the activity's method. Those four
 * views are kept in fields so unbind can remove their listeners. unbind may run only once.
 */
package cn.com.torreren.profile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.torreren.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ECardActivity_ViewBinding implements Unbinder {

    /**
     * Cleared in unbind. A null value marks the binding as already released.
     */
    private ECardActivity target;

    /**
     * The four views that have click handlers are stored so unbind can remove their listeners.
     */
    private View view2131755335;
    private View view2131755346;
    private View view2131755351;
    private View view2131755354;

    @UiThread
    public ECardActivity_ViewBinding(ECardActivity target) {
        // Looks views up from the activity window's decor view, so the activity's setContentView
        // must have run first.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ECardActivity_ViewBinding(final ECardActivity target, View source) {
        this.target = target;

        View view;
        // Each required lookup throws when the id is missing or the type does not match, and the
        // message names the field, so a layout mismatch fails at bind time.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_common, "field 'toolbar'", Toolbar.class);
        target.toolbatTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_common_title, "field 'toolbatTitle'", TextView.class);
        target.avatarImageView = Utils.findRequiredViewAsType(source, R.id.riv_avatar, "field 'avatarImageView'", CircleImageView.class);
        // A view with both a field and a click method is looked up once, cast for the field,
        // stored for unbind and given its listener.
        view = Utils.findRequiredView(source, R.id.tv_points, "field 'tvPoints' and method 'pointClick'");
        target.tvPoints = Utils.castView(view, R.id.tv_points, "field 'tvPoints'", TextView.class);
        view2131755335 = view;
        // DebouncingOnClickListener drops rapid repeat clicks before forwarding to pointClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view) {
                target.pointClick();
            }
        });
        target.tvUserName = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'tvUserName'", TextView.class);
        target.tvHolderName = Utils.findRequiredViewAsType(source, R.id.tv_holder_name, "field 'tvHolderName'", TextView.class);
        target.tvCardBarCode = Utils.findRequiredViewAsType(source, R.id.tv_my_card_barcode, "field 'tvCardBarCode'", TextView.class);
        target.tvEmporiumNum = Utils.findRequiredViewAsType(source, R.id.tv_my_card_emporium_num, "field 'tvEmporiumNum'", TextView.class);
        target.tvMemberNum = Utils.findRequiredViewAsType(source, R.id.tv_my_card_member_num, "field 'tvMemberNum'", TextView.class);
        target.tvMemberType = Utils.findRequiredViewAsType(source, R.id.tv_my_card_member_type, "field 'tvMemberType'", TextView.class);
        target.ivCardMember = Utils.findRequiredViewAsType(source, R.id.iv_my_card_member, "field 'ivCardMember'", ImageView.class);
        target.ivCardBarCode = Utils.findRequiredViewAsType(source, R.id.iv_my_card_barcode, "field 'ivCardBarCode'", ImageView.class);
        target.tvCouponsCount = Utils.findRequiredViewAsType(source, R.id.tv_coupons_count, "field 'tvCouponsCount'", TextView.class);
        view = Utils.findRequiredView(source, R.id.rl_my_coupons, "field 'rlMyCoupons' and method 'myCouponsClick'");
        target.rlMyCoupons = Utils.castView(view, R.id.rl_my_coupons, "field 'rlMyCoupons'", RelativeLayout.class);
        view2131755346 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view) {
                target.myCouponsClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_my_balance, "field 'rlMyBalance' and method 'myBalanceClick'");
        target.rlMyBalance = Utils.castView(view, R.id.rl_my_balance, "field 'rlMyBalance'", RelativeLayout.class);
        view2131755351 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view) {
                target.myBalanceClick();
            }
        });
        // iv_ali_pay has a click method but no field, so only its stored reference and listener
        // are set.
        view = Utils.findRequiredView(source, R.id.iv_ali_pay, "method 'aliPayClick'");
        view2131755354 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view) {
                target.aliPayClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ECardActivity target = this.target;
        // A second unbind throws, because the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields lets the activity release its views. Any code that touches them after
        // unbind sees null.
        target.toolbar = null;
        target.toolbatTitle = null;
        target.avatarImageView = null;
        target.tvPoints = null;
        target.tvUserName = null;
        target.tvHolderName = null;
        target.tvCardBarCode = null;
        target.tvEmporiumNum = null;
        target.tvMemberNum = null;
        target.tvMemberType = null;
        target.ivCardMember = null;
        target.ivCardBarCode = null;
        target.tvCouponsCount = null;
        target.rlMyCoupons = null;
        target.rlMyBalance = null;

        // Removing the listeners stops these views from holding references back to the activity.
        view2131755335.setOnClickListener(null);
        view2131755335 = null;
        view2131755346.setOnClickListener(null);
        view2131755346 = null;
        view2131755351.setOnClickListener(null);
        view2131755351 = null;
        view2131755354.setOnClickListener(null);
        view2131755354 = null;
    }
}
