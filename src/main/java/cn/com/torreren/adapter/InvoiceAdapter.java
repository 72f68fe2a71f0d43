/*
 * Binds invoice rows with number, date and store name, where the name depends on
 * LanguageUtil.currentLanguage. A detail button on each row hands that row's InvoiceItem to the
 * listener given to setClickListener.
 */
package cn.com.torreren.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.com.torreren.R;
import cn.com.torreren.bean.InvoiceItem;
import cn.com.torreren.util.LanguageUtil;
import cn.com.torreren.util.StringUtils;

import java.util.Collection;
import java.util.List;

public class InvoiceAdapter extends BaseRecyclerAdapter<InvoiceItem> {

	/**
	 * May stay null, in which case detail taps do nothing.
	 */
	private ViewClickListener clickListener;

	public void setClickListener(ViewClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public InvoiceAdapter(RecyclerView recyclerView, Collection<InvoiceItem> datas, int itemLayoutId) {
		super(recyclerView, datas, itemLayoutId);
	}

	@Override
	public void convert(BaseRecyclerHolder holder, final InvoiceItem item, int position, boolean isScrolling) {
		// A missing or empty number is shown as blank text rather than the raw value.
		if (StringUtils.isEmpty(item.getPosNo())) {
			holder.setText(R.id.tv_invoice_no, "");
		} else {
			holder.setText(R.id.tv_invoice_no, item.getPosNo());
		}
		holder.setText(R.id.tv_invoice_date, item.getInvoiceDate());
		// In English, getStoreNameEn is used when non-empty, then getStoreName, then blank. In any
		// other language, only getStoreName is used, or blank.
		if (LanguageUtil.currentLanguage.equals("en")) {
			if (StringUtils.isEmpty(item.getStoreNameEn())) {
				if (StringUtils.isEmpty(item.getStoreName())) {
					holder.setText(R.id.tv_store_name, "");
				} else {
					holder.setText(R.id.tv_store_name, item.getStoreName());
				}
			} else {
				holder.setText(R.id.tv_store_name, item.getStoreNameEn());

			}

		} else {
			if (StringUtils.isEmpty(item.getStoreName())) {
				holder.setText(R.id.tv_store_name, "");
			} else {
				holder.setText(R.id.tv_store_name, item.getStoreName());
			}

		}
		// Rebound on every convert so the click captures the item now at this position.
		// clickListener is read at tap time, so a listener set later still applies.
		holder.setClickListener(R.id.tv_detail, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					clickListener.detailInvoice(item);
				}
			}
		});
	}

	@Override
	public void refreshItem(BaseRecyclerHolder holder, InvoiceItem item, int position, List<Object> payloads, boolean isScrolling) {

	}

	/**
	 * Receives the invoice whose detail button was tapped.
	 */
	public interface ViewClickListener {
		void detailInvoice(InvoiceItem item);
	}
}
