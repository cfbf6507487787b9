package com.bokecc.szmainmodule;

/**
 * 主模块资源索引：各字段取 R 中同名资源的值（StringRes 中的图标条目取图片资源）
 */
public final class Resources {

    public static final class LayoutRes {
        public static final int activity_cloud_class_detail = R.layout.activity_cloud_class_detail;
        public static final int activity_course_desc = R.layout.activity_course_desc;
        public static final int activity_download_manager = R.layout.activity_download_manager;
        public static final int activity_user_info = R.layout.activity_user_info;
        public static final int activity_user_name_modify = R.layout.activity_user_name_modify;
        public static final int activity_user_order = R.layout.activity_user_order;
        public static final int activity_user_order_detail = R.layout.activity_user_order_detail;
        public static final int listen_class_fragment = R.layout.listen_class_fragment;
        public static final int listen_class_popup_diaog = R.layout.listen_class_popup_diaog;
        public static final int pay_order_info_popup_diaog = R.layout.pay_order_info_popup_diaog;
        public static final int pickerview_custom_lunar = R.layout.pickerview_custom_lunar;
        public static final int select_class_fragment = R.layout.select_class_fragment;
        public static final int user_self_fragment = R.layout.user_self_fragment;
        public static final int view_listen_class_item = R.layout.view_listen_class_item;
        public static final int view_order_item = R.layout.view_order_item;
    }

    public static final class IdRes {
        public static final int action_title = R.id.action_title;
        public static final int actionbar_title = R.id.actionbar_title;
        public static final int actionbar_view = R.id.actionbar_view;
        public static final int actualAmount = R.id.actualAmount;
        public static final int btn_do_cancel = R.id.btn_do_cancel;
        public static final int btn_do_pay = R.id.btn_do_pay;
        public static final int btn_pay = R.id.btn_pay;
        public static final int btn_request_refund = R.id.btn_request_refund;
        public static final int cancel_btn = R.id.cancel_btn;
        public static final int cancel_signup = R.id.cancel_signup;
        public static final int claas_option_layer = R.id.claas_option_layer;
        public static final int class_schedule_icon = R.id.class_schedule_icon;
        public static final int class_title = R.id.class_title;
        public static final int course_total_period = R.id.course_total_period;
        public static final int create_time = R.id.create_time;
        public static final int current_price = R.id.current_price;
        public static final int divider = R.id.divider;
        public static final int first_divider = R.id.first_divider;
        public static final int go_login = R.id.go_login;
        public static final int go_register = R.id.go_register;
        public static final int has_read = R.id.has_read;
        public static final int intro_container = R.id.intro_container;
        public static final int iv_class_cover = R.id.iv_class_cover;
        public static final int iv_edit_del = R.id.iv_edit_del;
        public static final int iv_live_cover = R.id.iv_live_cover;
        public static final int iv_order_cover = R.id.iv_order_cover;
        public static final int iv_screen_class = R.id.iv_screen_class;
        public static final int layer_class_desc = R.id.layer_class_desc;
        public static final int layer_class_list = R.id.layer_class_list;
        public static final int left_bottom = R.id.left_bottom;
        public static final int listen_class_container = R.id.listen_class_container;
        public static final int live_course_desc = R.id.live_course_desc;
        public static final int live_course_title = R.id.live_course_title;
        public static final int live_detail_bottom = R.id.live_detail_bottom;
        public static final int live_divider = R.id.live_divider;
        public static final int ll_no_course = R.id.ll_no_course;
        public static final int ll_no_token_layer = R.id.ll_no_token_layer;
        public static final int ll_order_item = R.id.ll_order_item;
        public static final int modify_finish = R.id.modify_finish;
        public static final int name_edit = R.id.name_edit;
        public static final int open_desc = R.id.open_desc;
        public static final int option_class_desc = R.id.option_class_desc;
        public static final int option_class_list = R.id.option_class_list;
        public static final int order_class_title = R.id.order_class_title;
        public static final int order_number = R.id.order_number;
        public static final int order_price = R.id.order_price;
        public static final int order_second_divider = R.id.order_second_divider;
        public static final int order_status = R.id.order_status;
        public static final int original_price = R.id.original_price;
        public static final int outside_view = R.id.outside_view;
        public static final int pagerStrip = R.id.pagerStrip;
        public static final int pay_status = R.id.pay_status;
        public static final int pay_time = R.id.pay_time;
        public static final int phone_num = R.id.phone_num;
        public static final int refreshLayout = R.id.refreshLayout;
        public static final int refresh_container = R.id.refresh_container;
        public static final int refund_status = R.id.refund_status;
        public static final int right_bottom = R.id.right_bottom;
        public static final int rl_account_safe = R.id.rl_account_safe;
        public static final int rl_below_video_info = R.id.rl_below_video_info;
        public static final int rl_class_schedule = R.id.rl_class_schedule;
        public static final int rl_download_manager = R.id.rl_download_manager;
        public static final int rl_name = R.id.rl_name;
        public static final int rl_order = R.id.rl_order;
        public static final int rl_setting = R.id.rl_setting;
        public static final int rl_sex_options = R.id.rl_sex_options;
        public static final int rl_timeout_course = R.id.rl_timeout_course;
        public static final int rl_user_self_info = R.id.rl_user_self_info;
        public static final int rv_class_list = R.id.rv_class_list;
        public static final int scrollableLayout = R.id.scrollableLayout;
        public static final int second_divider = R.id.second_divider;
        public static final int service_agreement = R.id.service_agreement;
        public static final int setting_back = R.id.setting_back;
        public static final int sex_options = R.id.sex_options;
        public static final int sliding_tab_divider = R.id.sliding_tab_divider;
        public static final int sliding_tab_layer = R.id.sliding_tab_layer;
        public static final int teacher_head_icon = R.id.teacher_head_icon;
        public static final int teacher_info = R.id.teacher_info;
        public static final int teacher_info_container = R.id.teacher_info_container;
        public static final int teacher_name = R.id.teacher_name;
        public static final int teacher_title = R.id.teacher_title;
        public static final int tv_address = R.id.tv_address;
        public static final int tv_birth_date = R.id.tv_birth_date;
        public static final int tv_cancel = R.id.tv_cancel;
        public static final int tv_class_flag = R.id.tv_class_flag;
        public static final int tv_finish = R.id.tv_finish;
        public static final int tv_order_flag = R.id.tv_order_flag;
        public static final int tv_overPeriodr = R.id.tv_overPeriodr;
        public static final int tv_submit_order_info = R.id.tv_submit_order_info;
        public static final int tv_to_sign = R.id.tv_to_sign;
        public static final int up_class = R.id.up_class;
        public static final int user_nikename = R.id.user_nikename;
        public static final int user_register_login_tip = R.id.user_register_login_tip;
        public static final int user_self_user_icon = R.id.user_self_user_icon;
        public static final int user_self_user_name = R.id.user_self_user_name;
        public static final int validity_period = R.id.validity_period;
        public static final int viewpager = R.id.viewpager;
    }

    public static final class DrawableRes {
        public static final int ic_cloudclass_flag_bg = R.drawable.ic_cloudclass_flag_bg;
        public static final int ic_live_flag_bg = R.drawable.ic_live_flag_bg;
        public static final int ic_vod_flag_bg = R.drawable.ic_vod_flag_bg;
        public static final int placeholder_class_loading = R.drawable.placeholder_class_loading;
    }

    public static final class StringRes {
        public static final int default_head_icon = R.mipmap.default_head_icon;
        public static final int ic_cloudclass_flag_bg = R.drawable.ic_cloudclass_flag_bg;
        public static final int ic_live_flag_bg = R.drawable.ic_live_flag_bg;
        public static final int ic_vod_flag_bg = R.drawable.ic_vod_flag_bg;
        public static final int label_select_picture = R.string.label_select_picture;
        public static final int toast_cannot_retrieve_cropped_image = R.string.toast_cannot_retrieve_cropped_image;
        public static final int toast_cannot_retrieve_selected_image = R.string.toast_cannot_retrieve_selected_image;
        public static final int toast_unexpected_error = R.string.toast_unexpected_error;
    }

    public static final class StyleRes {
        public static final int BottomDialog = R.style.BottomDialog;
    }
}
