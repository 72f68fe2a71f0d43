/*
 * Wires MyAccountFragment's annotated view fields to views found by id in the inflated layout, and
 * connects the account detail text to accountDetailClick. Each lookup is required and fails with a
 * message naming the field when the id is missing or the view has the wrong type. unbind clears
 * every field and the click listener, and calling it a second time throws IllegalStateException.
 */
package cn.com.torreren.myaccount;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.torreren.R;
import cn.com.torreren.widget.GradationScrollView;
import cn.com.torreren.widget.StatusView;

import de.hdodenhof.circleimageview.CircleImageView;

public class MyAccountFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the bindings as already cleared.
   */
  private MyAccountFragment target;

  /**
   * Kept so that unbind can remove the click listener set here.
   */
  private View accountDetailView;

  @UiThread
  public MyAccountFragment_ViewBinding(final MyAccountFragment target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_common, "field 'toolbar'", Toolbar.class);
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_common_title, "field 'toolbarTitle'", TextView.class);
    target.dateText = Utils.findRequiredViewAsType(source, R.id.tillData, "field 'dateText'", TextView.class);
    target.roundImageView = Utils.findRequiredViewAsType(source, R.id.riv_avatar, "field 'roundImageView'", CircleImageView.class);
    target.cardText = Utils.findRequiredViewAsType(source, R.id.cardNText, "field 'cardText'", TextView.class);
    View view;
    // The view is looked up once and then cast, so the same view serves both the field and the
    // click handler. The error message names both if the lookup fails.
    view = Utils.findRequiredView(source, R.id.textview_acccount_detail, "field 'textViewAccountDetail' and method 'accountDetailClick'");
    target.textViewAccountDetail = Utils.castView(view, R.id.textview_acccount_detail, "field 'textViewAccountDetail'", TextView.class);
    accountDetailView = view;
    // The debouncing listener ignores further clicks until the main thread has handled the first,
    // so a quick double tap calls accountDetailClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.accountDetailClick();
      }
    });
    target.statusText = Utils.findRequiredViewAsType(source, R.id.statusText, "field 'statusText'", TextView.class);
    target.avaCreditText = Utils.findRequiredViewAsType(source, R.id.avaCredit_data, "field 'avaCreditText'", TextView.class);
    target.paymentText = Utils.findRequiredViewAsType(source, R.id.payment_text, "field 'paymentText'", TextView.class);
    target.creditLimitText = Utils.findRequiredViewAsType(source, R.id.creditLimit_text, "field 'creditLimitText'", TextView.class);
    target.payNotClearText = Utils.findRequiredViewAsType(source, R.id.payNotCleared, "field 'payNotClearText'", TextView.class);
    target.toBePaidText = Utils.findRequiredViewAsType(source, R.id.toBePaidText, "field 'toBePaidText'", TextView.class);
    target.textViewEndTime = Utils.findRequiredViewAsType(source, R.id.textview_endtime, "field 'textViewEndTime'", TextView.class);
    target.statusView = Utils.findRequiredViewAsType(source, R.id.status_view, "field 'statusView'", StatusView.class);
    target.gradationScrollView = Utils.findRequiredViewAsType(source, R.id.scrollview, "field 'gradationScrollView'", GradationScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyAccountFragment target = this.target;
    // A second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.toolbarTitle = null;
    target.dateText = null;
    target.roundImageView = null;
    target.cardText = null;
    target.textViewAccountDetail = null;
    target.statusText = null;
    target.avaCreditText = null;
    target.paymentText = null;
    target.creditLimitText = null;
    target.payNotClearText = null;
    target.toBePaidText = null;
    target.textViewEndTime = null;
    target.statusView = null;
    target.gradationScrollView = null;

    // Detaching the listener drops the reference to the fragment that the anonymous listener
    // holds.
    accountDetailView.setOnClickListener(null);
    accountDetailView = null;
  }
}
