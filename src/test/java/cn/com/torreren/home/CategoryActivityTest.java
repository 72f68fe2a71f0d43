/*
 * Builds CategoryActivity from its own newIntent and expects six first-level entries. Tapping the
 * second entry must fill the second list with four entries, the third named "Cheese". Tapping that
 * row must start UrlLoadActivity with the row's name as title and that category's list URL.
 */
package cn.com.torreren.home;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.torreren.R;
import cn.com.torreren.testing.Screens;
import cn.com.torreren.url.UrlLoadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {

    @Test
    public void aCategoryShowsItsSecondLevelWhoseEntryOpensItsPage() {
        CategoryActivity categories = Robolectric.buildActivity(CategoryActivity.class,
                CategoryActivity.newIntent(RuntimeEnvironment.getApplication())).setup().get();
        ListView first = (ListView) categories.findViewById(R.id.lv_category_first);
        ListView second = (ListView) categories.findViewById(R.id.lv_category_second);
        assertEquals(6, first.getAdapter().getCount());
        // Position and id are both 1, the second category.
        first.performItemClick(first.getChildAt(1), 1, 1);
        ListAdapter entries = second.getAdapter();
        assertEquals(4, entries.getCount());
        assertEquals("Cheese", ((TextView) entries.getView(2, null, second).findViewById(R.id.tv_category_second_name)).getText().toString());

        // The row view comes straight from the adapter, so the tap does not depend on the row
        // being laid out in the list.
        second.performItemClick(entries.getView(2, null, second), 2, 2);
        Intent page = Screens.nextIntent(categories);
        assertEquals(UrlLoadActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("Cheese", page.getStringExtra("title"));
        assertEquals("http://m.shop.example/category/list.aspx?cid=1023", page.getStringExtra("url"));
    }
}
