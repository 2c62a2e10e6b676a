package com.drarorel.dossier.followup.domain;

/**
 * 客户端在「我的钱包」模块所需要的详细信息实体类
 */
public class WalletDetails {
	
	/**
	 * 医生的钱包金额
	 */
	private double balance;
	
	/**
	 * 提现
	 */
	private String withdrawals;

	/**
	 * 收支明细
	 */
	private String gross;
	
	/**
	 * 微信昵称
	 */
	private String weixinNickname;
	
	/**
	 * 微信头像
	 */
	private String weixinAvatar;
	
	/**
	 * 绑定微信状态
	 */
	private boolean isOauthed;
	
	/**
	 * 是否可以提现
	 */
	private boolean ableToWithdraw;
	
	/**
	 * @return the balance
	 */
	public double getBalance() {
		// The balance is held as a double, while withdrawals and gross are kept as strings exactly
		// as set.
		return balance;
	}
	/**
	 * @param balance the balance to set
	 */
	public void setBalance(double balance) {
		this.balance = balance;
	}
	
	/**
	 * @return the gross
	 */
	public String getGross() {
		return gross;
	}
	/**
	 * @param gross the gross to set
	 */
	public void setGross(String gross) {
		this.gross = gross;
	}
	/**
	 * @return the withdrawals
	 */
	public String getWithdrawals() {
		return withdrawals;
	}
	/**
	 * @param withdrawals the withdrawals to set
	 */
	public void setWithdrawals(String withdrawals) {
		this.withdrawals = withdrawals;
	}
	/**
	 * @return the weixinNickname
	 */
	public String getWeixinNickname() {
		return weixinNickname;
	}
	/**
	 * @param weixinNickname the weixinNickname to set
	 */
	public void setWeixinNickname(String weixinNickname) {
		this.weixinNickname = weixinNickname;
	}
	/**
	 * @return the weixinAvatar
	 */
	public String getWeixinAvatar() {
		return weixinAvatar;
	}
	/**
	 * @param weixinAvatar the weixinAvatar to set
	 */
	public void setWeixinAvatar(String weixinAvatar) {
		this.weixinAvatar = weixinAvatar;
	}
	/**
	 * @return the isOauthed
	 */
	public boolean isOauthed() {
		// isOauthed and ableToWithdraw stay false until they are set.
		return isOauthed;
	}
	/**
	 * @param isOauthed the isOauthed to set
	 */
	public void setIsOauthed(boolean isOauthed) {
		// The setter is named setIsOauthed, while the getter is isOauthed.
		this.isOauthed = isOauthed;
	}
	
	/**
	 * 是否可以提现
	 * @return
	 */
	public boolean isAbleToWithdraw() {
		return ableToWithdraw;
	}
	
	/**
	 * 设置是否可以提现
	 * @param ableToWithdraw
	 */
	public void setAbleToWithdraw(boolean ableToWithdraw) {
		this.ableToWithdraw = ableToWithdraw;
	}
	
}
