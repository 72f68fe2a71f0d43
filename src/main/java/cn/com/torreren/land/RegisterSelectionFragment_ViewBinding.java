/*
 * Connects five views in the fragment's layout so that a click on any of them calls
 * registSelectClick on the fragment, passing the clicked view, and undoes that on unbind. The
 * constructor finds each view with Utils.findRequiredView, keeps it in a field and attaches a
 * DebouncingOnClickListener. unbind may run only once; afterwards the target and every view field
 * are null.
 */
package cn.com.torreren.land;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.torreren.R;

public class RegisterSelectionFragment_ViewBinding implements Unbinder {
  /**
   * Non-null while the bindings are live; unbind uses a null value to detect a second call.
   */
  private RegisterSelectionFragment target;

  /**
   * Each of the five view fields is kept only so that unbind can remove its listener later.
   */
  private View view2131755533;

  private View view2131755534;

  private View view2131755535;

  private View view2131755536;

  private View view2131755248;

  @UiThread
  public RegisterSelectionFragment_ViewBinding(final RegisterSelectionFragment target,
      View source) {
    this.target = target;

    View view;
    // The description string is used in the error that findRequiredView raises when the layout
    // lacks this view, so a missing view fails here and not on a later click.
    view = Utils.findRequiredView(source, R.id.layout_regist_new_member, "method 'registSelectClick'");
    view2131755533 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.registSelectClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_reg_new_member, "method 'registSelectClick'");
    view2131755534 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.registSelectClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_reg_old_member, "method 'registSelectClick'");
    view2131755535 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.registSelectClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_reg_old_member, "method 'registSelectClick'");
    view2131755536 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.registSelectClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ib_land_back, "method 'registSelectClick'");
    view2131755248 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.registSelectClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind throws rather than silently calling setOnClickListener on views that were
    // already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Clearing each listener drops the anonymous listener that holds the fragment, so the views no
    // longer reach the released target.
    view2131755533.setOnClickListener(null);
    view2131755533 = null;
    view2131755534.setOnClickListener(null);
    view2131755534 = null;
    view2131755535.setOnClickListener(null);
    view2131755535 = null;
    view2131755536.setOnClickListener(null);
    view2131755536 = null;
    view2131755248.setOnClickListener(null);
    view2131755248 = null;
  }
}
