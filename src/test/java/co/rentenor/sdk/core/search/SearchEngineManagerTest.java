/*
 * Stores five WifiSSIDs rows through the app's ORMLite helper, registers one searchable module
 * over the name and login-URL columns, and runs two keyword searches. Each search result is
 * flattened into strings and compared whole. The test relies on startToSearch calling
 * searchFinished before it returns, since found is read right after each call.
 */
package co.rentenor.sdk.core.search;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import co.rentenor.sdk.core.model.DatabaseHelper;
import co.rentenor.sdk.core.model.WifiSSIDs;

import com.j256.ormlite.dao.Dao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A module registers its searchable columns of the "RENTENOR" database; a keyword finds them. */
@RunWith(RobolectricTestRunner.class)
public class SearchEngineManagerTest {

    @Test
    public void aKeywordIsFoundInTheRegisteredColumnsWithItsContext() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Dao<WifiSSIDs, Integer> ssids = DatabaseHelper.getInstance(app).getDao(WifiSSIDs.class);
        ssids.create(ssid("RentShop Fresh Food Hall and Bakery", "http://portal.example/"));
        ssids.create(ssid("Staff entrance of the east side: rentshop-office", "http://portal.example/"));
        // A duplicate of the row above; the expected list holds its match once.
        ssids.create(ssid("Staff entrance of the east side: rentshop-office", "http://portal.example/"));
        // Matches only through its login URL; the portal rows match in neither column.
        ssids.create(ssid("Guest", "http://rentshop.example/wifi"));
        ssids.create(ssid("Straße am Hafen 1", "http://portal.example/"));

        SearchEngineManager.getInstance().registerSearchModules(app, Collections.<SearchEngineManager.Searchable>singletonList(
                new SearchEngineManager.Searchable() {
                    @Override
                    public List<SearchArgument> getSearchArguments() {
                        // Name column at weight 2, login URL at weight 1; each item reports the
                        // weight of its column.
                        return Arrays.asList(argument(WifiSSIDs.COL_NAME_SSID_NAME, 2), argument(WifiSSIDs.COL_NAME_LOGIN_URL, 1));
                    }

                    @Override
                    public SearchResult getSearchResult(String keyword) {
                        return null;
                    }
                }));
        final List<String> found = new ArrayList<String>();
        // An upper-case keyword still finds RentShop and rentshop, so matching ignores case.
        SearchEngineManager.getInstance().startToSearch("RENTSHOP", new SearchEngineManager.SearchCallback() {
            @Override
            public void searchFinished(SearchResult result) {
                // The cut works like this: after RentShop come exactly 20 characters, " Fresh Food
                // Hall and". In the staff row, the 20 before the match are "e of the east side: ",
                // and the text after it stops at the row's end, "-office".
                for (SearchResultItem item : result.getSearchResultItemList()) {
                    found.add(item.getTableName() + "." + item.getColName() + " " + item.getColWeight() + " ["
                            + item.getSearchKeywordBefore() + "|" + item.getKeyword() + "|" + item.getSearchKeywordAfter() + "]");
                }
            }
        });
        // at most 20 characters either side, the match in the row's own case, equal matches once
        assertEquals(Arrays.asList(
                "WIFI_SSIDS.NAME 2 [|RentShop| Fresh Food Hall and]",
                "WIFI_SSIDS.NAME 2 [e of the east side: |rentshop|-office]",
                "WIFI_SSIDS.LOGIN_URL 1 [http://|rentshop|.example/wifi]"), found);

        // the context is cut at the match's place in the row's own text, though "ß" upper-cases to
        // two letters; a second search here, as the engine keeps the first test's database
        found.clear();
        // In "Straße am Hafen 1", Hafen starts at index 10, but at 11 in the upper-cased "STRASSE
        // AM HAFEN 1". Cutting at 11 would give "Straße am H" before the match.
        SearchEngineManager.getInstance().startToSearch("hafen", new SearchEngineManager.SearchCallback() {
            @Override
            public void searchFinished(SearchResult result) {
                for (SearchResultItem item : result.getSearchResultItemList()) {
                    found.add(item.getSearchKeywordBefore() + "|" + item.getKeyword() + "|" + item.getSearchKeywordAfter());
                }
            }
        });
        assertEquals(Collections.singletonList("Straße am |Hafen| 1"), found);
    }

    private static WifiSSIDs ssid(String name, String loginUrl) {
        WifiSSIDs ssid = new WifiSSIDs();
        ssid.setName(name);
        ssid.setLoginUrl(loginUrl);
        return ssid;
    }

    /**
     * Both arguments share module name WIFI_SSIDS, which the items report as their table name, and
     * table weight 5.
     */
    private static SearchArgument argument(String column, int weight) {
        SearchArgument argument = new SearchArgument();
        argument.setModuleName("WIFI_SSIDS");
        argument.setTableWeight(5);
        argument.setColName(column);
        argument.setColWeight(weight);
        return argument;
    }
}
