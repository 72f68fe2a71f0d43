/*
 * Holds one search hit: the source table and column with their weights, the matched text as
 * spelled in the row, and up to 20 characters of context on each side. equals and hashCode use the
 * same seven fields and leave out ID. SearchEngine's duplicate checks rely on that, so identical
 * snippets from the same column collapse into one hit.
 */
package co.rentenor.sdk.core.search;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class SearchResultItem {
    private long ID;
    private String tableName;
    private int tableWeight;
    private String colName;
    private int colWeight;

    private String keyword;
    private String searchKeywordBefore;
    private String searchKeywordAfter;


    public long getID() {
        return ID;
    }
    public void setID(int iD) {
        ID = iD;
    }
    public String getTableName() {
        return tableName;
    }
    public void setTableName(String tableName) {
        this.tableName = tableName;
    }
    public int getTableWeight() {
        return tableWeight;
    }
    public void setTableWeight(int weight) {
        this.tableWeight = weight;
    }
    public String getColName() {
        return colName;
    }
    public void setColName(String colName) {
        this.colName = colName;
    }
    public int getColWeight() {
        return colWeight;
    }
    public void setColWeight(int weight) {
        this.colWeight = weight;
    }
    public String getSearchKeywordBefore() {
        return searchKeywordBefore;
    }
    public void setSearchKeywordBefore(String string) {
        this.searchKeywordBefore = string;
    }
    public String getSearchKeywordAfter() {
        return searchKeywordAfter;
    }
    public void setSearchKeywordAfter(String string) {
        this.searchKeywordAfter = string;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
    public String getKeyword() {
        return keyword;
    }

    @Override
    public boolean equals(Object obj) {
        // The instanceof test also rejects null.
        if (!(obj instanceof SearchResultItem))
            return false;
        if (obj == this)
            return true;

        SearchResultItem rhs = (SearchResultItem) obj;
        // ID is left out, so hits with the same snippet in the same table and column are equal
        // even when they come from different rows.
        return new EqualsBuilder().
                append(keyword, rhs.keyword).
                append(colName, rhs.colName).
                append(colWeight, rhs.colWeight).
                append(tableName, rhs.tableName).
                append(tableWeight, rhs.tableWeight).
                append(searchKeywordAfter, rhs.searchKeywordAfter).
                append(searchKeywordBefore, rhs.searchKeywordBefore).
                isEquals();

    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares; a field added to one list must be added
        // to the other.
        return new HashCodeBuilder(17, 31).
                // two prime numbers as seeds
                append(keyword).
                append(colName).
                append(colWeight).
                append(tableName).
                append(tableWeight).
                append(searchKeywordAfter).
                append(searchKeywordBefore).
                toHashCode();
    }

}
