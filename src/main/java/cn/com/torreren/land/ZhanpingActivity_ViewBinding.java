/*
 * Wires a ZhanpingActivity to its layout: the constructors find the pager, the tips container and
 * the jump text view, store them in the activity's fields, and attach a debounced click listener
 * that calls the activity's textViewJump method. unbind undoes this once by clearing the fields
 * and the listener, and a second call throws.
 */
package cn.com.torreren.land;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.torreren.R;

public class ZhanpingActivity_ViewBinding implements Unbinder {
  private ZhanpingActivity target;

  private View view2131755253;

  @UiThread
  public ZhanpingActivity_ViewBinding(ZhanpingActivity target) {
    // When only the activity is given, its window's decor view is the root searched for every
    // view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ZhanpingActivity_ViewBinding(final ZhanpingActivity target, View source) {
    this.target = target;

    View view;
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager_splash, "field 'viewPager'", ViewPager.class);
    target.layoutTips = Utils.findRequiredViewAsType(source, R.id.layout_tips, "field 'layoutTips'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.textview_jump, "field 'textViewJump' and method 'textViewJump'");
    target.textViewJump = Utils.castView(view, R.id.textview_jump, "field 'textViewJump'", TextView.class);
    // The clicked view is kept here so unbind can still remove its listener after the activity
    // fields are cleared.
    view2131755253 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.textViewJump();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Reading and clearing target first makes a repeated unbind fail fast instead of touching
    // already cleared state.
    ZhanpingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.layoutTips = null;
    target.textViewJump = null;

    view2131755253.setOnClickListener(null);
    view2131755253 = null;
  }
}
