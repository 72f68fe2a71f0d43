/*
 * Runs a keyword search over SQLite tables described by SearchArgument objects. For each argument,
 * search runs a LIKE query on one column, and handleCursor locates the match in each row,
 * case-insensitively, and builds a SearchResultItem with the matched text and up to 20 characters
 * of context on either side. startToSearch merges the hits, drops duplicates by
 * SearchResultItem.equals and passes the shared SearchResult to the callback.
 */
package co.rentenor.sdk.core.search;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import co.rentenor.sdk.core.model.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchEngine {
	private static final String LOG_TAG = SearchEngine.class.getSimpleName();

	private static final SearchEngine searchEngine = new SearchEngine();
	/**
	 * Every search reuses this result and the list below, so a new search clears the list that an
	 * earlier result still points to.
	 */
	private static final SearchResult searchResult = new SearchResult();


	private  DatabaseHelper db = null;
	private List<SearchResultItem> searchResultItemList =  new ArrayList<SearchResultItem>();

	private SearchEngine() {

	}

	public static SearchEngine getInstance() {
		return searchEngine;
	}

	protected void startToSearch(Context context, List<SearchArgument> searchArgumentList
			, String keyword, SearchEngineManager.SearchCallback callback) {
		// The database helper is fetched on the first search, so the context passed then is the
		// one kept.
		if (db == null) {
			db = DatabaseHelper.getInstance(context);
		}
		if (searchResultItemList != null) {
			searchResultItemList.clear();
		}
		for(SearchArgument searchArgument : searchArgumentList) {
			List<SearchResultItem> resultItemList = search(keyword, searchArgument);
			if (resultItemList != null && resultItemList.size() > 0) {
				for (SearchResultItem item : resultItemList) {
					// Uses SearchResultItem.equals, so identical hits found through different
					// arguments appear once; each check scans the whole list.
					if (!searchResultItemList.contains(item)) {
						if (item != null) {
							searchResultItemList.add(item);
						}
					}
				}
			}

		}
		Log.d(LOG_TAG, "searchResultItemList size ->" + searchResultItemList.size());
		searchResult.setSearchResultItemList(searchResultItemList);
		// The callback runs on the caller's thread before this method returns.
		callback.searchFinished(searchResult);
	}

	private List<SearchResultItem> search(String keyword, SearchArgument args) {
		SQLiteDatabase database = db.getReadableDatabase();
		// Table and column names are inserted as text and only the keyword is bound, so any % or _
		// in the keyword still acts as a LIKE wildcard.
		String sql = "SELECT " + args.getColName() + " FROM " + args.getModuleName()
				+ " WHERE " + args.getColName() + " LIKE ?";
		Cursor cursor = database.rawQuery(sql, new String[] {"%" + keyword + "%"});
		List<SearchResultItem> list;
		try {
			list = handleCursor(cursor, keyword, args);
		} finally {
			// Closed in finally so a failure in handleCursor does not leave the cursor open.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return  list;
	}

	//忽略大小写
	private int getKeywordIndex(String result, String keyword) {
		// Per-character comparison keeps the match independent of the device locale and keeps
		// the index valid for the original text.
		int index = -1;
		// Example: with result "Hello World" and keyword "wor", the match is at i = 6; an empty
		// keyword gives 0, and a keyword longer than the result gives -1.
		for (int i = 0; i + keyword.length() <= result.length(); i++) {
			if (result.regionMatches(true, i, keyword, 0, keyword.length())) {
				index = i;
				break;
			}
		}
		return index;
	}

	private String getResultKeyword(String result, int index, String keyword) {
		return  result.substring(index, keyword.length() + index);
	}

	private List<SearchResultItem> handleCursor(Cursor cursor, String keyword, SearchArgument args) {
		List<SearchResultItem> list = null;
		if (cursor == null) {
			return  list;
		}
		list = new ArrayList<SearchResultItem>();
		while(cursor.moveToNext()) {
			SearchResultItem item = new SearchResultItem();
			item.setTableName(args.getModuleName());
			item.setTableWeight(args.getTableWeight());
			item.setColName(args.getColName());
			item.setColWeight(args.getColWeight());
			String result = cursor.getString(cursor.getColumnIndex(args.getColName()));
			Log.d(LOG_TAG, "result --->" + result);;
			int lenOfKeyword = keyword.length();
			int keywordIndex = getKeywordIndex(result, keyword);
			// Rows where the case-insensitive check finds no match are skipped.
			if (keywordIndex < 0) {
				continue;
			}
			int len = result.length();
			item.setKeyword(getResultKeyword(result, keywordIndex, keyword));

			Log.d(LOG_TAG,"lenOfKeyword -" + lenOfKeyword + " keywordIndex" + keywordIndex + " result length-" + len);
			// Keeps at most 20 characters before the match. Example: in a text of length 50 with a
			// 5-character keyword at index 30, before is characters 10 to 29, and since only 15
			// remain after the match, after is characters 35 to 49.
			if (keywordIndex <= 20) {
				String keywordBefore = result.substring(0, keywordIndex);
				item.setSearchKeywordBefore(keywordBefore);
			} else {
				String keywordBefore = result.substring(keywordIndex - 20, keywordIndex);
				item.setSearchKeywordBefore(keywordBefore);
			}
			
			if ((len-(keywordIndex + lenOfKeyword)) <= 20) {
				String keywordAfter = result.substring(keywordIndex + lenOfKeyword, len);
				item.setSearchKeywordAfter(keywordAfter);
			}  else {
				String keywordAfter = result.substring(keywordIndex + lenOfKeyword,
						keywordIndex + lenOfKeyword + 20);
				item.setSearchKeywordAfter(keywordAfter);
			}
			if (!list.contains(item)) {
				list.add(item);
			}
		}

		// An empty list becomes null, which startToSearch treats the same as no rows.
		if (list.size() <= 0) {
			list = null;
		}
		return list;
	}


	

}
