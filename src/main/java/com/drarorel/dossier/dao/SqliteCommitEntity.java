/*
 * Builds parameterised INSERT, UPDATE and REPLACE statements from ContentValues. Each result is
 * carried as a SQL string plus a bind-argument array whose entries line up with the statement's ?
 * placeholders. The setters return the entity itself so calls can be chained.
 */
package com.drarorel.dossier.dao;

import android.content.ContentValues;
import android.text.TextUtils;

public class SqliteCommitEntity {
	private String sql;
	private Object[] args;
	public SqliteCommitEntity(String sql, Object[] args) {
		this.sql = sql;
		this.args = args;
	}
	/**
	 * @return the sql
	 */
	public String getSql() {
		return sql;
	}

	/**
	 * @param sql
	 *            the sql to set
	 */
	public SqliteCommitEntity setSql(String sql) {
		this.sql = sql;
		return this;
	}

	/**
	 * @return the args
	 */
	public Object[] getArgs() {
		return args;
	}

	/**
	 * @param args
	 *            the args to set
	 */
	public SqliteCommitEntity setArgs(Object[] args) {
		this.args = args;
		return this;
	}

	public static SqliteCommitEntity converInsertSql(String table, ContentValues values) {
		StringBuilder sql = new StringBuilder();
		sql.append("INSERT");
		sql.append(" INTO ");
		sql.append(table);
		sql.append('(');

		Object[] bindArgs = null;
		// A null or empty ContentValues gives size 0 and takes the else branch, so bindArgs stays
		// null.
		int size = (values != null ? values.size() : 0), index = 0;
		if (size > 0) {
			bindArgs = new Object[size];
			for (String colName : values.keySet()) {
				sql.append((index > 0) ? "," : "");
				sql.append(colName);
				// Names and values come from one pass over keySet, so the nth column lines up with
				// the nth ? and the nth bind argument. For example, {Uid=7, Title=a}, taken in
				// that order, gives "INSERT INTO t(Uid,Title) VALUES (?,?)" with [7, a].
				bindArgs[index++] = values.get(colName);
			}
			sql.append(')');
			sql.append(" VALUES (");
			for (int i = 0; i < size; i++) {
				sql.append((i > 0) ? ",?" : "?");
			}
		} else {
			// With no columns, the text becomes "INSERT INTO t() VALUES (NULL)".
			sql.append(") VALUES (NULL");
		}
		sql.append(')');
		return new SqliteCommitEntity(sql.toString(), bindArgs);
	}

	/**
	 * @param table
	 * @param selectionArgs
	 *            if selection is null selectionArgs must be null
	 * @return
	 */
	public static SqliteCommitEntity converUpdateSql(String table, ContentValues values,
			String selection, String[] selectionArgs) {
		StringBuilder sql = new StringBuilder(120);
		sql.append("UPDATE ");
		sql.append(table);
		sql.append(" SET ");
		int size = values.size();
		// SET values fill the first size slots and selection arguments follow, matching the order
		// of ? in SET and then WHERE.
		int length = (selectionArgs == null ? size : size + selectionArgs.length);
		Object[] bindArgs = new Object[length];
		int last = size, index = 0, i = 0;
		for (String s : values.keySet()) {
			sql.append(index++ > 0 ? "," : "");
			sql.append(s);
			bindArgs[i++] = values.get(s);
			sql.append("=?");
		}
		for (; i < length; ++i) {
			int j = i - last;
			// j counts from 0 through the selection arguments. For example, two values and one
			// selection argument give length 3, and at i = 2 this copies selectionArgs[0].
			bindArgs[i] = selectionArgs[j];
		}
		// With an empty or null selection no WHERE clause is added, so the statement covers every
		// row.
		if (!TextUtils.isEmpty(selection)) {
			sql.append(" WHERE ");
			sql.append(selection);
		}
		return new SqliteCommitEntity(sql.toString(), bindArgs);
	}
	
	/**
	 * REPLACE INTO table(field1,field2,……)
	 */
	public static SqliteCommitEntity converReplaceSql(String table, ContentValues values) {
		StringBuilder sql = new StringBuilder();
		// Same column and placeholder construction as converInsertSql with only the verb changed.
		// In SQLite, REPLACE deletes any row that conflicts on a unique constraint before
		// inserting.
		sql.append("REPLACE");
		sql.append(" INTO ");
		sql.append(table);
		sql.append('(');

		Object[] bindArgs = null;
		int size = (values != null ? values.size() : 0), index = 0;
		if (size > 0) {
			bindArgs = new Object[size];
			for (String colName : values.keySet()) {
				sql.append((index > 0) ? "," : "");
				sql.append(colName);
				bindArgs[index++] = values.get(colName);
			}
			sql.append(')');
			sql.append(" VALUES (");
			for (int i = 0; i < size; i++) {
				sql.append((i > 0) ? ",?" : "?");
			}
		} else {
			sql.append(") VALUES (NULL");
		}
		sql.append(')');
		return new SqliteCommitEntity(sql.toString(), bindArgs);
	}
}
