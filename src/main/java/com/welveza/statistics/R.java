package com.welveza.statistics;

public final class R {
    private R() {
    }

    public static final class id {
        public static final int sensors_analytics_debug_mode_cancel = 2131297839;
        public static final int sensors_analytics_debug_mode_message = 2131297840;
        public static final int sensors_analytics_debug_mode_only = 2131297841;
        public static final int sensors_analytics_debug_mode_title = 2131297842;
        public static final int sensors_analytics_debug_mode_track = 2131297843;
        public static final int sensors_analytics_loading = 2131297844;
        public static final int sensors_analytics_pairing_code = 2131297845;
        public static final int sensors_analytics_rotate_layout = 2131297846;
        public static final int sensors_analytics_tag_view_activity = 2131297847;
        public static final int sensors_analytics_tag_view_exposure_key = 2131297848;
        public static final int sensors_analytics_tag_view_fragment_name = 2131297849;
        public static final int sensors_analytics_tag_view_fragment_name2 = 2131297850;
        public static final int sensors_analytics_tag_view_id = 2131297851;
        public static final int sensors_analytics_tag_view_ignored = 2131297852;
        public static final int sensors_analytics_tag_view_keyboard = 2131297853;
        public static final int sensors_analytics_tag_view_onclick_timestamp = 2131297854;
        public static final int sensors_analytics_tag_view_properties = 2131297855;
        public static final int sensors_analytics_tag_view_rn_key = 2131297856;
        public static final int sensors_analytics_tag_view_value = 2131297857;
        public static final int sensors_analytics_tag_view_webview = 2131297858;
        public static final int sensors_analytics_tag_view_webview_visual = 2131297859;
        public static final int sensors_analytics_verification_code_title = 2131297860;
        public static final int sensorsdata_analytics_loading_image1 = 2131297861;
        public static final int sensorsdata_analytics_loading_image2 = 2131297862;
        public static final int sensorsdata_analytics_loading_image3 = 2131297863;
        public static final int sensorsdata_analytics_loading_image4 = 2131297864;

        private id() {
        }
    }

    public static final class layout {
        public static final int sensors_analytics_debug_mode_dialog_content = 2131493351;
        public static final int sensors_analytics_dialog_loading = 2131493352;
        public static final int sensors_analytics_verification_code = 2131493353;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131755098;
        public static final int sensors_analytics_ad_channel = 2131756107;
        public static final int sensors_analytics_ad_create_link_callback_missing = 2131756108;
        public static final int sensors_analytics_ad_create_link_channel_name_missing = 2131756109;
        public static final int sensors_analytics_ad_create_link_common_redirect_url_missing = 2131756110;
        public static final int sensors_analytics_ad_create_link_custom_url_error = 2131756111;
        public static final int sensors_analytics_ad_create_link_no_network = 2131756112;
        public static final int sensors_analytics_ad_create_link_response_data_error = 2131756113;
        public static final int sensors_analytics_ad_create_link_success = 2131756114;
        public static final int sensors_analytics_ad_create_link_template_id_missing = 2131756115;
        public static final int sensors_analytics_ad_create_link_token_missing = 2131756116;
        public static final int sensors_analytics_ad_dialog_activate = 2131756117;
        public static final int sensors_analytics_ad_dialog_cancel = 2131756118;
        public static final int sensors_analytics_ad_dialog_content = 2131756119;
        public static final int sensors_analytics_ad_dialog_ok = 2131756120;
        public static final int sensors_analytics_ad_dialog_starting = 2131756121;
        public static final int sensors_analytics_ad_dialog_title = 2131756122;
        public static final int sensors_analytics_ad_error_debug_fail_content = 2131756123;
        public static final int sensors_analytics_ad_error_debug_fail_title = 2131756124;
        public static final int sensors_analytics_ad_error_network = 2131756125;
        public static final int sensors_analytics_ad_error_project = 2131756126;
        public static final int sensors_analytics_ad_error_request = 2131756127;
        public static final int sensors_analytics_ad_error_retry = 2131756128;
        public static final int sensors_analytics_ad_error_url = 2131756129;
        public static final int sensors_analytics_ad_error_whitelist = 2131756130;
        public static final int sensors_analytics_ad_listener = 2131756131;
        public static final int sensors_analytics_ad_whitelist_platform_error = 2131756132;
        public static final int sensors_analytics_ad_whitelist_project_error = 2131756133;
        public static final int sensors_analytics_ad_whitelist_request_falied = 2131756134;
        public static final int sensors_analytics_ad_whitelist_request_success = 2131756135;
        public static final int sensors_analytics_common_cancel = 2131756136;
        public static final int sensors_analytics_common_continue = 2131756137;
        public static final int sensors_analytics_common_no = 2131756138;
        public static final int sensors_analytics_common_ok = 2131756139;
        public static final int sensors_analytics_common_title = 2131756140;
        public static final int sensors_analytics_debug_and_track = 2131756141;
        public static final int sensors_analytics_debug_name_default = 2131756142;
        public static final int sensors_analytics_debug_name_only = 2131756143;
        public static final int sensors_analytics_debug_name_track = 2131756144;
        public static final int sensors_analytics_debug_only = 2131756145;
        public static final int sensors_analytics_debug_tip_off = 2131756146;
        public static final int sensors_analytics_debug_tip_only = 2131756147;
        public static final int sensors_analytics_debug_tip_track = 2131756148;
        public static final int sensors_analytics_debug_view_title = 2131756149;
        public static final int sensors_analytics_encrypt_disable = 2131756150;
        public static final int sensors_analytics_encrypt_fail = 2131756151;
        public static final int sensors_analytics_encrypt_key_null = 2131756152;
        public static final int sensors_analytics_encrypt_pass = 2131756153;
        public static final int sensors_analytics_encrypt_sdk_fail = 2131756154;
        public static final int sensors_analytics_encrypt_verify_fail_type = 2131756155;
        public static final int sensors_analytics_encrypt_verify_fail_version = 2131756156;
        public static final int sensors_analytics_heatmap = 2131756157;
        public static final int sensors_analytics_heatmap_dialog_error = 2131756158;
        public static final int sensors_analytics_heatmap_mobile_name = 2131756159;
        public static final int sensors_analytics_heatmap_network_fail = 2131756160;
        public static final int sensors_analytics_heatmap_sdk_fail = 2131756161;
        public static final int sensors_analytics_heatmap_wifi_name = 2131756162;
        public static final int sensors_analytics_popwindow_fail = 2131756163;
        public static final int sensors_analytics_remote_config = 2131756164;
        public static final int sensors_analytics_remote_fail = 2131756165;
        public static final int sensors_analytics_remote_other_error = 2131756166;
        public static final int sensors_analytics_remote_succeed = 2131756167;
        public static final int sensors_analytics_remote_tip_error_appid = 2131756168;
        public static final int sensors_analytics_remote_tip_error_disable_network = 2131756169;
        public static final int sensors_analytics_remote_tip_error_disable_remote = 2131756170;
        public static final int sensors_analytics_remote_tip_error_network = 2131756171;
        public static final int sensors_analytics_remote_tip_error_os = 2131756172;
        public static final int sensors_analytics_remote_tip_error_project = 2131756173;
        public static final int sensors_analytics_remote_tip_error_qrcode = 2131756174;
        public static final int sensors_analytics_remote_version_error = 2131756175;
        public static final int sensors_analytics_remote_version_tip = 2131756176;
        public static final int sensors_analytics_visual = 2131756177;
        public static final int sensors_analytics_visual_appid_error = 2131756178;
        public static final int sensors_analytics_visual_cache_error = 2131756179;
        public static final int sensors_analytics_visual_cache_no_property_error = 2131756180;
        public static final int sensors_analytics_visual_code_loading = 2131756181;
        public static final int sensors_analytics_visual_code_title = 2131756182;
        public static final int sensors_analytics_visual_config_error = 2131756183;
        public static final int sensors_analytics_visual_dialog_error = 2131756184;
        public static final int sensors_analytics_visual_event_error = 2131756185;
        public static final int sensors_analytics_visual_getProperty_error = 2131756186;
        public static final int sensors_analytics_visual_heatmap_sdk_fail = 2131756187;
        public static final int sensors_analytics_visual_mobile_name = 2131756188;
        public static final int sensors_analytics_visual_network_fail = 2131756189;
        public static final int sensors_analytics_visual_other_error = 2131756190;
        public static final int sensors_analytics_visual_parseProperty_error = 2131756191;
        public static final int sensors_analytics_visual_property_error = 2131756192;
        public static final int sensors_analytics_visual_property_switch_error = 2131756193;
        public static final int sensors_analytics_visual_regex_error = 2131756194;
        public static final int sensors_analytics_visual_sa_flutter_error = 2131756195;
        public static final int sensors_analytics_visual_sa_h5 = 2131756196;
        public static final int sensors_analytics_visual_sa_h5_error = 2131756197;
        public static final int sensors_analytics_visual_sa_h5_error_link = 2131756198;
        public static final int sensors_analytics_visual_sdk_fail = 2131756199;
        public static final int sensors_analytics_visual_switch_error = 2131756200;
        public static final int sensors_analytics_visual_wifi_name = 2131756201;

        private string() {
        }
    }
}
