/*
 * Two linked lists: the left ListView shows the category list and the right one shows the second
 * level of the selected left entry. Both adapters read the shared fields, so selectCategory first
 * updates selectedPosition and secondCategories and then notifies both adapters. The selected
 * index is kept across recreation through the saved-state bundle and is checked against the list
 * size before use.
 */
package cn.com.torreren.category;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.torreren.R;
import cn.com.torreren.base.BaseUserFragment;
import cn.com.torreren.model.Category;
import cn.com.torreren.model.SecondCategory;
import cn.com.torreren.url.UrlLoadActivity;
import cn.com.torreren.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品分类: the hot categories (Category.newHotCategory, from the R.array.category_* resources)
 * on the left, the chosen category's second level on the right. A second-level entry opens its
 * page in UrlLoadActivity with the entry's name as title.
 */
public class CategoryFragment extends BaseUserFragment {

    @BindView(R.id.lv_category_first)
    ListView listViewFirst;
    @BindView(R.id.lv_category_second)
    ListView listViewSecond;

    private List<Category> categories = new ArrayList<>();
    /**
     * Empty until the first selectCategory call. The right adapter reads this field on every call,
     * so swapping the reference and notifying is enough.
     */
    private List<SecondCategory> secondCategories = new ArrayList<>();
    /**
     * Index into categories of the highlighted left row; it is 0 by default and is restored from
     * the bundle key selected_position.
     */
    private int selectedPosition = 0;
    private BaseAdapter firstAdapter;
    private BaseAdapter secondAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_category_list, container, false);
        ButterKnife.bind(this, view);
        // A new fragment has no bundle and keeps 0. A recreated fragment takes the saved index,
        // which initView then range-checks.
        if (savedInstanceState != null) {
            selectedPosition = savedInstanceState.getInt("selected_position", 0);
        }
        initView();
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the index keeps the same category selected after the fragment is recreated.
        outState.putInt("selected_position", selectedPosition);
    }

    private void initView() {
        categories = Category.newHotCategory();
        // The saved index may not fit the list loaded now (for example, 5 was saved but only 4
        // categories exist), so it falls back to 0.
        if (selectedPosition >= categories.size()) {
            selectedPosition = 0;
        }
        firstAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return categories.size();
            }

            @Override
            public Object getItem(int position) {
                return categories.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_first, parent, false);
                }
                Category category = categories.get(position);
                ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_category_first_icon);
                TextView textView = (TextView) convertView.findViewById(R.id.tv_category_first_name);
                imageView.setImageResource(category.getImage());
                textView.setText(category.getName());
                // Every row is restyled on each call because ListView reuses row views. For
                // example, with selectedPosition 1, row 1 gets a white background and
                // primary-colored text, and every other row gets the category background and black
                // text.
                boolean selected = position == selectedPosition;
                convertView.setSelected(selected);
                imageView.setSelected(selected);
                textView.setTextColor(ContextCompat.getColor(parent.getContext(), selected ? R.color.colorPrimary : R.color.text_black));
                convertView.setBackgroundColor(ContextCompat.getColor(parent.getContext(), selected ? R.color.white : R.color.category_first_background));
                return convertView;
            }
        };
        secondAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return secondCategories.size();
            }

            @Override
            public Object getItem(int position) {
                return secondCategories.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_second, parent, false);
                }
                ((TextView) convertView.findViewById(R.id.tv_category_second_name)).setText(secondCategories.get(position).getName());
                return convertView;
            }
        };
        listViewFirst.setAdapter(firstAdapter);
        listViewSecond.setAdapter(secondAdapter);
        listViewFirst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectCategory(position);
            }
        });
        listViewSecond.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SecondCategory secondCategory = secondCategories.get(position);
                // Tapping an entry with an empty URL does nothing, so no empty page is opened.
                if (!StringUtils.isEmpty(secondCategory.getUrl())) {
                    startActivity(UrlLoadActivity.newIntent(getActivity(), secondCategory.getName(), secondCategory.getUrl()));
                }
            }
        });
        // Fills the right list for the initial or restored selection; without this call it would
        // stay empty until a tap.
        selectCategory(selectedPosition);
    }

    private void selectCategory(int position) {
        // Out-of-range positions are ignored and leave the current state; this covers any index
        // when categories is empty.
        if (position < 0 || position >= categories.size()) {
            return;
        }
        selectedPosition = position;
        // A fresh second-level list is built from the chosen category each time and replaces the
        // field the right adapter reads.
        secondCategories = categories.get(position).newSecondCategory();
        // The left adapter is notified so the highlight moves, and the right one so the new
        // entries show.
        firstAdapter.notifyDataSetChanged();
        secondAdapter.notifyDataSetChanged();
        // Scrolls the right list back to its top so the scroll offset from the previous list does
        // not carry over.
        listViewSecond.setSelection(0);
    }
}
