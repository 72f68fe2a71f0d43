/*
 * Supplies rows for a mixed list of shopping lists and shopping list items, with each row showing
 * a text, a short date-time and an icon. getView recycles row views through a ViewHolder stored in
 * each view's tag. remove deletes an entry under a lock and then asks the widget to redraw.
 */
package cn.com.torreren.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.torreren.R;
import cn.com.torreren.model.Entity;
import cn.com.torreren.model.ShoppingList;
import cn.com.torreren.model.ShoppingListItem;

import co.rentenor.base.Time;
import co.rentenor.base.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class ShoppingListItemAdapter extends BaseAdapter {
    /**
     * The caller's list is stored as given, not copied, so changes made to it outside show up
     * after the next notifyDataSetChanged.
     */
    private List<Entity> itemsList;
    private LayoutInflater inflater;
    private final Object mLock = new Object();

    public ShoppingListItemAdapter(Context context, List<Entity> itemsList){
        inflater = LayoutInflater.from(context);
        // A null list becomes an empty one, so getCount returns 0 instead of failing.
        this.itemsList = itemsList == null ? new ArrayList<Entity>() : itemsList;
    }

    static class ViewHolder {
       TextView contentTextView;
       TextView timeTextView;
       ImageView iconImageView;
    }

    @Override
    public int getCount() {
        return itemsList.size();
    }

    @Override
    public Entity getItem(int position) {
        return itemsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift after a remove.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh row is inflated and searched; a recycled row takes its holder back from the
        // tag, which avoids repeated findViewById calls.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.cell_shop_list_item, null);
            holder.contentTextView = convertView.findViewById(R.id.tv_content);
            holder.timeTextView = convertView.findViewById(R.id.tv_time);
            holder.iconImageView = convertView.findViewById(R.id.iv_shopping_list);
            convertView.setTag(holder);
        }else{
           holder = (ViewHolder) convertView.getTag();
        }

        Entity entity = getItem(position);
        // Items show their content with the icon INVISIBLE, which keeps its space so the text
        // stays aligned. Every other entity is cast to ShoppingList and shows its name with the
        // icon visible, so any other Entity subtype would fail the cast.
        if (entity instanceof ShoppingListItem){
            holder.contentTextView.setText(((ShoppingListItem) entity).getContent());
            co.rentenor.base.Time time = new Time(entity.getTimestamp());
            holder.timeTextView.setText(TimeUtils.formatShortDateTimeWithoutSecond(time));

            holder.iconImageView.setVisibility(View.INVISIBLE);
        }else{
            holder.contentTextView.setText(((ShoppingList) entity).getName());
            co.rentenor.base.Time time = new Time(entity.getTimestamp());
            holder.timeTextView.setText(TimeUtils.formatShortDateTimeWithoutSecond(time));

            holder.iconImageView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    public  void remove(Object object) {
        // The lock covers only the removal, which drops the first element equal to the argument;
        // the redraw is requested outside it.
        synchronized (mLock) {
            if (itemsList != null) {
                this.itemsList.remove(object);
            }
        }
        notifyDataSetChanged();
    }
}
