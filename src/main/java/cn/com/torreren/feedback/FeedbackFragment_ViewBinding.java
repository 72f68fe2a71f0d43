/*
 * Connects FeedbackFragment to its layout: the constructor looks up each view by id, stores it in
 * the fragment's bound fields, and attaches click listeners that call imageViewClick,
 * selectFeedTypeClick or submitClick. Each clickable view is also kept in a private field so
 * unbind can detach its listener later. unbind reverses the binding and can run only once.
 */
package cn.com.torreren.feedback;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.torreren.R;

public class FeedbackFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; null marks the binding as already released.
   */
  private FeedbackFragment target;

  /**
   * Views that received a click listener, held only so unbind can remove it; two of them (the
   * arrow and the submit button) have no fragment field.
   */
  private View view2131755362;

  private View view2131755366;

  private View view2131755367;

  private View view2131755368;

  private View view2131755369;

  private View view2131755370;

  private View view2131755371;

  private View view2131755361;

  private View view2131755372;

  @UiThread
  public FeedbackFragment_ViewBinding(final FeedbackFragment target, View source) {
    this.target = target;

    View view;
    // A view missing from the layout makes the lookup fail at once, with the quoted text naming
    // the field or method in the error.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_common, "field 'toolbar'", Toolbar.class);
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_common_title, "field 'toolbarTitle'", TextView.class);
    // tv_feedtype serves both as the tvFeedType field and as a trigger for selectFeedTypeClick, so
    // it is looked up once and then cast.
    view = Utils.findRequiredView(source, R.id.tv_feedtype, "field 'tvFeedType' and method 'selectFeedTypeClick'");
    target.tvFeedType = Utils.castView(view, R.id.tv_feedtype, "field 'tvFeedType'", TextView.class);
    view2131755362 = view;
    // The debouncing listener collapses rapid repeat taps into one call, so a double tap does not
    // open the picker twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectFeedTypeClick();
      }
    });
    target.etFeedback = Utils.findRequiredViewAsType(source, R.id.et_feedback, "field 'etFeedback'", EditText.class);
    target.tvWordcount = Utils.findRequiredViewAsType(source, R.id.tv_wordcount, "field 'tvWordcount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_one, "field 'ivFirst' and method 'imageViewClick'");
    target.ivFirst = Utils.castView(view, R.id.iv_one, "field 'ivFirst'", ImageView.class);
    view2131755366 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All six image and delete views share imageViewClick, which tells them apart by the
        // clicked view's id passed as p0.
        target.imageViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_del_one, "field 'ivDelFirst' and method 'imageViewClick'");
    target.ivDelFirst = Utils.castView(view, R.id.iv_del_one, "field 'ivDelFirst'", ImageView.class);
    view2131755367 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.imageViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_two, "field 'ivTwo' and method 'imageViewClick'");
    target.ivTwo = Utils.castView(view, R.id.iv_two, "field 'ivTwo'", ImageView.class);
    view2131755368 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.imageViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_del_two, "field 'ivDelTwo' and method 'imageViewClick'");
    target.ivDelTwo = Utils.castView(view, R.id.iv_del_two, "field 'ivDelTwo'", ImageView.class);
    view2131755369 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.imageViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_three, "field 'ivThree' and method 'imageViewClick'");
    target.ivThree = Utils.castView(view, R.id.iv_three, "field 'ivThree'", ImageView.class);
    view2131755370 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.imageViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_del_three, "field 'ivDelThree' and method 'imageViewClick'");
    target.ivDelThree = Utils.castView(view, R.id.iv_del_three, "field 'ivDelThree'", ImageView.class);
    view2131755371 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.imageViewClick(p0);
      }
    });
    // The arrow beside the type label opens the same picker as the label itself.
    view = Utils.findRequiredView(source, R.id.iv_arrow_right, "method 'selectFeedTypeClick'");
    view2131755361 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectFeedTypeClick();
      }
    });
    // The submit button is bound only for its click, not to a field.
    view = Utils.findRequiredView(source, R.id.tv_submit, "method 'submitClick'");
    view2131755372 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submitClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FeedbackFragment target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's view fields stops it from holding the old view tree after it is
    // destroyed.
    target.toolbar = null;
    target.toolbarTitle = null;
    target.tvFeedType = null;
    target.etFeedback = null;
    target.tvWordcount = null;
    target.ivFirst = null;
    target.ivDelFirst = null;
    target.ivTwo = null;
    target.ivDelTwo = null;
    target.ivThree = null;
    target.ivDelThree = null;

    // Listeners are removed so the views no longer reference the fragment through their click
    // callbacks.
    view2131755362.setOnClickListener(null);
    view2131755362 = null;
    view2131755366.setOnClickListener(null);
    view2131755366 = null;
    view2131755367.setOnClickListener(null);
    view2131755367 = null;
    view2131755368.setOnClickListener(null);
    view2131755368 = null;
    view2131755369.setOnClickListener(null);
    view2131755369 = null;
    view2131755370.setOnClickListener(null);
    view2131755370 = null;
    view2131755371.setOnClickListener(null);
    view2131755371 = null;
    view2131755361.setOnClickListener(null);
    view2131755361 = null;
    view2131755372.setOnClickListener(null);
    view2131755372 = null;
  }
}
