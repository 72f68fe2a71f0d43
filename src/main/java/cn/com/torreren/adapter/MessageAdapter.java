/*
 * Binds message rows with the subject, detail and formatted creation time of the item's nested
 * message.
 */
package cn.com.torreren.adapter;

import android.support.v7.widget.RecyclerView;

import cn.com.torreren.R;
import cn.com.torreren.bean.NewsMessageItem;
import cn.com.torreren.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class MessageAdapter extends BaseRecyclerAdapter<NewsMessageItem> {
	public MessageAdapter(RecyclerView recyclerView, Collection<NewsMessageItem> datas, int itemLayoutId) {
		super(recyclerView, datas, itemLayoutId);
	}

	@Override
	public void convert(BaseRecyclerHolder holder, NewsMessageItem item, int position, boolean isScrolling) {
		// When getMessage() is null, none of the three text views is written.
		if (item.getMessage() != null) {
			holder.setText(R.id.tv_title, item.getMessage().getSubject());
			holder.setText(R.id.tv_content, item.getMessage().getDetail());
			if (!StringUtils.isEmpty(item.getMessage().getCreateTime())) {
				// createTime is parsed as epoch milliseconds and printed as two-digit year, month,
				// day, hour and minute in the device's default time zone.
				SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm");
				Date date = new Date(Long.parseLong(item.getMessage().getCreateTime()));
				String temp = sdf.format(date);
				holder.setText(R.id.tv_time, temp);
			} else {
				holder.setText(R.id.tv_time, "");
			}

		}
	}

	@Override
	public void refreshItem(BaseRecyclerHolder holder, NewsMessageItem item, int position, List<Object> payloads, boolean isScrolling) {

	}
}
