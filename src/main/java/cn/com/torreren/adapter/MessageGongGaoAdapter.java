/*
 * Binds each notice item's content text to the row's content view.
 */
package cn.com.torreren.adapter;

import android.support.v7.widget.RecyclerView;

import cn.com.torreren.R;

import java.util.Collection;
import java.util.List;

/**
 * 公告
 */
public class MessageGongGaoAdapter extends BaseRecyclerAdapter<NoticeNewItem> {
	public MessageGongGaoAdapter(RecyclerView recyclerView, Collection<NoticeNewItem> datas, int itemLayoutId) {
		super(recyclerView, datas, itemLayoutId);
	}

	@Override
	public void convert(BaseRecyclerHolder holder, NoticeNewItem item, int position, boolean isScrolling) {
		holder.setText(R.id.tv_content,item.getContent());

	}

	/**
	 * Payload refreshes leave the row as convert last bound it.
	 */
	@Override
	public void refreshItem(BaseRecyclerHolder holder, NoticeNewItem item, int position, List<Object> payloads, boolean isScrolling) {

	}
}
