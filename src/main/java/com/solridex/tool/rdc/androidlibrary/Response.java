package com.solridex.tool.rdc.androidlibrary;

import java.util.List;

/**
 * The local server's answer; toJson hands it to the listener's onObjectToJson.
 */
public class Response {
    /** The listener of the running server, which turns objects into JSON. */
    public static onLocalServerListener converter;

    private int code = 200;
    private String msg;
    private String data;
    private List<FileList.FileData> dbList;
    private List<FileList.FileData> spList;
    private List<String> columns;
    private List<List<String>> rows;

    public Response setCode(int code) {
        this.code = code;
        return this;
    }

    public Response setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    public Response setData(String data) {
        this.data = data;
        return this;
    }

    public Response setDbList(List<FileList.FileData> dbList) {
        this.dbList = dbList;
        return this;
    }

    public Response setSpList(List<FileList.FileData> spList) {
        this.spList = spList;
        return this;
    }

    public Response setColumns(List<String> columns) {
        this.columns = columns;
        return this;
    }

    public Response setRows(List<List<String>> rows) {
        this.rows = rows;
        return this;
    }

    public String toJson() {
        return converter.onObjectToJson(this);
    }

    public static class FileList {
        public static class FileData {
            private String fileName;
            private String path;

            public FileData setFileName(String fileName) {
                this.fileName = fileName;
                return this;
            }

            public FileData setPath(String path) {
                this.path = path;
                return this;
            }
        }
    }
}
