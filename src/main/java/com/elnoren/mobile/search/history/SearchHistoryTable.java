/*
 * Schema for the search_history table: its name, its four columns and their SQL types, given to
 * the TableDefinition base class.
 */
package com.elnoren.mobile.search.history;

import com.elnoren.core.dao.TableDefinition;

public final class SearchHistoryTable extends TableDefinition {

    public static final String TABLE_NAME = "search_history";
    
    public static final String COLUMN_KEYWORD = "keyword";
    public static final String COLUMN_COUNT = "count";
    public static final String COLUMN_SEARCH_TIME = "searchTime";
    public static final String COLUMN_TYPE = "type";

    /**
     * columns and columnTypes are parallel: entry i of one pairs with entry i of the other, so
     * both must change together and in the same order.
     */
    public static final String[] columns = { COLUMN_KEYWORD, COLUMN_COUNT, COLUMN_SEARCH_TIME, COLUMN_TYPE };
    
    /**
     * Each type string begins with a space.
     */
    public static final String[] columnTypes = { " text", " integer", " integer", " integer" };

	@Override
	public String[] getColumns() {
		return SearchHistoryTable.columns;
	}
	
	@Override
	public String[] getColumnTypes() {
		return SearchHistoryTable.columnTypes;
	}
	
	@Override
	public String getTableName() {
		return SearchHistoryTable.TABLE_NAME;
	}

	@Override
	public String[] getIndexes() {
		return null;
	}

}
