/*
 * Binds offline order rows with order number, localized store name, time, item count, total,
 * discount and amount paid. Each row also has an invoice button whose label, icon and color follow
 * the order's invoice flags. Taps on detail and on the invoice button go to the ViewClickListener
 * from setViewClickListener, which is read at tap time and may be null.
 */
package cn.com.torreren.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.com.torreren.R;
import cn.com.torreren.util.LanguageUtil;
import cn.com.torreren.util.StringUtils;

import java.util.Collection;
import java.util.List;

public class OffLineOrderAdapter extends BaseRecyclerAdapter<OrderItem> {
	private ViewClickListener viewClickListener;

	public void setViewClickListener(ViewClickListener viewClickListener) {
		this.viewClickListener = viewClickListener;
	}

	@Override
	public void setViewOnClickListner(int viewId, int position, View.OnClickListener listener) {
		super.setViewOnClickListner(viewId, position, listener);
	}

	public OffLineOrderAdapter(RecyclerView recyclerView, Collection<OrderItem> datas, int itemLayoutId) {
		super(recyclerView, datas, itemLayoutId);
	}

	@Override
	public void convert(BaseRecyclerHolder holder, final OrderItem item, int position, boolean isScrolling) {
		holder.setText(R.id.tv_internalcode, item.getOrderInfoNo());
		// In English, getStoreNameEn is used when non-empty, then getStoreName, then blank; other
		// languages use getStoreName or blank.
		if (LanguageUtil.currentLanguage.equals("en")) {
			if (StringUtils.isEmpty(item.getStoreNameEn())) {
				if (StringUtils.isEmpty(item.getStoreName())) {
					holder.setText(R.id.tv_storename, "");
				} else {
					holder.setText(R.id.tv_storename, item.getStoreName());
				}
			} else {
				holder.setText(R.id.tv_storename, item.getStoreNameEn());
			}
		} else {
			if (StringUtils.isEmpty(item.getStoreName())) {
				holder.setText(R.id.tv_storename, "");
			} else {
				holder.setText(R.id.tv_storename, item.getStoreName());
			}
		}

		holder.setText(R.id.tv_ordertime, item.getInvoiceTime());
		// product_count is a format string filled with getInvoiceTotal().
		String productCount = String.format(context.getString(R.string.product_count), item.getInvoiceTotal());
		holder.setText(R.id.tv_product_count, productCount);
		// Only the total goes through StringUtils.roundTwo; discount and expense are shown exactly
		// as the item gives them.
		holder.setText(R.id.tv_product_total, StringUtils.roundTwo(item.getTotalPrice()));
		holder.setText(R.id.tv_product_discount, item.getDiscount());
		holder.setText(R.id.tv_product_actual, item.getExpense());
		// Shows "issue invoice" with the icon hidden only when both hasInvoice and hasPaper are
		// false; otherwise it shows "view the invoice" with the icon.
		if (!item.isHasInvoice() && !item.isHasPaper()) {
			holder.setText(R.id.tv_invoice, context.getString(R.string.issue_invoice));
			holder.setViewVisibility(R.id.iv_invoice, View.GONE);
		} else {
			holder.setText(R.id.tv_invoice, context.getString(R.string.view_the_invoice));
			holder.setViewVisibility(R.id.iv_invoice, View.VISIBLE);
		}
		// Grey only when canIssue and hasInvoice are both false. For example, canIssue=false,
		// hasInvoice=false, hasPaper=true reads "view the invoice" in grey, because hasPaper is
		// not checked here.
		if (!item.isCanIssue() && !item.isHasInvoice()) {
			holder.setTextColor(R.id.tv_invoice, context.getResources().getColor(R.color.text_disabled_grey));
		} else {
			holder.setTextColor(R.id.tv_invoice, context.getResources().getColor(R.color.text_black));
		}
		holder.getView(R.id.tv_detail).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (viewClickListener != null) {
					viewClickListener.seeDetailClick(item);
				}
			}
		});
		// The tap is forwarded even when the label is grey, so the listener must decide what a
		// disabled order does.
		holder.getView(R.id.tv_invoice).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (viewClickListener != null) {
					viewClickListener.eInvoiceClick(item);
				}
			}
		});
	}

	@Override
	public void refreshItem(BaseRecyclerHolder holder, OrderItem item, int position, List<Object> payloads, boolean isScrolling) {

	}

	/**
	 * Receives the order whose detail or invoice button was tapped.
	 */
	public interface ViewClickListener {
		void seeDetailClick(OrderItem item);

		void eInvoiceClick(OrderItem item);
	}
}
