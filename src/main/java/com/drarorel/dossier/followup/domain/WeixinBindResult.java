/*
 * Carries the outcome of a WeChat binding as three strings: the account nickname, the avatar
 * address and the binding state. Android can pass it between components through Parcel, with the
 * protected constructor and writeToParcel mirroring each other field by field.
 */
package com.drarorel.dossier.followup.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 微信绑定逻辑处理之后的结果
 */
public class WeixinBindResult implements Parcelable {
	
	/**
	 * 微信昵称
	 */
	private String weixinNickname;
	
	/**
	 * 微信头像的地址
	 */
	private String weixinAvatar;
	
	/**
	 * 绑定状态
	 */
	private String boundState;

	/**
	 * Reads the nickname, avatar and binding state in the same order writeToParcel writes them.
	 * Reordering either side swaps the values on the receiving end.
	 */
	protected WeixinBindResult(Parcel in) {
		this.weixinNickname = in.readString();
		this.weixinAvatar = in.readString();
		this.boundState = in.readString();
	}
	
	public WeixinBindResult() {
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
	 * @return the boundState
	 */
	public String getBoundState() {
		return boundState;
	}

	/**
	 * @param boundState the boundState to set
	 */
	public void setBoundState(String boundState) {
		this.boundState = boundState;
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.weixinNickname);
		dest.writeString(this.weixinAvatar);
		dest.writeString(this.boundState);
	}
	
	/**
	 * The platform finds CREATOR by name to rebuild instances through the protected constructor.
	 * newArray only allocates an array of nulls for the caller to fill.
	 */
	public static final Parcelable.Creator<WeixinBindResult> CREATOR = new Parcelable.Creator<WeixinBindResult>() {  
		  
        @Override  
        public WeixinBindResult createFromParcel(Parcel source) {  
            return new WeixinBindResult(source);  
        }  
  
        @Override  
        public WeixinBindResult[] newArray(int size) {  
            return new WeixinBindResult[size];  
        }  
    };


	
}
