/*
 * Describes one search target, a table and a text column in it, with a weight for each;
 * SearchEngine queries that column and copies all four values onto every SearchResultItem it
 * builds.
 */
package co.rentenor.sdk.core.search;

public class SearchArgument {
	private String moduleName; //modelname -> tablename
	private int tableWeight; // module weight
	private String colName; // col in table
	private int colWeight; //col weight in table

	public String getModuleName() {
		return moduleName;
	}
	public int getTableWeight() {
		return tableWeight;
	}
	public String getColName() {
		return colName;
	}
	public int getColWeight() {
		return colWeight;
	}
	public void setModuleName(String mModuleName) {
		moduleName = mModuleName;
	}
	public void setTableWeight(int weight) {
		tableWeight =  weight;
	}
	public void setColName(String colName) {
		this.colName = colName;
	}
	public void setColWeight(int weight) {
		colWeight = weight;
	}



}
