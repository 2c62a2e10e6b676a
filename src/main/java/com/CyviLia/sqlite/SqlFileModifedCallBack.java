/*
 * Callback interface with one method taking no arguments and returning nothing.
 */
package com.CyviLia.sqlite;

public interface SqlFileModifedCallBack {
	void AfterSqlFileModifed();
}
