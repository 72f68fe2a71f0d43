/*
 * Drives ShoppingListFragment inside a ContentActivity opened through OldScreens. Lists are made
 * with the add-list button and items with the add-item button, and each name is typed into the
 * et_item dialog with OldScreens.answer. rows reads the shown items from the dlv_shoppinglist
 * adapter and button reads the current list's name from bt_shoppinglist, so the assertions compare
 * plain strings. Each test signs a member in first and calls Screens.settle after every click, so
 * the dialog or popup is up before the next step.
 */
package cn.com.torreren.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.torreren.ContentActivity;
import cn.com.torreren.R;
import cn.com.torreren.testing.Members;
import cn.com.torreren.testing.OldScreens;
import cn.com.torreren.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShoppingListFragmentTest {

    private static String rows(ContentActivity content) {
        ListView list = (ListView) content.findViewById(R.id.dlv_shoppinglist);
        ListAdapter adapter = list.getAdapter();
        StringBuilder texts = new StringBuilder();
        // The adapter check gives an empty string when the list has no adapter. Each row is built
        // by getView with no recycled view, and its tv_content text is joined with commas, so Milk
        // then Bread gives "Milk,Bread".
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            texts.append(texts.length() == 0 ? "" : ",")
                    .append(((TextView) adapter.getView(i, null, list).findViewById(R.id.tv_content)).getText());
        }
        return texts.toString();
    }

    private static String button(ContentActivity content) {
        return ((Button) content.findViewById(R.id.bt_shoppinglist)).getText().toString();
    }

    /** Opens the popup of lists under the list button. */
    private static PopupWindow openLists(ContentActivity content) {
        content.findViewById(R.id.bt_shoppinglist).performClick();
        Screens.settle();
        // The popup is not among the activity's views, so it is fetched from the application
        // shadow as the latest popup window.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void aListKeepsItsItemsAndASwipedItemGoesToTheRecycleBin() throws Exception {
        Members.signIn(RuntimeEnvironment.getApplication(), Members.MEMBER);
        ContentActivity content = OldScreens.open(new ShoppingListFragment());
        Screens.settle();
        content.findViewById(R.id.btn_shoppinglist_add_list).performClick();
        Screens.settle();
        OldScreens.answer(R.id.et_item, "Weekend");
        // Adding a list makes it the current one, so its name shows on the list button at once.
        assertEquals("Weekend", ((Button) content.findViewById(R.id.bt_shoppinglist)).getText().toString());
        for (String item : new String[]{"Milk", "Bread"}) {
            content.findViewById(R.id.btn_shoppinglist_add_item).performClick();
            Screens.settle();
            OldScreens.answer(R.id.et_item, item);
        }
        assertEquals("Milk,Bread", rows(content));

        // Swiping row 0 removes Milk from the shown items. The delete button then shows only Milk,
        // the swiped item, which the test name calls the recycle bin.
        OldScreens.swipe((ListView) content.findViewById(R.id.dlv_shoppinglist), 0, true);
        assertEquals("Bread", rows(content));
        content.findViewById(R.id.bt_shoppinglist_delete).performClick();
        Screens.settle();
        assertEquals("Milk", rows(content));

        // A new fragment in a new activity must find the same list name and its remaining item, so
        // both outlast the first screen.
        ContentActivity again = OldScreens.open(new ShoppingListFragment());
        assertEquals("Weekend", ((Button) again.findViewById(R.id.bt_shoppinglist)).getText().toString());
        assertEquals("Bread", rows(again));
    }

    @Test
    public void swipingAwayAnEarlierListKeepsTheCurrentListShown() throws Exception {
        Members.signIn(RuntimeEnvironment.getApplication(), Members.MEMBER);
        ContentActivity content = OldScreens.open(new ShoppingListFragment());
        Screens.settle();
        // Party is added last, so it becomes the current list that the button shows and the list
        // that gets Milk.
        for (String name : new String[]{"Weekend", "Party"}) {
            content.findViewById(R.id.btn_shoppinglist_add_list).performClick();
            Screens.settle();
            OldScreens.answer(R.id.et_item, name);
        }
        content.findViewById(R.id.btn_shoppinglist_add_item).performClick();
        Screens.settle();
        OldScreens.answer(R.id.et_item, "Milk");
        assertEquals("Party", button(content));

        ListView lists = (ListView) openLists(content).getContentView().findViewById(R.id.lv_shoplist);
        // Swiping away the earlier list leaves one list in the popup and must not change the
        // current list or its items.
        OldScreens.swipe(lists, 0, true);
        assertEquals(1, lists.getAdapter().getCount());
        assertEquals("Party", button(content));
        assertEquals("Milk", rows(content));
    }

    @Test
    public void closingTheListsAfterSwipingAwayTheListBeingRenamedShowsNoList() throws Exception {
        Members.signIn(RuntimeEnvironment.getApplication(), Members.MEMBER);
        ContentActivity content = OldScreens.open(new ShoppingListFragment());
        Screens.settle();
        content.findViewById(R.id.btn_shoppinglist_add_list).performClick();
        Screens.settle();
        OldScreens.answer(R.id.et_item, "Weekend");

        PopupWindow popup = openLists(content);
        ListView lists = (ListView) popup.getContentView().findViewById(R.id.lv_shoplist);
        // The edit icon on the only list row starts renaming that list before the same row is
        // swiped away.
        lists.getChildAt(0).findViewById(R.id.iv_edit).performClick();
        Screens.settle();
        OldScreens.swipe(lists, 0, true);
        assertEquals(0, lists.getAdapter().getCount());
        popup.getContentView().findViewById(R.id.iv_close).performClick();
        Screens.settle();
        // With no list left, closing the popup leaves the button showing the no_content string.
        assertEquals(content.getString(R.string.no_content), button(content));
    }
}
