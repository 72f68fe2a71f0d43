/*
 * Turns a list of selectable items into rows showing a name and a check box, and keeps at most one
 * item selected. Clicking a row or its check box calls setSelect. That reports the item to the
 * callback, sets only that item selected, clears the others and refreshes the list. getView then
 * redraws each check box from its item's isSelected. getChecked and allUnChecked read and reset
 * the same flags on the list passed in.
 */
package cn.com.torreren.land;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.torreren.R;
import cn.com.torreren.bean.ISelctionBean;
import cn.com.torreren.dialog.StoreSelectionDialog;

import java.util.List;

public class SelctionBeanAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Stored by reference, so setSelected changes are seen by whoever owns the list.
	 */
	private List<? extends ISelctionBean> mSelctionBean;
	private StoreSelectionDialog.StoreSelectCallBack mStoreSelectCallBack;

	public SelctionBeanAdapter(Context context, List<? extends ISelctionBean> selctionBeanList, StoreSelectionDialog.StoreSelectCallBack storeSelectCallBack) {
		this.inflater = LayoutInflater.from(context);
		this.mSelctionBean = selctionBeanList;
		this.mStoreSelectCallBack = storeSelectCallBack;
	}

	public int getCount() {
		// A null list shows as an empty list instead of failing.
		return mSelctionBean == null ? 0 : mSelctionBean.size();
	}

	public ISelctionBean getItem(int position) {
		return mSelctionBean.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Rows are recycled: a new row stores its ViewHolder as the tag, and a reused row reads it
		// back, so findViewById runs once per row view.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_select_store, null);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
			holder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
			holder.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ISelctionBean IselctionBean = mSelctionBean.get(position);
		holder.txt_name.setText(IselctionBean.getName());

		// Both branches are needed because a recycled row keeps the check state of the item it
		// showed before.
		if (IselctionBean.isSelected()) {
			holder.checkBox.setChecked(true);
		}else {
			holder.checkBox.setChecked(false);
		}
		// The listeners are set again on every bind, so a recycled row reports its current
		// position and not the one it was first built for.
		holder.ll_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelect(position);
			}
		});
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelect(position);
			}
		});

		return convertView;
	}

	public void setSelect(final int pos) {
		// A null or empty list, or a negative pos, leaves the flags and the callback untouched.
		if (mSelctionBean == null || mSelctionBean.size() == 0) return;

		if (pos >= 0) {
			// The callback gets the item before the flags change. For three items and pos 1, items
			// 0 and 2 are then cleared and item 1 is set.
			mStoreSelectCallBack.select(mSelctionBean.get(pos));
			for (int ii = 0; ii < mSelctionBean.size(); ++ii) {
				if (pos == ii) {
					mSelctionBean.get(ii).setSelected(true);
				} else {
					mSelctionBean.get(ii).setSelected(false);
				}
			}
			this.notifyDataSetChanged();
		}
	}

	/**
	 * 返回选中门店
     */
	public ISelctionBean getChecked(){
		for (ISelctionBean store:mSelctionBean) {
			if (store.isSelected()) {
				return store;
			}
		}
		// With no item selected, the first item is returned as the default choice.
		return mSelctionBean.get(0);
	}

	/**
	 * No notifyDataSetChanged here, so rows already on screen keep their check marks until the
	 * list is redrawn.
	 */
	public void allUnChecked() {
		if (mSelctionBean !=null ) {
			for (ISelctionBean store : mSelctionBean) {
				store.setSelected(false);
			}
		}
	}

	static class ViewHolder {
		TextView txt_name;
		CheckBox checkBox;
		LinearLayout ll_item;
	}

}
