/*
 * Connects OrderDetailActivity to its layout. It looks up each needed view by id, either in the
 * window's decor view or in a given root, and stores it in the activity's field. It also attaches
 * debounced click listeners that call issueInvoiceClick and incoiceClick. unbind undoes all of
 * this, and a second call throws.
 */
package cn.com.torreren.profile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.torreren.R;

public class OrderDetailActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null in unbind, which is how a repeated unbind is detected.
   */
  private OrderDetailActivity target;

  /**
   * Kept so that unbind can remove the click listener; the same applies to viewBillofsale.
   */
  private View viewIssueInvoice;

  private View viewBillofsale;

  @UiThread
  public OrderDetailActivity_ViewBinding(OrderDetailActivity target) {
    // Uses the decor view, so the content view has to be set before binding, as
    // OrderDetailActivity.onCreate does.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OrderDetailActivity_ViewBinding(final OrderDetailActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with an exception naming the field when the id is missing or the view has
    // another type.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_common, "field 'toolbar'", Toolbar.class);
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_common_title, "field 'toolbarTitle'", TextView.class);
    target.tvInvoiceCode = Utils.findRequiredViewAsType(source, R.id.tv_invoice_code, "field 'tvInvoiceCode'", TextView.class);
    target.tvStoreName = Utils.findRequiredViewAsType(source, R.id.tv_storename, "field 'tvStoreName'", TextView.class);
    target.tvOrderTime = Utils.findRequiredViewAsType(source, R.id.tv_ordertime, "field 'tvOrderTime'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview_product, "field 'recyclerView'", RecyclerView.class);
    target.tvProductCount = Utils.findRequiredViewAsType(source, R.id.tv_product_count, "field 'tvProductCount'", TextView.class);
    target.tvProductTotal = Utils.findRequiredViewAsType(source, R.id.tv_product_total, "field 'tvProductTotal'", TextView.class);
    target.tvProductDiscount = Utils.findRequiredViewAsType(source, R.id.tv_product_discount, "field 'tvProductDiscount'", TextView.class);
    target.tvProductActual = Utils.findRequiredViewAsType(source, R.id.tv_product_actual, "field 'tvProductActual'", TextView.class);
    target.tvPayWay = Utils.findRequiredViewAsType(source, R.id.tv_payway, "field 'tvPayWay'", TextView.class);
    target.tvOrderNo = Utils.findRequiredViewAsType(source, R.id.tv_orderno, "field 'tvOrderNo'", TextView.class);
    // One view serves both as the tvIssueInvoice field and as the click target for
    // issueInvoiceClick.
    view = Utils.findRequiredView(source, R.id.tv_issueinvoice, "field 'tvIssueInvoice' and method 'issueInvoiceClick'");
    target.tvIssueInvoice = Utils.castView(view, R.id.tv_issueinvoice, "field 'tvIssueInvoice'", TextView.class);
    viewIssueInvoice = view;
    // The debouncing listener drops a second click that arrives before the first one has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.issueInvoiceClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_billofsale, "field 'tvBillofsale' and method 'incoiceClick'");
    target.tvBillofsale = Utils.castView(view, R.id.tv_billofsale, "field 'tvBillofsale'", TextView.class);
    viewBillofsale = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.incoiceClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    OrderDetailActivity target = this.target;
    // A second unbind fails here instead of detaching the listeners twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.toolbarTitle = null;
    target.tvInvoiceCode = null;
    target.tvStoreName = null;
    target.tvOrderTime = null;
    target.recyclerView = null;
    target.tvProductCount = null;
    target.tvProductTotal = null;
    target.tvProductDiscount = null;
    target.tvProductActual = null;
    target.tvPayWay = null;
    target.tvOrderNo = null;
    target.tvIssueInvoice = null;
    target.tvBillofsale = null;

    // Removing the listeners stops the views from still calling back into the released activity.
    viewIssueInvoice.setOnClickListener(null);
    viewIssueInvoice = null;
    viewBillofsale.setOnClickListener(null);
    viewBillofsale = null;
  }
}
