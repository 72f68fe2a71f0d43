/*
 * Singleton front end that collects SearchArgument lists from registered Searchable modules and
 * forwards each search, with the stored context, to the SearchEngine singleton.
 * registerSearchModules appends, so registering a module twice repeats its queries. Registration
 * must come before startToSearch, and the latest context passed is the one kept.
 */
package co.rentenor.sdk.core.search;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SearchEngineManager {

	private static final SearchEngineManager searchEngineMgr= new SearchEngineManager();
	private Context context;
	List<SearchArgument> searchArgumentList = new ArrayList<SearchArgument>();
	SearchEngine searchEngine = SearchEngine.getInstance();
	private SearchEngineManager() {

	}

	public static SearchEngineManager getInstance() {
		return searchEngineMgr;
	}

	public void registerSearchModules(Context context, List<Searchable> list) {
		this.context = context;
		for (Searchable searchable : list) {
			List<SearchArgument> argumentList = searchable.getSearchArguments();
			searchArgumentList.addAll(argumentList);
		}
	}

	public void startToSearch(String keyword, SearchCallback callback) {
		searchEngine.startToSearch(context, searchArgumentList, keyword, callback);
	}

	public interface Searchable {
		List<SearchArgument> getSearchArguments();
	    SearchResult getSearchResult(String keyword);
	}
	public interface SearchCallback {
		void searchFinished(SearchResult result);
	}
}
