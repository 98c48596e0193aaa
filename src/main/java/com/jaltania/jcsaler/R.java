package com.jaltania.jcsaler;

/**
 * 所有在Res下的资源的所有ID
 * 
 * 
 */
public final class R {
	public static final class attr {
		/**
		 * 圆形头像边框相关属性
		 */
		public static final int border_width = 0x7f010000;
		public static final int border_color = 0x7f010001;
	}

	public static final class dimen {
		/**
		 * 通用
		 */
		public static final int app_left_padding = 0x7f070000;

		public static final int app_right_padding = 0x7f070001;

		public static final int common_input_height = 0x7f070002;

		public static final int title_bar_height = 0x7f070003;

		public static final int main_tab_height = 0x7f070004;

		/**
		 * Mine模块相关
		 */
		public static final int mine_item_height = 0x7f070005;

		public static final int setting_item_height = 0x7f070006;

		public static final int info_item_height = 0x7f070007;

		/**
		 * Invitecode模块
		 */
		public static final int invite_item_height = 0x7f070008;

		/**
		 * Notification模块
		 */
		public static final int notification_item_height = 0x7f070009;

		/**
		 * Shopper模块
		 */
		public static final int shoppers_item_height = 0x7f07000a;
		public static final int shoppers_group_item_height = 0x7f07000b;

		/**
		 * 通用Actionsheet
		 */
		public static final int actionsheet_item_height = 0x7f07000c;

		/**
		 * 字体大小
		 */
		public static final int txt_size_12 = 0x7f07000d;

		public static final int txt_size_14 = 0x7f07000e;

		public static final int txt_size_16 = 0x7f07000f;

		public static final int txt_size_17 = 0x7f070010;

		public static final int txt_size_18 = 0x7f070011;

		public static final int txt_size_19 = 0x7f070012;

		public static final int txt_size_20 = 0x7f070013;

		public static final int txt_size_24 = 0x7f070014;

		public static final int point_alignBottom = 0x7f070015;

		/**
		 * Default screen margins.
		 */
		public static final int activity_vertical_margin = 0x7f070017;
		public static final int activity_horizontal_margin = 0x7f070016;
	}

	public static final class color {
		/**
		 * 通用颜色
		 */
		public static final int transparent = 0x7f060000;

		public static final int white = 0x7f060001;

		public static final int black = 0x7f060002;

		public static final int line = 0x7f060003;

		public static final int translucent = 0x7f060004;

		public static final int common_red = 0x7f060005;

		public static final int common_bg_white = 0x7f060006;

		public static final int common_bg_gray = 0x7f060007;

		public static final int common_divider_gray = 0x7f060008;

		public static final int common_txt_black = 0x7f060009;

		public static final int common_txt_gray = 0x7f06000a;

		public static final int common_txt_gray2 = 0x7f06000b;

		public static final int input_txt_color = 0x7f06000c;

		public static final int common_txt_white = 0x7f06000d;

		public static final int notice_red = 0x7f06000e;

		public static final int common_txt_green = 0x7f06000f;

		/**
		 * 主导航颜色定义
		 */
		public static final int main_tab_bg_color = 0x7f060010;

		public static final int main_tab_txt_normal_color = 0x7f060011;

		/**
		 * End customer相关颜色
		 */
		public static final int end_customer_selected_color = 0x7f060012;

		public static final int end_customer_unselected_color = 0x7f060013;

		public static final int end_customer_txt__selected_color = 0x7f060014;

		public static final int end_customer_txt_unselected_color = 0x7f060015;

		public static final int transparent_fragment = 0x7f060016;

		/**
		 * 销售技巧
		 */
		public static final int saleskill_txt_title = 0x7f060017;
		public static final int saleskill_txt_publishtime = 0x7f060018;

		/**
		 * 新药配送
		 */
		public static final int newdug_delivery_txtbg = 0x7f060019;

		public static final int newdug_delivery_tablebg = 0x7f06001a;

		public static final int newdug_delivery_tablerawbg = 0x7f06001b;

		public static final int newdug_delivery_txt = 0x7f06001c;

		/**
		 * 产品资料
		 */
		public static final int product_time_txt = 0x7f06001d;
		public static final int product_name_txt = 0x7f06001e;
	}

	public static final class string {
		/**
		 * 通用
		 */
		public static final int app_name = 0x7f080000;

		public static final int back = 0x7f080001;

		public static final int login = 0x7f080002;

		public static final int loading = 0x7f080003;

		public static final int login_username_hint = 0x7f080004;

		public static final int login_password_hint = 0x7f080005;

		public static final int forgetpassword = 0x7f080006;

		public static final int regist_get_yzm = 0x7f080007;

		public static final int regist_yzm = 0x7f080008;

		public static final int regist_pwd = 0x7f080009;

		public static final int reset_password = 0x7f08000a;

		public static final int regist = 0x7f08000b;

		/**
		 * 主导航
		 */
		public static final int main_tab_txt0 = 0x7f08000c;

		public static final int main_tab_txt1 = 0x7f08000d;

		public static final int main_tab_txt2 = 0x7f08000e;

		public static final int main_tab_txt3 = 0x7f08000f;

		/**
		 * 我的模块
		 */
		public static final int mine_item0 = 0x7f080010;

		public static final int mine_item1 = 0x7f080011;

		public static final int mine_setting = 0x7f080012;

		public static final int setting_sound = 0x7f080013;

		public static final int setting_vibrate = 0x7f080014;

		public static final int settingtxt1 = 0x7f080015;

		public static final int setting_modify_pwd = 0x7f080016;

		public static final int setting_about = 0x7f080017;

		public static final int quit = 0x7f080018;

		public static final int setting = 0x7f080019;

		/**
		 * 个人资料
		 */
		public static final int pwd = 0x7f08001b;

		public static final int confirm_pwd = 0x7f08001c;

		public static final int hint_pwd = 0x7f08001d;

		public static final int hint_confirm_pwd = 0x7f08001e;

		public static final int info_avatar = 0x7f08001f;

		public static final int info_name = 0x7f080020;

		public static final int phone = 0x7f080021;

		public static final int myinfo = 0x7f080022;

		public static final int myinvitecode = 0x7f080023;

		public static final int newpwd = 0x7f080024;

		public static final int oldpwd = 0x7f080025;

		public static final int remind = 0x7f080027;

		public static final int signin = 0x7f080026;

		public static final int near_pharmacy = 0x7f080029;

		public static final int product_information = 0x7f080028;

		public static final int cancel = 0x7f08001a;

		public static final int about = 0x7f08002e;

		public static final int commit = 0x7f080030;

		public static final int empty = 0x7f08002f;

		public static final int wancheng = 0x7f080031;

		public static final int add = 0x7f08003a;

		public static final int sales_skills = 0x7f080032;

		public static final int sales_skill = 0x7f080033;

		public static final int newdrug_delivery = 0x7f080034;

		public static final int newdrug_information_search = 0x7f080035;

		public static final int detail_product = 0x7f080036;

		public static final int product_picture = 0x7f080037;

		public static final int newdrug_detail = 0x7f080038;

		public static final int product_information_detail = 0x7f080039;

		/**
		 * 拜访记录
		 */
		public static final int vist_record = 0x7f08003b;

		public static final int my_circle = 0x7f08002a;

		public static final int sale_rank = 0x7f08002c;

		public static final int remind_drug = 0x7f08002b;

		public static final int my_visit = 0x7f08002d;
	}

	public static final class layout {

		/**
		 * 通用布局
		 */

		public static final int activity_splash = 0x7f030019;

		public static final int activity_guide = 0x7f030003;

		public static final int activity_main = 0x7f030007;

		public static final int activity_login = 0x7f030006;

		public static final int activity_regist = 0x7f030012;

		public static final int activity_resetpassword = 0x7f030013;

		public static final int activity_modifypassword = 0x7f030008;

		public static final int activity_edittext = 0x7f030002;

		public static final int dialog_agreement = 0x7f03001b;

		public static final int ui_toast = 0x7f030028;

		public static final int view_title_bar = 0x7f030033;

		public static final int ui_actionsheet = 0x7f030026;

		/**
		 * 主导航
		 */
		public static final int fragment_consumer = 0x7f03001c;

		public static final int fragment_shoppers = 0x7f030022;

		public static final int fragment_discovery = 0x7f03001d;

		public static final int fragment_mine = 0x7f03001f;

		public static final int fragment_end_customers = 0x7f03001e;

		public static final int fragment_promotion = 0x7f030021;

		public static final int fragment_notification = 0x7f030020;

		/**
		 * 我的模块相关
		 */
		public static final int activity_info = 0x7f030004;

		public static final int activity_setting = 0x7f030017;

		public static final int activity_invitecode = 0x7f030005;

		public static final int activity_near_pharmacy = 0x7f030009;

		public static final int activity_product_information = 0x7f03000d;

		public static final int activity_aboutol = 0x7f030000;

		/**
		 * End Customer
		 */
		public static final int activity_new_contact = 0x7f03000a;

		/**
		 * 发布Promotion
		 */
		public static final int activity_publishpromotion = 0x7f030010;

		public static final int activity_promotion_detail = 0x7f03000f;

		/**
		 * Shopper 模块
		 */
		public static final int activity_shopper_search = 0x7f030018;

		public static final int activity_salesskills = 0x7f030015;

		public static final int activity_newdugdelivery = 0x7f03000c;

		public static final int activity_newdug_delivery_detail = 0x7f03000b;

		public static final int activity_product_information_detail = 0x7f03000e;

		/**
		 * Shopper邀请码
		 */

		public static final int activity_qrcode = 0x7f030011;

		/**
		 * 拜访相关
		 */
		public static final int activity_addvisitmessag = 0x7f030001;

		public static final int activity_visithistory = 0x7f03001a;

		public static final int activity_search = 0x7f030016;

		public static final int activity_sale_detail = 0x7f030014;

		/**
		 * ListView HeaderLayout
		 */
		public static final int ui_common_listview_header = 0x7f030027;

		/**
		 * listview空值提示layout
		 */
		public static final int view_list_empty = 0x7f03002a;

		public static final int view_main_tab_item = 0x7f03002b;

		public static final int view_notification_item = 0x7f03002d;

		public static final int view_promotion_item = 0x7f03002f;

		public static final int view_salesskills_item = 0x7f030030;

		public static final int view_shoppers_group_item = 0x7f030032;

		public static final int view_shoppers_child_item = 0x7f030031;

		public static final int item_popupwindow = 0x7f030023;

		public static final int view_actionsheet_item = 0x7f030029;

		public static final int item_progressbar = 0x7f030024;

		public static final int view_visit_group_item = 0x7f030035;

		public static final int view_visit_child_item = 0x7f030034;

		public static final int view_newdrug_item = 0x7f03002c;

		public static final int view_productinformation_item = 0x7f03002e;

		public static final int list_view_search_header = 0x7f030025;
	}

	public static final class id {
		/**
		 * 通用
		 */
		public static final int mViewPager = 0x7f090027;

		public static final int realtabcontent = 0x7f090028;

		public static final int password = 0x7f090023;

		public static final int commit = 0x7f090024;

		public static final int tv_forgetpassword = 0x7f090025;

		public static final int tv_login_regist = 0x7f090026;

		public static final int et_oldpassword = 0x7f090029;

		public static final int et_password = 0x7f09002a;

		public static final int et_confirm_password = 0x7f09002b;

		public static final int grid_cancel_txt = 0x7f0900a6;

		public static final int txt1 = 0x7f09000d;

		public static final int consumer_txt = 0x7f09007e;

		public static final int icSetting = 0x7f09009d;

		public static final int ll_gettask = 0x7f090055;

		public static final int img = 0x7f09002d;

		public static final int et_input_search = 0x7f090096;

		public static final int rl_erweima = 0x7f09009a;

		/**
		 * 我的资料
		 */
		public static final int rl_info = 0x7f09009b;

		public static final int titleBar = 0x7f090016;

		public static final int rl_avatar = 0x7f09000c;

		public static final int arrow1 = 0x7f09000e;

		public static final int rl_name = 0x7f090010;

		public static final int arrow2 = 0x7f090012;

		public static final int txt3 = 0x7f090014;

		public static final int rl_setting = 0x7f09009c;

		public static final int quit = 0x7f090077;

		public static final int rl_sound = 0x7f090071;

		public static final int rl_vibrate = 0x7f090073;

		public static final int btn_sound = 0x7f090072;

		public static final int btn_vibrate = 0x7f090074;

		public static final int et_search = 0x7f09006c;

		public static final int title_bar = 0x7f090057;

		public static final int bt_search = 0x7f09006d;

		public static final int sv = 0x7f090058;

		public static final int ll = 0x7f09006e;

		public static final int lv = 0x7f09006f;

		public static final int header = 0x7f09006a;

		public static final int del = 0x7f090035;

		public static final int lv_newdrug = 0x7f090070;

		public static final int add_end_customer = 0x7f0900a0;

		public static final int add_consumer = 0x7f0900a1;

		public static final int fl_newdrug = 0x7f09003a;

		public static final int scrollView = 0x7f090036;

		public static final int et_addcustomer_cellphone = 0x7f090030;

		public static final int webView = 0x7f090038;

		public static final int content = 0x7f090097;

		public static final int imageview = 0x7f0900ad;

		public static final int text_toast = 0x7f0900a8;

		public static final int listview = 0x7f090080;

		public static final int img_toast = 0x7f0900a7;

		public static final int textview = 0x7f0900a9;

		public static final int pop_menu_layout = 0x7f0900a5;

		public static final int ll_point = 0x7f090009;

		public static final int startTime = 0x7f09005b;

		public static final int endTime = 0x7f09005c;

		public static final int selectPhoto = 0x7f09005f;

		public static final int count = 0x7f09005d;

		public static final int et_visit_title = 0x7f090000;

		public static final int et_visit_desc = 0x7f090001;

		public static final int tv_visit_startTime = 0x7f090003;

		public static final int tv_visit_endTime = 0x7f090004;

		public static final int et_visit_visitor = 0x7f090005;

		public static final int deleteall = 0x7f090006;

		public static final int edittext = 0x7f090007;

		public static final int vp_guide = 0x7f090008;

		public static final int tv_visit_dates = 0x7f090002;

		public static final int rl_img = 0x7f0900b1;

		public static final int details = 0x7f09005a;

		public static final int titlebar = 0x7f090039;

		public static final int progressbar = 0x7f09004f;

		public static final int textview1 = 0x7f09004e;

		public static final int pb_newdrug_progress = 0x7f09003b;

		public static final int lv_salesskills_list = 0x7f09003c;

		public static final int pb_product_information = 0x7f09003e;

		public static final int iv_product_photo = 0x7f090040;

		public static final int lv_product_information = 0x7f09003f;

		public static final int textview2 = 0x7f090050;

		public static final int textview3 = 0x7f090051;

		public static final int textview4 = 0x7f090052;

		public static final int textview5 = 0x7f090053;

		public static final int textview6 = 0x7f090054;

		public static final int tv_product_company = 0x7f09004c;

		public static final int tv_product_notice = 0x7f09004a;

		public static final int tv_product_wenhao = 0x7f09004b;

		public static final int tv_product_abandon = 0x7f090048;

		public static final int pb_visit_history_progress = 0x7f09007c;

		public static final int iv_visit_userImage = 0x7f0900c5;

		public static final int tv_visithistory_title = 0x7f0900c7;

		public static final int tv_visit_data = 0x7f0900c8;

		public static final int view_line = 0x7f0900c4;

		public static final int view1 = 0x7f0900b9;

		public static final int image = 0x7f0900ba;

		public static final int iv_modify = 0x7f0900b8;

		public static final int iv_del = 0x7f0900b7;

		public static final int mapView = 0x7f09002c;

		public static final int et_addcustomer_name = 0x7f09002e;

		public static final int et_addcustomer_company = 0x7f09002f;

		public static final int et_addcustomer_address = 0x7f090034;

		public static final int et_addcustomer_birthday = 0x7f090033;

		public static final int et_addcustomer_mail = 0x7f090032;

		public static final int et_addcustomer_fix = 0x7f090031;

		public static final int rl_modify_pwd = 0x7f090075;

		public static final int rl_about = 0x7f090076;

		public static final int tv_intologin = 0x7f09000b;

		public static final int editview_phone = 0x7f090061;

		public static final int yzm_btn = 0x7f090062;

		public static final int editview_yzm = 0x7f090063;

		public static final int editview_pwd = 0x7f090064;

		public static final int regist_btn = 0x7f090065;

		public static final int tv_agreement = 0x7f090066;

		public static final int tv_sale_skill_content = 0x7f090067;

		public static final int bonus = 0x7f09005e;

		public static final int tv_progress1 = 0x7f0900a3;

		public static final int tv_progress2 = 0x7f0900a4;

		public static final int progressBar1 = 0x7f0900a2;

		public static final int iv_add_shopper = 0x7f09007f;

		public static final int ic_erweima = 0x7f090083;

		public static final int ic_yaoqingma = 0x7f090086;

		public static final int rl_discovery_sales_skiles = 0x7f090082;

		public static final int rl_discovery_newdrug_delivery = 0x7f090085;

		public static final int list = 0x7f090098;

		public static final int txtViewUserName = 0x7f090099;

		public static final int mine_mysetting_txt = 0x7f09008a;

		public static final int iv_sale_rank = 0x7f09008c;

		public static final int rl_my_circle = 0x7f09008f;

		public static final int rl_sale_rank = 0x7f09008b;

		public static final int rl_remind_drug = 0x7f09008d;

		public static final int iv_my_visit = 0x7f090089;

		public static final int iv_near_pharmacy = 0x7f090092;

		public static final int iv_my_circle = 0x7f090090;

		public static final int mine_invitecode = 0x7f09001b;

		public static final int mine_itemcode_tv1 = 0x7f09001c;

		public static final int mine_itemcode_tv2 = 0x7f09001d;

		public static final int mine_itemcode_tv3 = 0x7f09001e;

		public static final int mine_itemcode_tv4 = 0x7f09001f;

		public static final int mine_itemcode_tv5 = 0x7f090020;

		public static final int mine_itemcode_tv6 = 0x7f090021;

		public static final int iv_redpoint = 0x7f09000a;

		public static final int mine_mytask_txt = 0x7f090084;

		public static final int mine_mybean_txt = 0x7f090087;

		public static final int sticky_layout = 0x7f090095;

		/**
		 * 拜访记录
		 */
		public static final int rl_my_visit = 0x7f090088;

		public static final int tv_visit_week = 0x7f0900c9;

		public static final int rl_near_pharmacy = 0x7f090091;

		public static final int rl_product_information = 0x7f090093;

		public static final int iv_product_information = 0x7f090094;

		public static final int fl_customer = 0x7f09009f;

		public static final int fl = 0x7f09009e;

		public static final int time = 0x7f0900b3;

		public static final int sub_title = 0x7f0900b2;

		public static final int tv_newdrug_title = 0x7f0900af;

		public static final int tv_newdrug_content = 0x7f0900b0;

		public static final int tv_product_name = 0x7f090042;

		public static final int tv_product_guige = 0x7f090043;

		public static final int tv_product_time = 0x7f0900b5;

		public static final int tv_product_cf = 0x7f090044;

		public static final int tv_product_yf = 0x7f090045;

		public static final int tv_product_gongneng = 0x7f090046;

		public static final int tv_product_buliang = 0x7f090047;

		public static final int tv_product_effect = 0x7f090049;

		public static final int tv_product_content = 0x7f0900b4;

		public static final int tv_salesskill_title = 0x7f0900bc;

		public static final int tv_salesskill_detail = 0x7f0900bd;

		public static final int tv_salesskill_publishTime = 0x7f0900be;

		public static final int list_empty_view = 0x7f09003d;

		public static final int rly_empty_layout = 0x7f0900aa;

		public static final int list_empty_image = 0x7f0900ab;

		public static final int list_empty_mainTitle = 0x7f0900ac;

		public static final int imgViewAvatar = 0x7f09000f;

		public static final int txt2 = 0x7f090011;

		public static final int phone = 0x7f090015;

		public static final int name = 0x7f090013;

		public static final int iv_promotionDetial_head = 0x7f09004d;

		public static final int iv_promotionState = 0x7f0900bb;

		public static final int tv_publishTime = 0x7f0900b6;

		public static final int tv_visithistory_visitor = 0x7f0900c6;

		public static final int iv_sms = 0x7f0900c0;

		public static final int button0 = 0x7f090056;

		public static final int et_input_search_txt = 0x7f090078;

		public static final int fl_salesskill = 0x7f090068;

		public static final int fl_visit = 0x7f09007a;

		public static final int iv = 0x7f090060;

		public static final int iv_invitecode_qrcode = 0x7f090017;

		public static final int iv_newdrug_img = 0x7f090037;

		public static final int iv_newdrug_pic = 0x7f0900ae;

		public static final int iv_product_image = 0x7f090041;

		public static final int iv_remind_drug = 0x7f09008e;

		public static final int iv_search_img = 0x7f09006b;

		public static final int lv_search_result = 0x7f090079;

		public static final int lv_visit_hosity_record = 0x7f09007b;

		public static final int mine_iv = 0x7f090018;

		public static final int mine_tv = 0x7f09001a;

		public static final int mine_username = 0x7f090019;

		public static final int moblie = 0x7f0900bf;

		public static final int pb = 0x7f090081;

		public static final int pb_saleskills_progress = 0x7f090069;

		public static final int title = 0x7f090059;

		public static final int titlebar_imgright = 0x7f0900c3;

		public static final int titlebar_txt = 0x7f09007d;

		public static final int titlebar_txtleft = 0x7f0900c1;

		public static final int titlebar_txtright = 0x7f0900c2;

		public static final int username = 0x7f090022;
	}

	public static final class anim {
		public static final int fade = 0x7f040000;

		public static final int hold = 0x7f040001;

		public static final int push_left_in = 0x7f040002;

		public static final int push_left_out = 0x7f040003;

		public static final int push_right_in = 0x7f040004;

		public static final int push_right_out = 0x7f040005;

		public static final int push_up_in = 0x7f040006;

		public static final int push_up_out = 0x7f040007;

		public static final int slide_down = 0x7f040008;

		public static final int slide_up = 0x7f040009;
	}

	public static final class drawable {
		public static final int abc = 0x7f020000;

		public static final int add_photo = 0x7f020001;

		public static final int add_tipsback = 0x7f020002;

		public static final int bg_addimage = 0x7f020003;

		public static final int bg_addimage_contacts = 0x7f020004;

		public static final int bg_erweima = 0x7f020005;

		public static final int bg_splash = 0x7f020006;

		public static final int bg_toast = 0x7f020007;

		public static final int default_con = 0x7f020008;

		public static final int guide1 = 0x7f020009;

		public static final int guide2 = 0x7f02000a;

		public static final int guide_point_enable = 0x7f02000b;

		public static final int guide_point_normal = 0x7f02000c;

		public static final int ic_about_bean = 0x7f02000d;

		public static final int ic_about_money = 0x7f02000e;

		public static final int ic_add_customer_head = 0x7f02000f;

		public static final int ic_add_customer_s = 0x7f020010;

		public static final int ic_add_customer_work = 0x7f020011;

		public static final int ic_add_phone = 0x7f020012;

		public static final int ic_back = 0x7f020013;

		public static final int ic_back_normal = 0x7f020014;

		public static final int ic_back_pressed = 0x7f020015;

		public static final int ic_chat_time_block = 0x7f020016;

		public static final int ic_deleteall_disable = 0x7f020017;

		public static final int ic_deleteall_enable = 0x7f020018;

		public static final int ic_discovery_cricle = 0x7f020019;

		public static final int ic_discovery_near = 0x7f02001a;

		public static final int ic_discovery_newdrag = 0x7f02001b;

		public static final int ic_discovery_nomal = 0x7f02001c;

		public static final int ic_discovery_pressed = 0x7f02001d;

		public static final int ic_discovery_rank = 0x7f02001e;

		public static final int ic_discovery_search = 0x7f02001f;

		public static final int ic_discovery_visit = 0x7f020020;

		public static final int ic_empty_list = 0x7f020021;

		public static final int ic_enter = 0x7f020022;

		public static final int ic_guidepoit_enable = 0x7f020023;

		public static final int ic_guidepoit_normal = 0x7f020024;

		public static final int ic_launcher = 0x7f020025;

		public static final int ic_maintab0_normal = 0x7f020026;

		public static final int ic_maintab0_selected = 0x7f020027;

		public static final int ic_maintab1_normal = 0x7f020028;

		public static final int ic_maintab1_selected = 0x7f020029;

		public static final int ic_maintab2_normal = 0x7f02002a;

		public static final int ic_maintab2_selected = 0x7f02002b;

		public static final int ic_mine_info = 0x7f02002c;

		public static final int ic_mine_invitecode = 0x7f02002d;

		public static final int ic_mine_qrcode = 0x7f02002e;

		public static final int ic_mine_remind = 0x7f02002f;

		public static final int ic_mine_setting = 0x7f020030;

		public static final int ic_mine_signin = 0x7f020031;

		public static final int ic_newdug_default = 0x7f020032;

		public static final int ic_phone = 0x7f020033;

		public static final int ic_phone_normal = 0x7f020034;

		public static final int ic_phone_pressed = 0x7f020035;

		public static final int ic_promotion_done = 0x7f020036;

		public static final int ic_record_l_normal = 0x7f020037;

		public static final int ic_record_r_normal = 0x7f020038;

		public static final int ic_right_arrow = 0x7f020039;

		public static final int ic_search = 0x7f02003a;

		public static final int ic_search_shopper = 0x7f02003b;

		public static final int ic_segment_left_fill = 0x7f02003c;

		public static final int ic_segment_left_frame = 0x7f02003d;

		public static final int ic_segment_right_fill = 0x7f02003e;

		public static final int ic_segment_right_frame = 0x7f02003f;

		public static final int ic_selector_add_shopper_nomal = 0x7f020040;

		public static final int ic_selector_add_shopper_pressed = 0x7f020041;

		public static final int ic_selector_message_down = 0x7f020042;

		public static final int ic_selector_message_normal = 0x7f020043;

		public static final int ic_selector_normal = 0x7f020044;

		public static final int ic_selector_pressed = 0x7f020045;

		public static final int ic_success = 0x7f020046;

		public static final int ic_switch_off = 0x7f020047;

		public static final int ic_switch_on = 0x7f020048;

		public static final int ic_switchoff_normal = 0x7f020049;

		public static final int ic_switchoff_pressed = 0x7f02004a;

		public static final int ic_switchon_normal = 0x7f02004b;

		public static final int ic_switchon_pressed = 0x7f02004c;

		public static final int ic_trash = 0x7f02004d;

		public static final int ic_visit_coordinate = 0x7f02004e;

		public static final int ic_warning = 0x7f02004f;

		public static final int icon_add = 0x7f020050;

		public static final int icon_del = 0x7f020051;

		public static final int icon_edit = 0x7f020052;

		public static final int icon_geo = 0x7f020053;

		public static final int icon_no_img_default = 0x7f020054;

		public static final int icon_otime = 0x7f020055;

		public static final int icon_overdue = 0x7f020056;

		public static final int icon_release_down = 0x7f020057;

		public static final int icon_release_nromal = 0x7f020058;

		public static final int icon_stime = 0x7f020059;

		public static final int icon_title = 0x7f02005a;

		public static final int loading = 0x7f02005b;

		public static final int login_btn = 0x7f02005c;

		public static final int login_input = 0x7f02005d;

		public static final int login_password = 0x7f02005e;

		public static final int login_username = 0x7f02005f;

		public static final int login_yzm_btn = 0x7f020060;

		public static final int main_tab_item0 = 0x7f020061;

		public static final int main_tab_item1 = 0x7f020062;

		public static final int main_tab_item2 = 0x7f020063;

		public static final int main_tab_item3 = 0x7f020064;

		public static final int main_tab_item_txt_color = 0x7f020065;

		public static final int refresh = 0x7f020066;

		public static final int selector_common_button = 0x7f020067;

		public static final int selector_itembackground = 0x7f020068;

		public static final int selector_publish_promotion_title = 0x7f020069;

		public static final int selector_shopper_add = 0x7f02006a;

		public static final int selector_sms = 0x7f02006b;

		public static final int smallicon = 0x7f02006c;
	}

	public static final class style {
		public static final int ActionSheetStyle = 0x7f050008;

		public static final int AnimationActivity = 0x7f050006;

		public static final int AppBaseTheme = 0x7f050001;

		public static final int AppTheme = 0x7f050002;

		public static final int BottomSlideAnimation = 0x7f050009;

		public static final int InviteCodeItem = 0x7f05000a;

		public static final int ThemeActivity = 0x7f050005;

		public static final int Transparent = 0x7f050000;

		public static final int add_dialog = 0x7f05000d;

		public static final int base_listview_style = 0x7f050003;

		public static final int common_input_style = 0x7f050007;

		public static final int editText = 0x7f05000b;

		public static final int imageViewLine = 0x7f05000c;

		public static final int topbar_text = 0x7f050004;
	}

	public static final class styleable {
		public static final int CircleImageView_border_color = 1;

		public static final int CircleImageView_border_width = 0;

		public static final int[] CircleImageView = { 0x7f010000, 0x7f010001 };
	}
}
