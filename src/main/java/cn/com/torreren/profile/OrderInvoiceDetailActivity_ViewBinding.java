/*
 * Wires the invoice detail activity's views to its fields and routes taps on the back, download
 * and share images to the activity's baclClick, downloadClick and shareClick methods. The
 * one-argument constructor searches the window's decor view, and the two-argument constructor does
 * the lookups. That constructor also keeps each clickable view so that unbind can later detach its
 * listener and drop every reference. unbind may run only once, because a second call finds the
 * target already cleared and throws.
 */
package cn.com.torreren.profile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.torreren.R;
import cn.com.torreren.widget.ProgressBarWebView;

import com.github.barteksc.pdfviewer.PDFView;

public class OrderInvoiceDetailActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null in unbind, which also marks the bindings as cleared.
   */
  private OrderInvoiceDetailActivity target;

  /**
   * Back image, kept only so unbind can remove its click listener.
   */
  private View view2131755773;

  private View view2131755898;

  private View view2131755899;

  @UiThread
  public OrderInvoiceDetailActivity_ViewBinding(OrderInvoiceDetailActivity target) {
    // The whole window's decor view is the search root, so the activity's layout must already be
    // set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OrderInvoiceDetailActivity_ViewBinding(final OrderInvoiceDetailActivity target,
      View source) {
    this.target = target;

    View view;
    // The required lookups fail at once if a view with this id is missing or has another type,
    // rather than leaving a null field.
    target.progressBarWebView = Utils.findRequiredViewAsType(source, R.id.progressbarwebview, "field 'progressBarWebView'", ProgressBarWebView.class);
    view = Utils.findRequiredView(source, R.id.imageview_back, "field 'imageViewBack' and method 'baclClick'");
    target.imageViewBack = Utils.castView(view, R.id.imageview_back, "field 'imageViewBack'", ImageView.class);
    view2131755773 = view;
    // The debouncing listener drops rapid repeat taps, so a quick double tap does not run the
    // handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.baclClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.imageview_download, "field 'imageViewDownload' and method 'downloadClick'");
    target.imageViewDownload = Utils.castView(view, R.id.imageview_download, "field 'imageViewDownload'", ImageView.class);
    view2131755898 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.downloadClick();
      }
    });
    target.textViewTitle = Utils.findRequiredViewAsType(source, R.id.textview_title, "field 'textViewTitle'", TextView.class);
    target.pdfView = Utils.findRequiredViewAsType(source, R.id.pdfview, "field 'pdfView'", PDFView.class);
    // The share image has no field on the activity, only a click method, so only the view itself
    // is kept for unbinding.
    view = Utils.findRequiredView(source, R.id.imageview_share, "method 'shareClick'");
    view2131755899 = view;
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
    OrderInvoiceDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBarWebView = null;
    target.imageViewBack = null;
    target.imageViewDownload = null;
    target.textViewTitle = null;
    target.pdfView = null;

    // Removing the listeners stops the views from holding the anonymous listeners, which reference
    // the activity.
    view2131755773.setOnClickListener(null);
    view2131755773 = null;
    view2131755898.setOnClickListener(null);
    view2131755898 = null;
    view2131755899.setOnClickListener(null);
    view2131755899 = null;
  }
}
