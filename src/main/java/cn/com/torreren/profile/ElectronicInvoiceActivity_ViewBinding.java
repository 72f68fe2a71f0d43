/*
 * Connects ElectronicInvoiceActivity to its layout. The constructor finds the tab layout and two
 * clickable views in a source view and stores the tab layout in the activity's field. Clicks on
 * iv_back and tv_invoice_des go to backClick and invoiceDesClick through debouncing listeners.
 * unbind undoes this once: it clears the field and detaches both listeners.
 */
package cn.com.torreren.profile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.torreren.R;

import com.flyco.tablayout.SegmentTabLayout;

public class ElectronicInvoiceActivity_ViewBinding implements Unbinder {
  private ElectronicInvoiceActivity target;

  private View backView;
  private View invoiceDesView;

  @UiThread
  public ElectronicInvoiceActivity_ViewBinding(ElectronicInvoiceActivity target) {
    // With no explicit source view, the lookups search under the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ElectronicInvoiceActivity_ViewBinding(final ElectronicInvoiceActivity target, View source) {
    this.target = target;

    View view;
    target.segmentTabLayout = Utils.findRequiredViewAsType(source, R.id.segmenttablayout, "field 'segmentTabLayout'", SegmentTabLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'backClick'");
    // The view is kept so that unbind can remove its click listener later.
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_invoice_des, "method 'invoiceDesClick'");
    invoiceDesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.invoiceDesClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ElectronicInvoiceActivity target = this.target;
    // A second unbind call fails here, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.segmentTabLayout = null;

    backView.setOnClickListener(null);
    backView = null;
    invoiceDesView.setOnClickListener(null);
    invoiceDesView = null;
  }
}
