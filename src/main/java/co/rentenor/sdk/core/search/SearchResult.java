/*
 * Carries the item list from SearchEngine to a SearchCallback; the engine hands over its own
 * reused list, so a later search changes it.
 */
package co.rentenor.sdk.core.search;

import java.util.List;

public class SearchResult {
    private List<SearchResultItem> searchResultItemList;

    public void setSearchResultItemList(List<SearchResultItem> list) {
		this.searchResultItemList = list;
	}
	public List<SearchResultItem> getSearchResultItemList() {
        return searchResultItemList;
    }
	@Override
	public String toString() {
		return "";
	}
   
    

}
