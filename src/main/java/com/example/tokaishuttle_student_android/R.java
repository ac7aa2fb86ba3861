package com.example.tokaishuttle_student_android;

public final class R {

	public static final class color {
		public static int active_green = 0x7f05001b;
		public static int black = 0x7f050022;
		public static int dark_gray = 0x7f050040;
		public static int dynamic_route_green = 0x7f05006b;
		public static int error_red = 0x7f05006e;
		public static int gray_opacity_10 = 0x7f050071;
		public static int gray_opacity_20 = 0x7f050072;
		public static int gray_opacity_30 = 0x7f050073;
		public static int gray_opacity_40 = 0x7f050074;
		public static int gray_opacity_50 = 0x7f050075;
		public static int inactive_red = 0x7f050078;
		public static int medium_gray = 0x7f0502d0;
		public static int nav_item_color = 0x7f050308;
		public static int nav_item_selected = 0x7f050309;
		public static int nav_item_unselected = 0x7f05030a;
		public static int primary = 0x7f05030d;
		public static int primary_blue = 0x7f05030e;
		public static int purple_200 = 0x7f050317;
		public static int purple_500 = 0x7f050318;
		public static int purple_700 = 0x7f050319;
		public static int requested_orange = 0x7f05031a;
		public static int route_blue = 0x7f05031d;
		public static int secondary = 0x7f05031e;
		public static int system_blue = 0x7f050329;
		public static int teal_200 = 0x7f05032a;
		public static int teal_700 = 0x7f05032b;
		public static int tokai_blue = 0x7f05032c;
		public static int tokai_blue_light = 0x7f05032d;
		public static int white = 0x7f050330;

		private color() {}
	}
	public static final class dimen {
		public static int activity_horizontal_margin = 0x7f060051;
		public static int activity_vertical_margin = 0x7f060052;
		public static int border_width = 0x7f060054;
		public static int bottom_nav_height = 0x7f060055;
		public static int button_corner_radius = 0x7f060058;
		public static int button_padding = 0x7f060059;
		public static int card_corner_radius = 0x7f06005a;
		public static int card_padding = 0x7f06005b;
		public static int carousel_height = 0x7f06005f;
		public static int input_corner_radius = 0x7f0600a5;
		public static int input_padding = 0x7f0600a6;
		public static int logo_height = 0x7f0600aa;
		public static int logo_width = 0x7f0600ab;
		public static int spacing_large = 0x7f06032b;
		public static int spacing_medium = 0x7f06032c;
		public static int spacing_small = 0x7f06032d;
		public static int spacing_xlarge = 0x7f06032e;
		public static int spacing_xxlarge = 0x7f06032f;
		public static int spacing_xxxlarge = 0x7f060330;

		private dimen() {}
	}
	public static final class drawable {
		public static int bottom_sheet_background = 0x7f070079;
		public static int bus_location_pin = 0x7f070082;
		public static int bus_stop_card_background = 0x7f070083;
		public static int bus_stop_pin = 0x7f070084;
		public static int bus_stop_pin_requested = 0x7f070085;
		public static int bus_stop_pin_selected = 0x7f070086;
		public static int button_background_blue = 0x7f070087;
		public static int drag_handle_background = 0x7f0700a0;
		public static int hawaii_tokai_international_logo = 0x7f0700a3;
		public static int htic_shuttle_app_icon = 0x7f0700a4;
		public static int ic_bus = 0x7f0700a6;
		public static int ic_checkmark = 0x7f0700ad;
		public static int ic_chevron_down = 0x7f0700ae;
		public static int ic_chevron_up = 0x7f0700af;
		public static int ic_circle = 0x7f0700b0;
		public static int ic_close = 0x7f0700b3;
		public static int ic_dashboard_black_24dp = 0x7f0700b4;
		public static int ic_external_link = 0x7f0700b5;
		public static int ic_home_black_24dp = 0x7f0700b6;
		public static int ic_launcher_background = 0x7f0700b8;
		public static int ic_launcher_foreground = 0x7f0700b9;
		public static int ic_link = 0x7f0700ba;
		public static int ic_location = 0x7f0700bb;
		public static int ic_location_fill = 0x7f0700bc;
		public static int ic_notifications_black_24dp = 0x7f0700c4;
		public static int ic_person = 0x7f0700c5;
		public static int ic_settings = 0x7f0700c7;
		public static int info_bar_background = 0x7f0700c9;
		public static int inner_circle = 0x7f0700ca;
		public static int loading_card_background = 0x7f0700cb;
		public static int loading_dot = 0x7f0700cc;
		public static int location_icon_background = 0x7f0700cd;
		public static int nav_background_shadow = 0x7f070108;
		public static int pill_button_active = 0x7f070117;
		public static int pill_button_inactive = 0x7f070118;
		public static int pulsing_ring = 0x7f070119;
		public static int rotating_ring = 0x7f07011a;
		public static int scheduled_time_background = 0x7f07011b;
		public static int status_banner_background = 0x7f07011c;
		public static int tokailonglogo = 0x7f07011e;

		private drawable() {}
	}
	public static final class id {
		public static int account_management_layout = 0x7f080031;
		public static int add_password_button = 0x7f080049;
		public static int address_section = 0x7f08004a;
		public static int auth_forms_layout = 0x7f08005a;
		public static int bus_icon = 0x7f080071;
		public static int bus_stop_address = 0x7f080072;
		public static int bus_stop_carousel = 0x7f080073;
		public static int bus_stop_description = 0x7f080074;
		public static int bus_stop_hours = 0x7f080075;
		public static int bus_stop_name = 0x7f080076;
		public static int bus_stop_name_header = 0x7f080077;
		public static int bus_stop_pin = 0x7f080078;
		public static int bus_stop_status = 0x7f080079;
		public static int cancel_divider = 0x7f08007e;
		public static int cancel_request_button = 0x7f08007f;
		public static int cancel_section = 0x7f080080;
		public static int carousel_container = 0x7f080081;
		public static int change_first_name_input = 0x7f08008b;
		public static int change_first_name_layout = 0x7f08008c;
		public static int change_last_name_input = 0x7f08008d;
		public static int change_last_name_layout = 0x7f08008e;
		public static int change_name_button = 0x7f08008f;
		public static int change_password_button = 0x7f080090;
		public static int close_button = 0x7f080099;
		public static int container = 0x7f08009f;
		public static int default_view_button = 0x7f0800b2;
		public static int delete_account_button = 0x7f0800b3;
		public static int destination_name = 0x7f0800bb;
		public static int distance_text = 0x7f0800c4;
		public static int dot1 = 0x7f0800c5;
		public static int dot2 = 0x7f0800c6;
		public static int dot3 = 0x7f0800c7;
		public static int email_input = 0x7f0800d9;
		public static int email_layout = 0x7f0800da;
		public static int error_message = 0x7f0800e0;
		public static int estimated_arrival_time = 0x7f0800e2;
		public static int first_name_input = 0x7f0800eb;
		public static int first_name_layout = 0x7f0800ec;
		public static int forgot_password_link = 0x7f0800f6;
		public static int hint_chevron = 0x7f080105;
		public static int hint_section = 0x7f080106;
		public static int hint_text = 0x7f080107;
		public static int inactive_container = 0x7f080116;
		public static int info_bar_container = 0x7f08011a;
		public static int inner_circle = 0x7f08011b;
		public static int invitation_code_input = 0x7f08011d;
		public static int invitation_code_layout = 0x7f08011e;
		public static int invitation_code_layout_input = 0x7f08011f;
		public static int last_name_input = 0x7f080127;
		public static int last_name_layout = 0x7f080128;
		public static int link_text = 0x7f080131;
		public static int links_container = 0x7f080132;
		public static int links_section = 0x7f080133;
		public static int loading_dots = 0x7f080136;
		public static int loading_instruction = 0x7f080137;
		public static int loading_layout = 0x7f080138;
		public static int loading_overlay = 0x7f080139;
		public static int loading_subtitle_text = 0x7f08013a;
		public static int loading_title = 0x7f08013b;
		public static int loading_title_text = 0x7f08013c;
		public static int login_email_input = 0x7f08013e;
		public static int login_email_layout = 0x7f08013f;
		public static int login_form = 0x7f080140;
		public static int login_mode_button = 0x7f080141;
		public static int login_required_text = 0x7f080142;
		public static int logo_image = 0x7f080143;
		public static int map_container = 0x7f080146;
		public static int map_fragment = 0x7f080147;
		public static int middle_ring = 0x7f080163;
		public static int mobile_navigation = 0x7f080165;
		public static int mode_switch_link = 0x7f080166;
		public static int mode_toggle_group = 0x7f080167;
		public static int nav_account_button = 0x7f080187;
		public static int nav_host_fragment_activity_main = 0x7f080189;
		public static int nav_shuttle_button = 0x7f08018b;
		public static int nav_view = 0x7f08018c;
		public static int navigation_account = 0x7f08018d;
		public static int navigation_shuttle = 0x7f080195;
		public static int outer_ring = 0x7f0801b2;
		public static int password_input = 0x7f0801bc;
		public static int password_layout = 0x7f0801bd;
		public static int password_reset_email_input = 0x7f0801be;
		public static int password_reset_email_layout = 0x7f0801bf;
		public static int password_status_text = 0x7f0801c0;
		public static int request_stop_button = 0x7f0801d1;
		public static int requested_stop_container = 0x7f0801d2;
		public static int requested_stop_name = 0x7f0801d3;
		public static int save_name_button = 0x7f0801dd;
		public static int scheduled_time_container = 0x7f0801e2;
		public static int scheduled_time_text = 0x7f0801e3;
		public static int send_reset_button = 0x7f0801f7;
		public static int settings_delete_account_button = 0x7f0801f8;
		public static int settings_display_name = 0x7f0801f9;
		public static int settings_email = 0x7f0801fa;
		public static int settings_icon = 0x7f0801fb;
		public static int sign_out_button = 0x7f080202;
		public static int signup_form = 0x7f080203;
		public static int signup_mode_button = 0x7f080204;
		public static int splash_logo = 0x7f080212;
		public static int state_hints = 0x7f080221;
		public static int status_banner = 0x7f080224;
		public static int status_indicator = 0x7f080225;
		public static int status_text = 0x7f080226;
		public static int submit_button = 0x7f08022b;
		public static int text_dashboard = 0x7f080243;
		public static int text_home = 0x7f080244;
		public static int text_notifications = 0x7f080248;
		public static int time_info_container = 0x7f080250;
		public static int time_info_divider = 0x7f080251;
		public static int time_info_section = 0x7f080252;
		public static int travel_time_text = 0x7f080264;
		public static int user_email_text = 0x7f08026b;
		public static int user_info_card = 0x7f08026c;
		public static int user_invitation_code_text = 0x7f08026d;
		public static int user_name_text = 0x7f08026e;
		public static int welcome_text = 0x7f080279;

		private id() {}
	}
	public static final class layout {
		public static int activity_main = 0x7f0b001c;
		public static int activity_splash = 0x7f0b001d;
		public static int bottom_sheet_bus_stop_detail = 0x7f0b001e;
		public static int dialog_change_name = 0x7f0b0031;
		public static int dialog_password_reset = 0x7f0b0032;
		public static int dialog_settings = 0x7f0b0033;
		public static int fragment_account = 0x7f0b0034;
		public static int fragment_dashboard = 0x7f0b0035;
		public static int fragment_home = 0x7f0b0036;
		public static int fragment_notifications = 0x7f0b0037;
		public static int fragment_requested_stop = 0x7f0b0038;
		public static int fragment_shuttle = 0x7f0b0039;
		public static int inactive_shuttle_state = 0x7f0b003c;
		public static int item_bus_stop_card = 0x7f0b003d;
		public static int item_link = 0x7f0b003e;
		public static int journey_info_bar = 0x7f0b003f;
		public static int loading_state = 0x7f0b0040;
		public static int ride_request_loading = 0x7f0b007a;
		public static int status_banner = 0x7f0b007e;

		private layout() {}
	}
	public static final class menu {
		public static int bottom_nav_menu = 0x7f0d0000;

		private menu() {}
	}
	public static final class mipmap {
		public static int ic_launcher = 0x7f0e0000;
		public static int ic_launcher_round = 0x7f0e0001;

		private mipmap() {}
	}
	public static final class navigation {
		public static int mobile_navigation = 0x7f0f0000;

		private navigation() {}
	}
	public static final class string {
		public static int account_created_success = 0x7f12001b;
		public static int active = 0x7f12001c;
		public static int add_password = 0x7f12001d;
		public static int address = 0x7f12001e;
		public static int already_have_account_login = 0x7f12001f;
		public static int app_name = 0x7f120021;
		public static int cancel = 0x7f120030;
		public static int cancel_request = 0x7f120031;
		public static int change_name = 0x7f120032;
		public static int change_name_message = 0x7f120033;
		public static int change_name_title = 0x7f120034;
		public static int change_password = 0x7f120035;
		public static int confirm = 0x7f12004c;
		public static int creating_account = 0x7f12004e;
		public static int danger_zone = 0x7f12004f;
		public static int default_web_client_id = 0x7f120050;
		public static int delete = 0x7f120051;
		public static int delete_account = 0x7f120052;
		public static int delete_account_message = 0x7f120053;
		public static int delete_account_title = 0x7f120054;
		public static int dismiss = 0x7f120056;
		public static int display_name = 0x7f120057;
		public static int distance = 0x7f120058;
		public static int distance_format = 0x7f120059;
		public static int done = 0x7f12005a;
		public static int dont_have_account_signup = 0x7f12005b;
		public static int email = 0x7f12005c;
		public static int email_invalid = 0x7f12005d;
		public static int email_label = 0x7f12005e;
		public static int email_required = 0x7f12005f;
		public static int email_sent_title = 0x7f120060;
		public static int en_route_to = 0x7f120061;
		public static int enter_email = 0x7f120062;
		public static int error = 0x7f120063;
		public static int estimated_arrival = 0x7f120066;
		public static int first_name = 0x7f12006d;
		public static int first_name_required = 0x7f12006e;
		public static int forgot_password = 0x7f12006f;
		public static int gcm_defaultSenderId = 0x7f120070;
		public static int google_api_key = 0x7f120071;
		public static int google_app_id = 0x7f120072;
		public static int google_crash_reporting_api_key = 0x7f120073;
		public static int google_storage_bucket = 0x7f120074;
		public static int htic_rider = 0x7f120076;
		public static int info_title = 0x7f120078;
		public static int invitation_code_error_title = 0x7f120079;
		public static int invitation_code_expired = 0x7f12007a;
		public static int invitation_code_hint = 0x7f12007b;
		public static int invitation_code_invalid = 0x7f12007c;
		public static int invitation_code_label = 0x7f12007d;
		public static int invitation_code_required = 0x7f12007e;
		public static int keep_app_open = 0x7f120080;
		public static int keep_app_open_email = 0x7f120081;
		public static int keep_app_open_loading = 0x7f120082;
		public static int keep_app_open_login = 0x7f120083;
		public static int last_name = 0x7f120084;
		public static int last_name_required = 0x7f120085;
		public static int loading_details = 0x7f120086;
		public static int loading_shuttle_status = 0x7f120087;
		public static int log_in = 0x7f120088;
		public static int log_in_button = 0x7f120089;
		public static int logging_in = 0x7f12008a;
		public static int login_error_title = 0x7f12008b;
		public static int m = 0x7f12008c;
		public static int mi = 0x7f1200b3;
		public static int min = 0x7f1200b4;
		public static int name_updated_success = 0x7f1200f3;
		public static int need_to_cancel = 0x7f1200f6;
		public static int not_active = 0x7f1200f7;
		public static int ok = 0x7f1200f8;
		public static int one_request_active = 0x7f1200f9;
		public static int open_email = 0x7f1200fa;
		public static int password = 0x7f1200fb;
		public static int password_management = 0x7f1200fc;
		public static int password_required = 0x7f1200fd;
		public static int password_reset_failed = 0x7f1200fe;
		public static int password_reset_message = 0x7f1200ff;
		public static int password_reset_sent = 0x7f120100;
		public static int password_reset_title = 0x7f120101;
		public static int password_status_description = 0x7f120102;
		public static int password_too_short = 0x7f120104;
		public static int pick_up_info = 0x7f120109;
		public static int processing = 0x7f12010a;
		public static int profile_settings = 0x7f12010b;
		public static int project_id = 0x7f12010c;
		public static int request_confirmed = 0x7f12010d;
		public static int request_expired = 0x7f12010e;
		public static int request_stop = 0x7f12010f;
		public static int requesting_stop = 0x7f120110;
		public static int s = 0x7f120111;
		public static int save_name = 0x7f120112;
		public static int scheduled_to_resume = 0x7f120113;
		public static int send_password_link = 0x7f120118;
		public static int send_reset_link = 0x7f120119;
		public static int sending = 0x7f12011a;
		public static int sending_email_link = 0x7f12011b;
		public static int settings_title = 0x7f12011c;
		public static int shuttle_currently = 0x7f12011d;
		public static int shuttle_not_active = 0x7f12011e;
		public static int sign_out = 0x7f120121;
		public static int sign_out_button_text = 0x7f120122;
		public static int sign_out_message = 0x7f120123;
		public static int sign_out_title = 0x7f120124;
		public static int sign_up = 0x7f120125;
		public static int sign_up_button = 0x7f120126;
		public static int slide_up_for_details = 0x7f120127;
		public static int taking_you_to_ride = 0x7f120129;
		public static int title_account = 0x7f12012a;
		public static int title_notifications = 0x7f12012b;
		public static int title_shuttle = 0x7f12012c;
		public static int travel_time = 0x7f12012d;
		public static int travel_time_format = 0x7f12012e;
		public static int update = 0x7f12012f;
		public static int updated_ago = 0x7f120130;
		public static int users_must_login = 0x7f120131;
		public static int welcome_to_htic_shuttle = 0x7f120132;
		public static int your_location = 0x7f120133;

		private string() {}
	}
	public static final class style {
		public static int Theme_Tokaishuttlestudentandroid = 0x7f130274;

		private style() {}
	}
	public static final class xml {
		public static int backup_rules = 0x7f150000;
		public static int data_extraction_rules = 0x7f150001;

		private xml() {}
	}

	private R() {}
}
