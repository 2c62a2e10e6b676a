package com.solridex.tool.rdc.androidlibrary;

import java.util.List;

/**
 * A request to the local server, read from the JSON body by the listener's onJsonStringToObject.
 */
public class Request {
    private String data;
    private String data1;
    private String database;
    private String tableName;
    private String spFileName;
    private Integer pageIndex;
    private Integer pageSize;
    private List<RowDataRequest> rowDataRequests;

    public String getData() {
        return data;
    }

    public String getData1() {
        return data1;
    }

    public String getDatabase() {
        return database;
    }

    public String getTableName() {
        return tableName;
    }

    public String getSpFileName() {
        return spFileName;
    }

    public Integer getPageIndex() {
        return pageIndex;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public List<RowDataRequest> getRowDataRequests() {
        return rowDataRequests;
    }

    /**
     * One cell: a column (or SharedPreferences key) and its value; primaryKey cells select the
     * rows to update, dataType names the SharedPreferences type (Integer, Long, Float, Boolean,
     * String).
     */
    public static class RowDataRequest {
        private String title;
        private String value;
        private String dataType;
        private boolean primaryKey;

        public String getTitle() {
            return title;
        }

        public String getValue() {
            return value;
        }

        public String getDataType() {
            return dataType;
        }

        public boolean isPrimaryKey() {
            return primaryKey;
        }
    }
}
