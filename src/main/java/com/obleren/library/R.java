package com.obleren.library;

public final class R {
	private R() {
	}

	public static final class dimen {
		private dimen() {
		}

		public static final int fab_margin = 2131165335;
	}

	public static final class drawable {
		private drawable() {
		}

		public static final int umeng_socialize_back_icon = 2131231759;
		public static final int umeng_socialize_btn_bg = 2131231760;
		public static final int umeng_socialize_copy = 2131231761;
		public static final int umeng_socialize_copyurl = 2131231762;
		public static final int umeng_socialize_delete = 2131231763;
		public static final int umeng_socialize_edit_bg = 2131231764;
		public static final int umeng_socialize_fav = 2131231765;
		public static final int umeng_socialize_menu_default = 2131231766;
		public static final int umeng_socialize_more = 2131231767;
		public static final int umeng_socialize_qq = 2131231768;
		public static final int umeng_socialize_qzone = 2131231769;
		public static final int umeng_socialize_share_music = 2131231770;
		public static final int umeng_socialize_share_video = 2131231771;
		public static final int umeng_socialize_share_web = 2131231772;
		public static final int umeng_socialize_sina = 2131231773;
		public static final int umeng_socialize_sms = 2131231774;
		public static final int umeng_socialize_wechat = 2131231775;
		public static final int umeng_socialize_wxcircle = 2131231776;
	}

	public static final class id {
		private id() {
		}

		public static final int progress_bar_parent = 2131297620;
		public static final int root = 2131297747;
		public static final int socialize_image_view = 2131297925;
		public static final int socialize_text_view = 2131297926;
		public static final int umeng_back = 2131298196;
		public static final int umeng_del = 2131298197;
		public static final int umeng_image_edge = 2131298198;
		public static final int umeng_share_btn = 2131298199;
		public static final int umeng_share_icon = 2131298200;
		public static final int umeng_socialize_follow = 2131298201;
		public static final int umeng_socialize_follow_check = 2131298202;
		public static final int umeng_socialize_share_bottom_area = 2131298203;
		public static final int umeng_socialize_share_edittext = 2131298204;
		public static final int umeng_socialize_share_titlebar = 2131298205;
		public static final int umeng_socialize_share_word_num = 2131298206;
		public static final int umeng_socialize_titlebar = 2131298207;
		public static final int umeng_title = 2131298208;
		public static final int umeng_web_title = 2131298209;
		public static final int webView = 2131298376;
	}

	public static final class layout {
		private layout() {
		}

		public static final int socialize_share_menu_item = 2131493359;
		public static final int umeng_socialize_oauth_dialog = 2131493384;
		public static final int umeng_socialize_share = 2131493385;
	}

	public static final class string {
		private string() {
		}

		public static final int title_activity_main = 2131756334;
		public static final int umeng_socialize_sharetodouban = 2131756346;
		public static final int umeng_socialize_sharetolinkin = 2131756347;
		public static final int umeng_socialize_sharetorenren = 2131756348;
		public static final int umeng_socialize_sharetosina = 2131756349;
		public static final int umeng_socialize_sharetotencent = 2131756350;
		public static final int umeng_socialize_sharetotwitter = 2131756351;
	}

	public static final class style {
		private style() {
		}

		public static final int AppTheme = 2131820562;
		public static final int AppTheme_AppBarOverlay = 2131820563;
		public static final int AppTheme_NoActionBar = 2131820564;
		public static final int AppTheme_PopupOverlay = 2131820565;
		public static final int Theme_UMDefault = 2131821064;
		public static final int umeng_socialize_popup_dialog = 2131821346;
	}
}
