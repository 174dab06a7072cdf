/*
 * Re-exposes int values read from R's color, drawable, layout, id and string members under five
 * nested holder classes, so code in this package can reach them through one class. Each field is
 * public static final and takes its value from the R member with the identical name. Renaming a
 * member on either side therefore means renaming the other, or this file stops compiling. None of
 * the classes has methods or instance state; their fields are only read.
 */
package com.galranex.recorder;

import com.drateria.locationmanager.R;

/**
 * A namespace only: it declares no fields of its own and no constructor, so the nested classes are
 * its whole content.
 */
public final class ResourceIds {
	/**
	 * Mirrors members of R.color one for one. Names are copied verbatim, including those with a
	 * leading underscore such as _gray, _99gray and _ffgray, because each must match an existing
	 * R.color member.
	 */
	public static final class ColorIds {
		public static final int autologincheckbox_textcolor_false = R.color.autologincheckbox_textcolor_false;
		public static final int slidebar_normal = R.color.slidebar_normal;
		public static final int navigation_textcolor_unselected = R.color.navigation_textcolor_unselected;
		public static final int tabbar_bg = R.color.tabbar_bg;
		public static final int chattinginputbg = R.color.chattinginputbg;
		public static final int chattitlepressed = R.color.chattitlepressed;
		public static final int background = R.color.background;
		public static final int title_bg = R.color.title_bg;
		public static final int settingbg = R.color.settingbg;
		public static final int settingname = R.color.settingname;
		public static final int settingchlidname = R.color.settingchlidname;
		public static final int setting_logout_normal = R.color.setting_logout_normal;
		public static final int setting_logout_pressed = R.color.setting_logout_pressed;
		public static final int holo_blue = R.color.holo_blue;
		public static final int infovalue = R.color.infovalue;

		public static final int material_blue = R.color.material_blue;

		public static final int white = R.color.white;
		public static final int red = R.color.red;
		public static final int gray = R.color.gray;
		public static final int black = R.color.black;
		public static final int light_blue = R.color.light_blue;
		public static final int blue = R.color.blue;
		public static final int transparent = R.color.transparent;
		public static final int _gray = R.color._gray;
		public static final int gray_bg = R.color.gray_bg;
		public static final int f2f2f2 = R.color.f2f2f2;
		public static final int line_color = R.color.line_color;

		/**
		 * Default and pressed values sit side by side here and in the base_start and base_end
		 * group below. Both are plain copies, so any choice between them by state is made wherever
		 * they are used.
		 */
		public static final int text_color_default = R.color.text_color_default;
		public static final int text_color_pressed = R.color.text_color_pressed;

		public static final int base_start_color_default = R.color.base_start_color_default;
		public static final int base_start_color_pressed = R.color.base_start_color_pressed;
		public static final int base_end_color_default = R.color.base_end_color_default;
		public static final int base_end_color_pressed = R.color.base_end_color_pressed;

		/**
		 * Names here use mixed styles, such as green1 beside lightblue and listBackground. They
		 * are kept as R.color spells them, since a renamed field would no longer match its source.
		 */
		public static final int login_button_color = R.color.login_button_color;
		public static final int green1 = R.color.green1;
		public static final int lightblue = R.color.lightblue;
		public static final int listBackground = R.color.listBackground;
		public static final int listItemBackgroundColor = R.color.listItemBackgroundColor;
		public static final int listSelector = R.color.listSelector;

		/**
		 * Three transparency-related names and two gray variants follow. Each is still one plain
		 * copy of an R.color member, with no computed or combined values.
		 */
		public static final int rounded_container_border = R.color.rounded_container_border;
		public static final int black_tran = R.color.black_tran;
		public static final int thirty_transparent_black = R.color.thirty_transparent_black;
		public static final int _99gray = R.color._99gray;
		public static final int _ffgray = R.color._ffgray;

		public static final int contacts_index_slip_bg = R.color.contacts_index_slip_bg;
		public static final int contacts_index_word_bg = R.color.contacts_index_word_bg;
	}

	/**
	 * Same pattern for R.drawable. Spellings such as chatting_face_btn_nomal and
	 * chatting_more_close_prassed are kept exactly, since each must name an existing R.drawable
	 * member.
	 */
	public static final class DrawableIds {
		public static final int selector_chatting_face_btn = R.drawable.selector_chatting_face_btn;
		public static final int selector_chatting_btn_sound = R.drawable.selector_chatting_btn_sound;
		public static final int chatting = R.drawable.chatting;
		public static final int white = R.drawable.white;
		public static final int chatting_face_btn_nomal = R.drawable.chatting_face_btn_nomal;
		public static final int chatting_face_btn_prassed = R.drawable.chatting_face_btn_prassed;

		public static final int icon = R.drawable.icon;

		public static final int chatting_edittext_nomal = R.drawable.chatting_edittext_nomal;

		public static final int chatting_more_close_prassed = R.drawable.chatting_more_close_prassed;
		public static final int chatting_more_close_nomal = R.drawable.chatting_more_close_nomal;

		public static final int selector_chatting_btn_send = R.drawable.selector_chatting_btn_send;

		public static final int chat_press_speak_btn_normal = R.drawable.chat_press_speak_btn_normal;
		public static final int chat_press_speak_btn_press = R.drawable.chat_press_speak_btn_press;

		public static final int img_record_normal = R.drawable.img_record_normal;
		public static final int img_record_pressed = R.drawable.img_record_pressed;

		public static final int selector_chatting_add_btn = R.drawable.selector_chatting_add_btn;

		/**
		 * Fourteen record_animate fields run from 01 to 14 with two-digit numbering. The order
		 * lives only in the names; nothing here gathers them into an array, so code that steps
		 * through them must list them itself.
		 */
		public static final int record_animate_01 = R.drawable.record_animate_01;

		public static final int record_animate_02 = R.drawable.record_animate_02;

		public static final int record_animate_03 = R.drawable.record_animate_03;

		public static final int record_animate_04 = R.drawable.record_animate_04;

		public static final int record_animate_05 = R.drawable.record_animate_05;

		public static final int record_animate_06 = R.drawable.record_animate_06;

		public static final int record_animate_07 = R.drawable.record_animate_07;

		public static final int record_animate_08 = R.drawable.record_animate_08;

		public static final int record_animate_09 = R.drawable.record_animate_09;

		public static final int record_animate_10 = R.drawable.record_animate_10;

		public static final int record_animate_11 = R.drawable.record_animate_11;

		public static final int record_animate_12 = R.drawable.record_animate_12;

		public static final int record_animate_13 = R.drawable.record_animate_13;

		public static final int record_animate_14 = R.drawable.record_animate_14;

		/**
		 * The remaining drawables are backgrounds and shapes, each copied on its own line from
		 * R.drawable like the fields above.
		 */
		public static final int recording_text_hint_bg = R.drawable.recording_text_hint_bg;

		public static final int shape_chatting_send_normal = R.drawable.shape_chatting_send_normal;

		public static final int shape_chatting_send_pressed = R.drawable.shape_chatting_send_pressed;

		public static final int record_bg = R.drawable.record_bg;

		public static final int recording_hint_bg = R.drawable.recording_hint_bg;
	}

	/**
	 * Holds a single value, activity_chatting, copied from R.layout.
	 */
	public static final class LayoutIds {
		public static final int activity_chatting = R.layout.activity_chatting;
	}

	/**
	 * Mirrors ten members of R.id, named as in R, including prefixes such as tv_, btn_, lv_, ll_,
	 * et_, iv_ and ib_.
	 */
	public static final class ViewIds {
		public static final int tv_press_speak_txthint = R.id.tv_press_speak_txthint;
		public static final int btn_press_to_speak = R.id.btn_press_to_speak;
		public static final int lv_chatting = R.id.lv_chatting;
		public static final int ll_send_layout = R.id.ll_send_layout;
		public static final int et_chatting_msg_input = R.id.et_chatting_msg_input;
		public static final int iv_mic_image = R.id.iv_mic_image;
		public static final int recording_container = R.id.recording_container;
		public static final int tv_recording_hint = R.id.tv_recording_hint;
		public static final int tv_volunce = R.id.tv_volunce;
		public static final int ib_chatting_sound = R.id.ib_chatting_sound;
	}

	/**
	 * The largest holder, copying members of R.string. Like the others it keeps R's spellings as
	 * they stand. Pairs such as cancel and btn_cancel, or groupID and group_ID, are separate R
	 * fields and may hold different values.
	 */
	public static final class StringIds {
		public static final int add_member = R.string.add_member;
		public static final int ok = R.string.ok;
		public static final int cancel = R.string.cancel;
		public static final int btn_cancel = R.string.btn_cancel;
		public static final int addfrd_disolve_relationship = R.string.addfrd_disolve_relationship;
		public static final int already_join = R.string.already_join;
		public static final int content_empty = R.string.content_empty;
		public static final int remark_empty_hint = R.string.remark_empty_hint;
		public static final int frd_delete = R.string.frd_delete;
		public static final int generic_error = R.string.generic_error;
		public static final int not_find_frd = R.string.not_find_frd;
		public static final int generic_server_down = R.string.generic_server_down;
		public static final int group_info = R.string.group_info;
		public static final int intogroup_push_title = R.string.intogroup_push_title;
		public static final int login_network = R.string.login_network;
		public static final int no_internet = R.string.no_internet;
		public static final int grp_member_info = R.string.grp_member_info;
		public static final int phone_empty = R.string.phone_empty;
		public static final int request_data_fail = R.string.request_data_fail;
		public static final int send_fail = R.string.send_fail;
		public static final int searching = R.string.searching;
		public static final int search_hint = R.string.search_hint;
		public static final int search_fail = R.string.search_fail;
		public static final int search_group_hint = R.string.search_group_hint;
		public static final int addfrd_search_str = R.string.addfrd_search_str;
		public static final int search_submit = R.string.search_submit;
		public static final int selecte_member = R.string.selecte_member;
		public static final int infofrd_title = R.string.infofrd_title;
		public static final int frd_remarkname = R.string.frd_remarkname;
		public static final int change_frd_remarkname = R.string.change_frd_remarkname;
		public static final int btnf_user_info_update_bg = R.string.btnf_user_info_update_bg;
		public static final int frd_photo_num = R.string.frd_photo_num;
		public static final int frd_loading = R.string.frd_loading;
		public static final int no_photo = R.string.no_photo;
		public static final int delete_message = R.string.delete_message;
		public static final int searchfrd_title = R.string.searchfrd_title;
		public static final int privacy = R.string.privacy;
		public static final int user_exit = R.string.user_exit;
		public static final int user_info = R.string.user_info;
		public static final int input_new_password = R.string.input_new_password;
		public static final int complete_information = R.string.complete_information;
		public static final int reset_second_psw = R.string.reset_second_psw;
		public static final int reset_void = R.string.reset_void;

		/**
		 * Password and auth code values are grouped together here; each is a separate R.string
		 * member.
		 */
		public static final int userinfo_edit_passwd = R.string.userinfo_edit_passwd;
		public static final int authcode_failed = R.string.authcode_failed;
		public static final int authcode_reget = R.string.authcode_reget;
		public static final int authcode_success = R.string.authcode_success;
		public static final int authcode_timeout = R.string.authcode_timeout;

		public static final int btnf_user_info_update_nickname = R.string.btnf_user_info_update_nickname;
		public static final int btnf_user_info_update_photo = R.string.btnf_user_info_update_photo;
		public static final int btn_userphoto_crop = R.string.btn_userphoto_crop;
		public static final int title_aboute = R.string.title_aboute;
		public static final int setting_quit_dialog_title = R.string.setting_quit_dialog_title;

		public static final int tv_frd_info_title = R.string.tv_frd_info_title;
		public static final int tv_user_info_title = R.string.tv_user_info_title;
		public static final int tv_uinfo_bg = R.string.tv_uinfo_bg;

		public static final int tv_userinfo_photo = R.string.tv_userinfo_photo;

		public static final int userinfo_photo_num = R.string.userinfo_photo_num;

		public static final int userinfo_uid = R.string.userinfo_uid;

		public static final int userinfo_nick = R.string.userinfo_nick;
		public static final int tv_back = R.string.tv_back;

		public static final int group_name = R.string.group_name;
		public static final int group_ID = R.string.group_ID;

		public static final int group_master_name = R.string.group_master_name;
		public static final int group_master_ID = R.string.group_master_ID;

		public static final int group_join = R.string.group_join;

		public static final int group_count = R.string.group_count;

		public static final int group_dismiss_dialog = R.string.group_dismiss_dialog;

		public static final int groupname = R.string.groupname;
		public static final int selected_frd = R.string.selected_frd;
		public static final int group_mode = R.string.group_mode;

		public static final int input_passowrd = R.string.input_passowrd;

		public static final int group_save = R.string.group_save;

		public static final int group_remove = R.string.group_remove;
		public static final int up_group_info = R.string.up_group_info;
		public static final int grp_loading = R.string.grp_loading;
		public static final int req_loading = R.string.req_loading;
		public static final int home_chat = R.string.home_chat;

		/**
		 * Input prompt values for password, confirm password and auth code are grouped here. The
		 * username and password labels follow after a blank line.
		 */
		public static final int str_input_password = R.string.str_input_password;
		public static final int str_input_confirm_password = R.string.str_input_confirm_password;
		public static final int str_input_authcode = R.string.str_input_authcode;

		public static final int str_password = R.string.str_password;
		public static final int str_username = R.string.str_username;
		public static final int new_hint = R.string.new_hint;

		public static final int chat_hint = R.string.chat_hint;

		public static final int app_name = R.string.app_name;

		public static final int login_error = R.string.login_error;

		public static final int user_phone = R.string.user_phone;

		public static final int send_phone = R.string.send_phone;

		public static final int add_cancal = R.string.add_cancal;

		public static final int accept_title = R.string.accept_title;
		public static final int accpect_join = R.string.accpect_join;
		public static final int add_group_frd_title = R.string.add_group_frd_title;

		public static final int join_group = R.string.join_group;

		public static final int waiting_accept_join = R.string.waiting_accept_join;

		public static final int wait_accept = R.string.wait_accept;

		public static final int wait_audit = R.string.wait_audit;
		public static final int accpect_frd_req = R.string.accpect_frd_req;
		public static final int addfrd_push_title = R.string.addfrd_push_title;

		public static final int finish = R.string.finish;

		public static final int refuse = R.string.refuse;

		public static final int agree = R.string.agree;

		public static final int ignore = R.string.ignore;
		public static final int accpect_frd_grp = R.string.accpect_frd_grp;

		public static final int login = R.string.login;

		public static final int input_code = R.string.input_code;

		public static final int del = R.string.del;
		public static final int submit = R.string.submit;
		public static final int regist = R.string.regist;

		public static final int check_for_updates = R.string.check_for_updates;

		public static final int change_nick = R.string.change_nick;

		public static final int take_photo = R.string.take_photo;

		public static final int photo_album = R.string.photo_album;

		public static final int addfrd_cancel_str = R.string.addfrd_cancel_str;

		public static final int send_cancel = R.string.send_cancel;

		public static final int remover_frd_dialog = R.string.remover_frd_dialog;

		public static final int exit = R.string.exit;

		public static final int create_group = R.string.create_group;

		public static final int group_exit = R.string.group_exit;

		public static final int group_photo = R.string.group_photo;

		public static final int location_search = R.string.location_search;

		public static final int create_title = R.string.create_title;

		public static final int create_hint = R.string.create_hint;

		public static final int copy_message = R.string.copy_message;

		public static final int verision = R.string.verision;

		public static final int home_friend = R.string.home_friend;

		public static final int home_group = R.string.home_group;

		public static final int home_location = R.string.home_location;

		public static final int home_mine = R.string.home_mine;

		public static final int frdloc_show_title = R.string.frdloc_show_title;
		public static final int look_location = R.string.look_location;
		public static final int myloc_title = R.string.myloc_title;

		/**
		 * The five setting_quit values are kept together, followed by the group exit and dismiss
		 * values.
		 */
		public static final int setting_quit_dialog_msg = R.string.setting_quit_dialog_msg;
		public static final int setting_quit_dialog_yes = R.string.setting_quit_dialog_yes;
		public static final int setting_quit_dialog_no = R.string.setting_quit_dialog_no;
		public static final int setting_quit_success = R.string.setting_quit_success;
		public static final int setting_quit_failure = R.string.setting_quit_failure;

		public static final int group_exit_dialog = R.string.group_exit_dialog;
		public static final int group_dismiss_fail = R.string.group_dismiss_fail;
		public static final int group_dismiss_success = R.string.group_dismiss_success;

		/**
		 * hold_to_talk, time_out and the voice_ values are listed near move_up_to_cancel and
		 * release_to_cancel further down; all are independent R.string copies.
		 */
		public static final int hold_to_talk = R.string.hold_to_talk;
		public static final int time_out = R.string.time_out;

		public static final int voice_type = R.string.voice_type;

		public static final int voice_title = R.string.voice_title;

		public static final int voice_time = R.string.voice_time;

		public static final int back = R.string.back;

		public static final int ding_dong = R.string.ding_dong;

		public static final int save_picture = R.string.save_picture;

		public static final int no_sdcard = R.string.no_sdcard;

		public static final int more = R.string.more;

		public static final int new_voice = R.string.new_voice;
		public static final int news_shake = R.string.news_shake;
		public static final int passwd_updated_successfully = R.string.passwd_updated_successfully;
		public static final int password_length = R.string.password_length;
		public static final int password_not_consistent = R.string.password_not_consistent;

		public static final int home_contacts = R.string.home_contacts;

		public static final int advice = R.string.advice;

		public static final int action_settings = R.string.action_settings;

		public static final int about = R.string.about;
		public static final int help = R.string.help;

		public static final int sound = R.string.sound;

		public static final int retransmission_message = R.string.retransmission_message;
		public static final int grp_member_delete = R.string.grp_member_delete;
		public static final int auto_login = R.string.auto_login;

		public static final int move_up_to_cancel = R.string.move_up_to_cancel;
		public static final int release_to_cancel = R.string.release_to_cancel;

		public static final int mode1 = R.string.mode1;

		public static final int mode2 = R.string.mode2;

		public static final int mode3 = R.string.mode3;

		public static final int paino = R.string.paino;

		public static final int first = R.string.first;

		public static final int second = R.string.second;

		public static final int third = R.string.third;

		public static final int login_success = R.string.login_success;

		public static final int login_failed = R.string.login_failed;

		public static final int login_void = R.string.login_void;

		public static final int group_remove_hint = R.string.group_remove_hint;

		public static final int send_success = R.string.send_success;

		public static final int regist_success = R.string.regist_success;

		public static final int regist_failed = R.string.regist_failed;

		/**
		 * This last block holds unspaced copies in no particular order; placement here has no
		 * effect on their values.
		 */
		public static final int addfrd_req_str = R.string.addfrd_req_str;
		public static final int frd_authlbsinfo = R.string.frd_authlbsinfo;
		public static final int frd_uid = R.string.frd_uid;
		public static final int groupID = R.string.groupID;
		public static final int group_add = R.string.group_add;
		public static final int group_chat = R.string.group_chat;
		public static final int grp_member_id = R.string.grp_member_id;
		public static final int login_new_user = R.string.login_new_user;
		public static final int login_repassword = R.string.login_repassword;
		public static final int login_servererror = R.string.login_servererror;
		public static final int master_name = R.string.master_name;
		public static final int not_found = R.string.not_found;
		public static final int refuse_join = R.string.refuse_join;
		public static final int regist_phone_error = R.string.regist_phone_error;
		public static final int search_title = R.string.search_title;
		public static final int tv_frd_nm = R.string.tv_frd_nm;
		public static final int tv_frd_photo = R.string.tv_frd_photo;
		public static final int tv_search = R.string.tv_search;
		public static final int tv_sumbit = R.string.tv_sumbit;
		public static final int uploadfailure = R.string.uploadfailure;
		public static final int user_id = R.string.user_id;
		public static final int user_name = R.string.user_name;
	}
}
