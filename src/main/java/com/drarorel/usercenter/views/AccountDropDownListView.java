/*
 * A relative layout that inflates the account-list layout into itself and keeps its ListView.
 * Callers fill it with cached accounts through setAccounts and handle taps through
 * setItemClickListener.
 */
package com.drarorel.usercenter.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.drarorel.usercenter.R;
import com.drarorel.usercenter.adpters.AccountListAdapter;
import com.drarorel.usercenter.models.CachedAccount;

import java.util.List;

public class AccountDropDownListView extends RelativeLayout {

	private Context context;
	private ListView listView;

	public AccountDropDownListView(Context context) {
		super(context);
		this.context = context;

		init();
	}

	private void init() {
		// Inflating with this view as root attaches the layout to this view and returns this view,
		// so findViewById searches the inflated children.
		View rootView = LayoutInflater.from(context).inflate(R.layout.user_center_account_list, this);

		listView = (ListView) rootView.findViewById(R.id.account_list);
	}

	/**
	 * 设置账户列表项
	 *
	 * @param accountList
	 */
	public void setAccounts(List<CachedAccount> accountList) {
		// Each call builds a new adapter and replaces the old one, so the list shows only the
		// latest accounts.
		AccountListAdapter adapter = new AccountListAdapter(context);
		adapter.setData(accountList);
		listView.setAdapter(adapter);
	}

	public void setItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}
}
