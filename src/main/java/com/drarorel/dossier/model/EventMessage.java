/*
 * Carries an int type code and an optional Object payload, with nested subclasses that add the
 * named type constants for separate screens. Each subclass only forwards its two constructors to
 * the base, so a message is built with one of its constants and read back through getType and
 * getValue, and the receiver must cast the payload itself. The one-argument constructor leaves the
 * value null.
 */
package com.drarorel.dossier.model;

public class EventMessage {

	/**
	 * Codes overlap across subclasses, for example SHOW_VERIFY_INVITATION_CODE_RESULT and
	 * EVENT_INDEX_DOWNLOAD_COMPLETE_REFRESH are both 1, so a receiver must check the message's
	 * class as well as its type.
	 */
	private int type;
	/**
	 * Untyped payload whose runtime type depends on the event; nothing checks it here, so a wrong
	 * cast at the receiver fails with ClassCastException.
	 */
	private Object value;

	/**
	 * Leaves value null, so a receiver of such a message should not call methods on getValue().
	 */
	public EventMessage(int type) {
		setType(type);
	}

	public EventMessage(int type, Object value) {
		setType(type);
		setValue(value);
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	/**
	 * 随访添加通讯录患者事件
	 * 
	 */
	public static class FollowupAddContactListPatientEventMessage extends
			EventMessage {
		// 更新数据
		public static final int EVENT_REFRESH_LIST = 33;

		/**
		 * Like every subclass constructor here, this passes straight to EventMessage, so any int
		 * is accepted as the type, not only this class's constant.
		 */
		public FollowupAddContactListPatientEventMessage(int type) {
			super(type);
		}

		public FollowupAddContactListPatientEventMessage(int type, Object value) {
			super(type, value);
		}
	}

	/**
	 * 个人中心的表示定义
	 * 
	 */
	public static class UserCenterEventMessage extends EventMessage {
		// 邀请码验证结果
		public static final int SHOW_VERIFY_INVITATION_CODE_RESULT = 1;

		public UserCenterEventMessage(int type) {
			super(type);
		}

		public UserCenterEventMessage(int type, Object value) {
			super(type, value);
		}
	}

	/**
	 * 页面主体的消息定义
	 * 
	 */
	public static class MainTabEventMessage extends EventMessage {
		// 登出
		public static final int EVENT_MAIN_TAB_LOG_OUT = 23;

		// 切换Fragment
		public static final int EVENT_MAIN_TAB_SWITCH_FRAGMENT = 22;

		// 数据变化
		public static final int EVENT_MAIN_TAB_DATA_CHANGE = 21;

		public MainTabEventMessage(int type) {
			super(type);
		}

		public MainTabEventMessage(int type, Object value) {
			super(type, value);
		}
	}

	/**
	 * 查看图片页面的消息定义
	 * 
	 */
	public static class ViewImageEventMessage extends EventMessage {
		// 图片加载失败
		public static final int EVENT_VIEW_IMAGE_LOAD_FALIED = 13;

		// 图片加载成功
		public static final int EVENT_VIEW_IMAGE_LOAD_SUCCESS = 12;

		// 隐藏hint
		public static final int EVENT_VIEW_IMAGE_HIDE_HINT = 11;

		public ViewImageEventMessage(int type) {
			super(type);
		}

		public ViewImageEventMessage(int type, Object value) {
			super(type, value);
		}
	}

	/**
	 * 首页界面的消息定义
	 * 
	 */
	public static class IndexActivityEventMessage extends EventMessage {

		// 同步总进度
		public static final int EVENT_INDEX_SYNCHRONIZE_PROGRESS_ALL = 8;

		// 同步完成
		public static final int EVENT_INDEX_SYNCHRONIZE_PROGRESS_DONE = 7;

		// 显示toast
		public static final int EVENT_INDEX_SHOW_TOAST = 6;

		// 电子病历标签名变化
		public static final int EVENT_INDEX_TAG_NAME_CHANGED = 5;

		// 显示电子病历里面list
		public static final int EVENT_INDEX_SHOW_MEDICAL_RECORD_LIST = 4;

		// 重置group名称
		public static final int EVENT_RESET_GROUP_NAME = 3;

		// 监听日期变化
		public static final int EVENT_INDEX_DATE_CHANGE_REFRESH = 2;

		// 下载完成后刷新
		public static final int EVENT_INDEX_DOWNLOAD_COMPLETE_REFRESH = 1;

		// 上传完成后刷新
		public static final int EVENT_INDEX_UPLOAD_COMPLETE_REFRESH = 0;

		/**
		 * Index codes run from 0 to 8 and are distinct within this class; the constructor still
		 * does not check that type is one of them.
		 */
		public IndexActivityEventMessage(int type) {
			super(type);
		}

		public IndexActivityEventMessage(int type, Object value) {
			super(type, value);
		}
	}
}
