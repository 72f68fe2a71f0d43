/*
 * Binds popup list items to rows showing their name, in English when available, and marks both the
 * row container and the label as selected for selected items.
 */
package cn.com.torreren.adapter;

import android.support.v7.widget.RecyclerView;

import cn.com.torreren.R;
import cn.com.torreren.bean.SpinnerListItem;
import cn.com.torreren.util.LanguageUtil;
import cn.com.torreren.util.StringUtils;

import java.util.Collection;
import java.util.List;

public class ListPopupWindowsAdapter extends BaseRecyclerAdapter<SpinnerListItem> {
	public ListPopupWindowsAdapter(RecyclerView recyclerView, Collection<SpinnerListItem> datas, int itemLayoutId) {
		super(recyclerView, datas, itemLayoutId);
	}

	@Override
	public void convert(BaseRecyclerHolder holder, SpinnerListItem item, int position, boolean isScrolling) {
		// English uses getNameEn when non-empty, otherwise getName; any other language always uses
		// getName.
		if (LanguageUtil.currentLanguage.equals("en")) {
			if (StringUtils.isEmpty(item.getNameEn())) {
				holder.setText(R.id.tv_name, item.getName());
			} else {
				holder.setText(R.id.tv_name, item.getNameEn());
			}
		} else {
			holder.setText(R.id.tv_name, item.getName());
		}

		// Set on every bind, including false, so a recycled row does not keep the selection of its
		// previous item.
		holder.getView(R.id.ll_city_item).setSelected(item.isSelect());
		holder.setViewSelected(R.id.tv_name, item.isSelect());
	}

	@Override
	public void refreshItem(BaseRecyclerHolder holder, SpinnerListItem item, int position, List<Object> payloads, boolean isScrolling) {

	}
}
