-- Schema of the platform (MariaDB, sql_mode=ORACLE)

CREATE SEQUENCE p_operator_sq START WITH 1 INCREMENT BY 1;
CREATE SEQUENCE action_group_pj_seq START WITH 1 INCREMENT BY 1;
CREATE SEQUENCE action_look_back_seq START WITH 1 INCREMENT BY 1;

CREATE TABLE action_admin_group (
	admin_id NUMBER(10),
	group_id NUMBER(10),
	descr VARCHAR2(2000)
);

CREATE TABLE action_admin_groups (
	group_id INT AUTO_INCREMENT PRIMARY KEY,
	group_name VARCHAR2(255),
	libcode VARCHAR2(255),
	descr VARCHAR2(2000),
	create_time DATE,
	update_time DATE
);

CREATE TABLE action_admin_permission (
	adminid NUMBER(10),
	permission NUMBER(10)
);

CREATE TABLE action_attch_rdid (
	rdid VARCHAR2(255),
	child_rdid VARCHAR2(255)
);

CREATE TABLE action_bad_attendance (
	id INT AUTO_INCREMENT PRIMARY KEY,
	libcode VARCHAR2(255),
	type VARCHAR2(255),
	rdid VARCHAR2(255),
	identity_card VARCHAR2(255),
	reader_action_id NUMBER(10),
	action_content VARCHAR2(2000),
	create_time DATE,
	is_volunteer NUMBER(10)
);

CREATE TABLE action_bad_credit (
	id INT AUTO_INCREMENT PRIMARY KEY,
	libcode VARCHAR2(255),
	type NUMBER(10),
	rdid VARCHAR2(255),
	identity_card VARCHAR2(255),
	credit_content VARCHAR2(2000),
	create_time DATE
);

CREATE TABLE action_bad_credit_c_rule (
	libcode VARCHAR2(255),
	category_id NUMBER(10),
	year_later_num NUMBER(10),
	year_leave_num NUMBER(10),
	year_non_arrival_num NUMBER(10),
	year_leave_early_num NUMBER(10),
	create_time DATE
);

CREATE TABLE action_bad_credit_rule (
	libcode VARCHAR2(255),
	year_later_num NUMBER(10),
	year_leave_num NUMBER(10),
	year_non_arrival_num NUMBER(10),
	year_leave_early_num NUMBER(10),
	year_deduct_score NUMBER(10),
	state NUMBER(10),
	create_time DATE,
	is_category NUMBER(10)
);

CREATE TABLE action_blacklist_c_rule (
	libcode VARCHAR2(255),
	category_id NUMBER(10)
);

CREATE TABLE action_blacklist_rule (
	libcode VARCHAR2(255),
	month_later_num NUMBER(10),
	month_later_score NUMBER(10),
	month_later_day NUMBER(10),
	month_leave_num NUMBER(10),
	month_leave_score NUMBER(10),
	month_leave_day NUMBER(10),
	month_non_arrival_num NUMBER(10),
	month_non_arrival_score NUMBER(10),
	month_non_arrival_day NUMBER(10),
	month_leave_early_num NUMBER(10),
	month_leave_early_score NUMBER(10),
	month_leave_early_day NUMBER(10),
	year_later_num NUMBER(10),
	year_later_score NUMBER(10),
	year_later_day NUMBER(10),
	year_leave_num NUMBER(10),
	year_leave_score NUMBER(10),
	year_leave_day NUMBER(10),
	year_non_arrival_num NUMBER(10),
	year_non_arrival_score NUMBER(10),
	year_non_arrival_day NUMBER(10),
	year_leave_early_num NUMBER(10),
	year_leave_early_score NUMBER(10),
	year_leave_early_day NUMBER(10),
	state NUMBER(10),
	create_time DATE,
	year_deduct_score NUMBER(10),
	year_limit_day NUMBER(10),
	is_category NUMBER(10),
	bad_attendance_num NUMBER(10),
	delay_day_num NUMBER(10),
	is_forbid_year NUMBER(10)
);

CREATE TABLE action_book_review (
	id INT AUTO_INCREMENT PRIMARY KEY,
	libcode VARCHAR2(255),
	special_id NUMBER(10),
	rdid VARCHAR2(255),
	title VARCHAR2(255),
	content VARCHAR2(2000),
	book_pic VARCHAR2(255),
	create_member VARCHAR2(255),
	create_time DATE
);

CREATE TABLE action_config (
	libcode VARCHAR2(255) PRIMARY KEY,
	action_login_limit_ip VARCHAR2(255),
	data_act_recommend_url VARCHAR2(255),
	data_filter_reader_url VARCHAR2(255),
	data_glc VARCHAR2(255),
	data_library_code VARCHAR2(255),
	data_recommend_url VARCHAR2(255),
	date_sign_end_time VARCHAR2(255),
	date_sign_start_time VARCHAR2(255),
	domain_name VARCHAR2(255),
	email_password VARCHAR2(255),
	email_stmp_server VARCHAR2(255),
	email_user VARCHAR2(255),
	enter_for_declare CLOB,
	get_password_type NUMBER(10),
	home_page_rows NUMBER(10),
	home_sort_name VARCHAR2(255),
	is_action_editor NUMBER(10),
	is_action_time_order NUMBER(10),
	is_check_site NUMBER(10),
	is_enter_for_declare NUMBER(10),
	is_enter_for_inter_time NUMBER(10),
	is_get_password NUMBER(10),
	is_group_action NUMBER(10),
	is_hidden_sign_qr NUMBER(10),
	is_identity NUMBER(10),
	is_jump_action NUMBER(10),
	is_login_state NUMBER(10),
	is_login_validate_code NUMBER(10),
	is_notify_attendance NUMBER(10),
	is_one_identity NUMBER(10),
	is_pwd_birthday NUMBER(10),
	is_pwd_id6 NUMBER(10),
	is_pwd_no_change NUMBER(10),
	is_read_state NUMBER(10),
	is_recommed_read NUMBER(10),
	is_referer_permit NUMBER(10),
	is_register_auditing NUMBER(10),
	is_register_identity NUMBER(10),
	is_register_rdunit NUMBER(10),
	is_score_default NUMBER(10),
	is_show_cancel_bm NUMBER(10),
	is_show_site NUMBER(10),
	is_sign_act_time NUMBER(10),
	is_sign_not_score NUMBER(10),
	is_sign_register NUMBER(10),
	is_sms_notify NUMBER(10),
	is_sms_pre_notify NUMBER(10),
	is_supplement_card NUMBER(10),
	is_validate_code NUMBER(10),
	is_validate_mobile NUMBER(10),
	is_volunteer_enter_for NUMBER(10),
	is_volunteer_group NUMBER(10),
	is_volunteer_interest NUMBER(10),
	is_volunteer_record NUMBER(10),
	is_volunteer_unit NUMBER(10),
	is_weixin_category NUMBER(10),
	is_weixin_notify_sign NUMBER(10),
	is_weixin_upload NUMBER(10),
	library_name VARCHAR2(255),
	login_fail_limit_min NUMBER(10),
	notify_msg CLOB,
	opac_book_url VARCHAR2(255),
	present_sort_name VARCHAR2(255),
	recommed_read_url VARCHAR2(255),
	recommend_special_url VARCHAR2(255),
	referer_permit_url VARCHAR2(255),
	register_success_info CLOB,
	shop_api_unitcode VARCHAR2(255),
	shop_api_url VARCHAR2(255),
	show_covers_url VARCHAR2(255),
	sms_password VARCHAR2(255),
	sms_server_url VARCHAR2(255),
	sms_user VARCHAR2(255),
	special_ip_permit VARCHAR2(255),
	volunteer_rules CLOB,
	web_register_url VARCHAR2(255),
	weixin_appid VARCHAR2(255),
	weixin_cancel_tp_id VARCHAR2(255),
	weixin_encode VARCHAR2(255),
	weixin_get_token_url VARCHAR2(255),
	weixin_login_token VARCHAR2(255),
	weixin_login_url VARCHAR2(255),
	weixin_name VARCHAR2(255),
	weixin_register_url VARCHAR2(255),
	weixin_send_message_url VARCHAR2(255),
	weixin_send_tp_id VARCHAR2(255),
	weixin_ticket_url VARCHAR2(255),
	weixin_upload_url VARCHAR2(255),
	renew_limit VARCHAR2(255),
	renew_limit_ip VARCHAR2(255),
	sms_rd_info VARCHAR2(2000),
	simplified_lib_name VARCHAR2(255),
	mobile_lib_name VARCHAR2(255),
	loan_sms_no_pt NUMBER(10),
	is_lib_push_cat NUMBER(10),
	is_lib_push NUMBER(10),
	push_server VARCHAR2(255),
	xg_read_secret VARCHAR2(255),
	get_test NUMBER(10),
	wx_subscribe_timely_send NUMBER(10),
	login_limit_rd VARCHAR2(2000),
	is_auto_rdtype NUMBER(10),
	library_sms_limit_book VARCHAR2(255),
	libray_sms_send_time NUMBER(10),
	stmp_img_path VARCHAR2(255)
);

CREATE TABLE action_date_arrange (
	id INT AUTO_INCREMENT PRIMARY KEY,
	libcode VARCHAR2(255),
	special_id NUMBER(10),
	depart_id NUMBER(10),
	action_date DATE,
	start_time VARCHAR2(255),
	end_time VARCHAR2(255),
	sign_start_time VARCHAR2(255),
	sign_end_time VARCHAR2(255),
	enter_for_limit_num NUMBER(10),
	is_hidden_time NUMBER(10),
	enter_fort_start_date_num NUMBER(10),
	enter_fort_start_date_time VARCHAR2(255),
	enter_fort_end_date_num NUMBER(10),
	enter_fort_end_date_time VARCHAR2(255),
	cancel_end_date_num NUMBER(10),
	cancel_end_date_time VARCHAR2(255),
	subject_title VARCHAR2(255),
	enter_for_num NUMBER(10)
);

CREATE TABLE action_depart (
	id INT AUTO_INCREMENT PRIMARY KEY,
	libcode VARCHAR2(255),
	name VARCHAR2(255),
	show_order NUMBER(10),
	UNIQUE (libcode, name)
);

CREATE TABLE action_eticket (
	id INT AUTO_INCREMENT PRIMARY KEY,
	libcode VARCHAR2(255),
	special_id NUMBER(10),
	ticket_number NUMBER(10),
	ticket_number_code VARCHAR2(255),
	rdid VARCHAR2(255),
	mobile VARCHAR2(255),
	is_keep NUMBER(10),
	create_user VARCHAR2(255),
	create_time DATE,
	is_sms_send NUMBER(10),
	sms_send_time DATE,
	serial_number VARCHAR2(255)
);

CREATE TABLE action_ex_present (
	id INT AUTO_INCREMENT PRIMARY KEY,
	libcode VARCHAR2(255),
	present_id NUMBER(10),
	score NUMBER(10),
	rdid VARCHAR2(255),
	create_time DATE,
	receive_time DATE,
	create_user VARCHAR2(255),
	state NUMBER(10),
	exchange_remark VARCHAR2(2000),
	is_score_halve NUMBER(10),
	halve_rule_id NUMBER(10),
	is_birthday_ex NUMBER(10),
	remark VARCHAR2(2000)
);

CREATE TABLE action_gift (
	id INT AUTO_INCREMENT PRIMARY KEY,
	libcode VARCHAR2(255),
	special_id NUMBER(10),
	title VARCHAR2(255),
	image_filename VARCHAR2(255),
	receive_end_time DATE,
	inventory_num NUMBER(10),
	is_need_reader NUMBER(10),
	is_need_credit NUMBER(10),
	is_need_weixin NUMBER(10),
	create_user VARCHAR2(255),
	create_time DATE,
	state NUMBER(10),
	remark VARCHAR2(2000)
);

CREATE TABLE action_group_apply (
	id INT AUTO_INCREMENT PRIMARY KEY,
	libcode VARCHAR2(255),
	rdid VARCHAR2(255),
	special_id NUMBER(10),
	date_id NUMBER(10),
	title VARCHAR2(255),
	unit VARCHAR2(255),
	address VARCHAR2(255),
	phone VARCHAR2(255),
	age_type NUMBER(10),
	group_num NUMBER(10),
	is_parent NUMBER(10),
	parent_num NUMBER(10),
	group_total_num NUMBER(10),
	leader_name VARCHAR2(255),
	leader_mobile VARCHAR2(255),
	other_content VARCHAR2(2000),
	project_ids VARCHAR2(255),
	reader_action_id NUMBER(10),
	state NUMBER(10),
	create_time DATE,
	auditing_user VARCHAR2(255),
	auditing_content VARCHAR2(2000),
	auditing_time DATE,
	is_show NUMBER(10)
);

CREATE TABLE action_group_permission (
	group_id NUMBER(10),
	permission NUMBER(10)
);

CREATE TABLE action_group_project (
	id NUMBER(10) DEFAULT NEXTVAL(action_group_pj_seq) PRIMARY KEY,
	name VARCHAR2(255),
	libcode VARCHAR2(255),
	is_interview NUMBER(10),
	is_auditing NUMBER(10),
	is_local_confirm NUMBER(10),
	enter_for_start_time DATE,
	enter_for_end_time DATE,
	result_start_time DATE,
	result_end_time DATE,
	everyone_num NUMBER(10),
	state NUMBER(10),
	create_time DATE,
	project_info VARCHAR2(2000),
	constitution CLOB,
	project_pic VARCHAR2(255),
	brochure CLOB,
	department_id NUMBER(10),
	on_time_score NUMBER(10),
	later_score NUMBER(10),
	leave_score NUMBER(10),
	non_arrival_score NUMBER(10),
	has_reason_score NUMBER(10),
	no_reason_score NUMBER(10),
	leave_early_score NUMBER(10),
	enter_for_min_score NUMBER(10),
	is_draw_by_score NUMBER(10),
	leave_limit_num NUMBER(10)
);

CREATE TABLE action_integral_rank (
	id INT AUTO_INCREMENT PRIMARY KEY,
	score NUMBER(10),
	title VARCHAR2(255),
	level_num NUMBER(10)
);

CREATE TABLE action_libcode_config (
	libcode VARCHAR2(255) PRIMARY KEY,
	is_home_show NUMBER(10),
	show_order NUMBER(10)
);

CREATE TABLE action_login_log (
	id INT AUTO_INCREMENT PRIMARY KEY,
	rdid VARCHAR2(255),
	libcode VARCHAR2(255),
	login_ip VARCHAR2(255),
	create_time DATE
);

CREATE TABLE action_look_back (
	id NUMBER(10) DEFAULT NEXTVAL(action_look_back_seq) PRIMARY KEY,
	libcode VARCHAR2(255),
	special_id NUMBER(10),
	vod_name1 VARCHAR2(255),
	vod_name2 VARCHAR2(255),
	vod_name3 VARCHAR2(255),
	vod_name4 VARCHAR2(255),
	vod_name5 VARCHAR2(255),
	content CLOB,
	view_count NUMBER(10),
	create_user VARCHAR2(255),
	create_time DATE,
	state NUMBER(10)
);

CREATE TABLE action_message (
	id INT AUTO_INCREMENT PRIMARY KEY,
	rdid VARCHAR2(255),
	libcode VARCHAR2(255),
	content VARCHAR2(2000),
	create_member VARCHAR2(255),
	create_time DATE,
	view_state NUMBER(10)
);

CREATE TABLE action_permission (
	id INT AUTO_INCREMENT PRIMARY KEY,
	permission_code VARCHAR2(255),
	permission_name VARCHAR2(255)
);

CREATE TABLE action_present (
	id INT AUTO_INCREMENT PRIMARY KEY,
	libcode VARCHAR2(255),
	category_id NUMBER(10),
	title VARCHAR2(255),
	image_filename VARCHAR2(255),
	score NUMBER(10),
	exchange_end_date DATE,
	receive_end_date DATE,
	exchange_limit_num NUMBER(10),
	is_reader_limit NUMBER(10),
	inventory_num NUMBER(10),
	present_content VARCHAR2(2000),
	exchange_info VARCHAR2(2000),
	create_user VARCHAR2(255),
	create_time DATE,
	state NUMBER(10),
	cur_min_score NUMBER(10),
	is_limit_rdtype NUMBER(10),
	limit_rdtypes VARCHAR2(255),
	receive_site VARCHAR2(255),
	is_submit_remark NUMBER(10),
	is_discount NUMBER(10),
	discount_rate NUMBER(10),
	exchange_start_date DATE,
	keep_base_score NUMBER(10),
	is_birthday_cancel NUMBER(10),
	is_score_halve NUMBER(10),
	score_halve_start_date DATE,
	score_halve_end_date DATE,
	score_halve_limit_num NUMBER(10),
	receive_date_type NUMBER(10),
	receive_date_num NUMBER(10),
	receive_start_date DATE
);

CREATE TABLE action_present_category (
	id INT AUTO_INCREMENT PRIMARY KEY,
	name VARCHAR2(255),
	libcode VARCHAR2(255),
	show_order NUMBER(10)
);

CREATE TABLE action_present_reader (
	id INT AUTO_INCREMENT PRIMARY KEY,
	libcode VARCHAR2(255),
	special_id NUMBER(10),
	rdid VARCHAR2(255),
	create_user VARCHAR2(255),
	create_time DATE
);

CREATE TABLE action_prize_rank (
	id INT AUTO_INCREMENT PRIMARY KEY,
	libcode VARCHAR2(255),
	special_id NUMBER(10),
	title VARCHAR2(255),
	image_filename VARCHAR2(255),
	prize_num NUMBER(10),
	show_order NUMBER(10),
	prize_desc VARCHAR2(2000),
	create_user VARCHAR2(255),
	create_time DATE
);

CREATE TABLE action_prize_reader (
	id INT AUTO_INCREMENT PRIMARY KEY,
	libcode VARCHAR2(255),
	special_id NUMBER(10),
	rdid VARCHAR2(255),
	prize_rank_id NUMBER(10),
	draw_state NUMBER(10),
	receive_state NUMBER(10),
	create_user VARCHAR2(255),
	create_time DATE
);

CREATE TABLE action_proxy_history (
	id INT AUTO_INCREMENT PRIMARY KEY,
	proxy_rdid VARCHAR2(255),
	identity VARCHAR2(255),
	name VARCHAR2(255),
	mobile VARCHAR2(255)
);

CREATE TABLE action_read_medal (
	id INT AUTO_INCREMENT PRIMARY KEY,
	libcode VARCHAR2(255),
	name VARCHAR2(255),
	grade_name_1 VARCHAR2(255),
	grade_name_2 VARCHAR2(255),
	grade_name_3 VARCHAR2(255),
	grade_times_1 NUMBER(10),
	grade_times_2 NUMBER(10),
	grade_times_3 NUMBER(10),
	start_time DATE,
	end_time DATE,
	state NUMBER(10),
	create_time DATE,
	name_1_score NUMBER(10),
	name_2_score NUMBER(10),
	name_3_score NUMBER(10),
	date_sign_score NUMBER(10),
	first_sign_score NUMBER(10),
	view_score NUMBER(10),
	view_max_score NUMBER(10),
	content VARCHAR2(2000),
	recommend_max_num NUMBER(10),
	recommend_type NUMBER(10),
	vote_start_time DATE,
	vote_end_time DATE,
	draw_special_id NUMBER(10),
	draw_start_time DATE,
	draw_end_time DATE,
	recommend_url VARCHAR2(255),
	recommend_pic_file VARCHAR2(255),
	add_max_score NUMBER(10),
	limit_rdtype VARCHAR2(255),
	message_score NUMBER(10),
	upload_photo_score NUMBER(10),
	upload_audio_score NUMBER(10),
	day_7_score NUMBER(10),
	day_14_score NUMBER(10),
	day_21_score NUMBER(10),
	after_day_7_score NUMBER(10)
);

CREATE TABLE action_read_medal_score (
	medal_id NUMBER(10),
	rdid VARCHAR2(255),
	is_grade1_add_score NUMBER(10),
	is_grade2_add_score NUMBER(10),
	is_grade3_add_score NUMBER(10)
);

CREATE TABLE action_reader_blacklist (
	id INT AUTO_INCREMENT PRIMARY KEY,
	libcode VARCHAR2(255),
	type NUMBER(10),
	rdid VARCHAR2(255),
	identity_card VARCHAR2(255),
	blacklist_content VARCHAR2(2000),
	deduct_score NUMBER(10),
	limit_day NUMBER(10),
	freeze_end_date DATE,
	create_time DATE
);

CREATE TABLE action_remark (
	id INT AUTO_INCREMENT PRIMARY KEY,
	rdid VARCHAR2(255),
	action_id NUMBER(10),
	remark VARCHAR2(2000),
	auditing_user VARCHAR2(255),
	create_time DATE,
	auditing_time DATE,
	state NUMBER(10)
);

CREATE TABLE action_score_api (
	id INT AUTO_INCREMENT PRIMARY KEY,
	api_code VARCHAR2(255),
	system_name VARCHAR2(255),
	password VARCHAR2(255),
	is_ip_limit NUMBER(10),
	ip_permit VARCHAR2(255),
	type NUMBER(10),
	score NUMBER(10),
	log_name VARCHAR2(255),
	state NUMBER(10),
	create_time DATE,
	request_times NUMBER(10),
	libcode VARCHAR2(255),
	year_request_times NUMBER(10),
	is_limit_time NUMBER(10),
	start_time VARCHAR2(255),
	end_time VARCHAR2(255)
);

CREATE TABLE action_score_exchange (
	id INT AUTO_INCREMENT PRIMARY KEY,
	libcode VARCHAR2(255),
	name VARCHAR2(255),
	content VARCHAR2(2000),
	start_date DATE,
	end_date DATE,
	halve_limit_num NUMBER(10),
	halve_limit_times NUMBER(10),
	state NUMBER(10),
	create_user VARCHAR2(255),
	create_time DATE
);

CREATE TABLE action_send_sms (
	id INT AUTO_INCREMENT PRIMARY KEY,
	libcode VARCHAR2(255),
	rdid VARCHAR2(255),
	mobile VARCHAR2(255),
	content VARCHAR2(2000),
	state NUMBER(10),
	send_user VARCHAR2(255),
	send_time DATE
);

CREATE TABLE action_send_weixin (
	id INT AUTO_INCREMENT PRIMARY KEY,
	libcode VARCHAR2(255),
	rdid VARCHAR2(255),
	mobile VARCHAR2(255),
	content VARCHAR2(2000),
	state NUMBER(10),
	send_user VARCHAR2(255),
	send_time DATE,
	content_json VARCHAR2(2000)
);

CREATE TABLE action_service_area (
	id INT AUTO_INCREMENT PRIMARY KEY,
	libcode VARCHAR2(255),
	name VARCHAR2(255),
	show_order NUMBER(10),
	UNIQUE (libcode, name)
);

CREATE TABLE action_sign_message (
	id INT AUTO_INCREMENT PRIMARY KEY,
	rdid VARCHAR2(255),
	libcode VARCHAR2(255),
	content VARCHAR2(2000),
	create_time DATE,
	state NUMBER(10),
	library_id VARCHAR2(255),
	pic_file_name VARCHAR2(255),
	video_file_name VARCHAR2(255),
	is_recruit NUMBER(10),
	view_count NUMBER(10) DEFAULT 0,
	view_score NUMBER(10),
	vote_count NUMBER(10) DEFAULT 0,
	num NUMBER(10)
);

CREATE TABLE action_sign_msg_vote (
	rdid VARCHAR2(255),
	message_id NUMBER(10),
	create_time DATE
);

CREATE TABLE action_site_name (
	id INT AUTO_INCREMENT PRIMARY KEY,
	libcode VARCHAR2(255),
	name VARCHAR2(255),
	content VARCHAR2(2000),
	site_manager VARCHAR2(255),
	show_order NUMBER(10),
	fee NUMBER(12,2),
	is_auditing NUMBER(10),
	state NUMBER(10)
);

CREATE TABLE action_special_attach (
	id INT AUTO_INCREMENT PRIMARY KEY,
	libcode VARCHAR2(255),
	special_id NUMBER(10),
	rdid VARCHAR2(255),
	attach_file VARCHAR2(255),
	attach_file_name VARCHAR2(255),
	attach_file_size NUMBER(12,2),
	create_time DATE,
	date_id NUMBER(10)
);

CREATE TABLE action_special_brand (
	id INT AUTO_INCREMENT PRIMARY KEY,
	libcode VARCHAR2(255),
	name VARCHAR2(255),
	show_order NUMBER(10),
	UNIQUE (libcode, name)
);

CREATE TABLE action_special_focus (
	rdid VARCHAR2(255),
	special_id NUMBER(10),
	create_time DATE
);

CREATE TABLE action_special_history (
	id INT AUTO_INCREMENT PRIMARY KEY,
	libcode VARCHAR2(255),
	special_id NUMBER(10),
	date_id NUMBER(10),
	title VARCHAR2(255),
	sub_title VARCHAR2(255),
	content VARCHAR2(2000),
	upload_pictures VARCHAR2(255),
	state NUMBER(10),
	create_member VARCHAR2(255),
	create_time DATE
);

CREATE TABLE action_special_type (
	id INT AUTO_INCREMENT PRIMARY KEY,
	name VARCHAR2(255),
	libcode VARCHAR2(255),
	show_order NUMBER(10),
	UNIQUE (libcode, name)
);

CREATE TABLE action_system_log (
	id INT AUTO_INCREMENT PRIMARY KEY,
	libcode VARCHAR2(255),
	log_type VARCHAR2(255),
	content VARCHAR2(2000),
	create_user VARCHAR2(255),
	create_ip VARCHAR2(255),
	create_time DATE,
	rdid VARCHAR2(255)
);

CREATE TABLE action_time_segment (
	id INT AUTO_INCREMENT PRIMARY KEY,
	libcode VARCHAR2(255),
	year VARCHAR2(255),
	vacation VARCHAR2(255),
	time_segment VARCHAR2(255),
	depart_id NUMBER(10),
	special_id NUMBER(10),
	enter_for_limit_num NUMBER(10),
	enter_for_num NUMBER(10)
);

CREATE TABLE action_user_permission (
	library_user VARCHAR2(255),
	user_permission_id NUMBER(10)
);

CREATE TABLE action_user_special (
	id INT AUTO_INCREMENT PRIMARY KEY,
	libcode VARCHAR2(255),
	project_id NUMBER(10),
	name VARCHAR2(255),
	course_content VARCHAR2(2000),
	course_pic VARCHAR2(255),
	recruit_num NUMBER(10),
	total_class_hour NUMBER(12,2),
	lecturer VARCHAR2(255),
	lecturer_info VARCHAR2(2000),
	start_time DATE,
	end_time DATE,
	is_credit NUMBER(10),
	cancel_hour NUMBER(10),
	state NUMBER(10),
	create_time DATE,
	start_age NUMBER(10),
	end_age NUMBER(10),
	total_periods NUMBER(10),
	is_enter_for_limit NUMBER(10),
	train_site VARCHAR2(255),
	art_category VARCHAR2(255),
	is_sms_notify NUMBER(10),
	vod_url1 VARCHAR2(255),
	vod_url2 VARCHAR2(255),
	vod_url3 VARCHAR2(255),
	vod_url4 VARCHAR2(255),
	vod_url5 VARCHAR2(255),
	is_success_notify NUMBER(10),
	site_name_id NUMBER(10),
	course_type_id NUMBER(10),
	is_crowd NUMBER(10),
	broadcast_url VARCHAR2(255),
	enter_for_start_time DATE,
	enter_for_end_time DATE,
	hold_num NUMBER(10),
	is_broadcast NUMBER(10),
	broadcast_start_time DATE,
	broadcast_end_time DATE,
	type NUMBER(10),
	create_user VARCHAR2(255),
	remark VARCHAR2(2000),
	auditing_content VARCHAR2(2000),
	view_count NUMBER(10)
);

CREATE TABLE action_visit_log (
	id INT AUTO_INCREMENT PRIMARY KEY,
	rdid VARCHAR2(255),
	visit_ip VARCHAR2(255),
	create_time DATE
);

CREATE TABLE action_visit_stat (
	id INT AUTO_INCREMENT PRIMARY KEY,
	web_home_view_count NUMBER(10),
	weixin_home_view_count NUMBER(10),
	web_login_count NUMBER(10),
	web_view_count NUMBER(10),
	weixin_view_count NUMBER(10),
	library_commend_count NUMBER(10),
	web_enter_for_count NUMBER(10),
	weixin_enter_for_count NUMBER(10),
	web_sign_count NUMBER(10),
	weixin_sign_count NUMBER(10),
	create_time DATE,
	libcode VARCHAR2(255),
	weixin_login_count NUMBER(10),
	api_view_count NUMBER(10),
	api_enter_for_count NUMBER(10),
	cur_online_count NUMBER(10),
	max_online_count NUMBER(10),
	max_online_time DATE,
	auto_recommend_count NUMBER(10),
	hand_recommend_count NUMBER(10),
	category VARCHAR2(255)
);

CREATE TABLE action_volunteer (
	rdid VARCHAR2(255),
	unit VARCHAR2(255),
	record VARCHAR2(255),
	interest VARCHAR2(255),
	group_name VARCHAR2(255),
	state NUMBER(10),
	create_time DATE,
	libcode VARCHAR2(255)
);

CREATE TABLE b_s_cover (
	bookrecno VARCHAR2(255),
	regdate DATE,
	rowid VARCHAR2(255)
);

CREATE TABLE bib_autidx (
	bookrecno VARCHAR2(255),
	author VARCHAR2(255)
);

CREATE TABLE bib_claidx (
	bookrecno VARCHAR2(255),
	classno VARCHAR2(255)
);

CREATE TABLE bib_isbnidx (
	bookrecno VARCHAR2(255),
	isbn VARCHAR2(255)
);

CREATE TABLE bib_pubidx (
	bookrecno VARCHAR2(255),
	publisher VARCHAR2(255)
);

CREATE TABLE bib_subidx (
	bookrecno VARCHAR2(255),
	subject VARCHAR2(255)
);

CREATE TABLE bib_titidx (
	bookrecno VARCHAR2(255),
	title VARCHAR2(2000)
);

CREATE TABLE biblios (
	bookrecno VARCHAR2(255) PRIMARY KEY,
	title VARCHAR2(255),
	author VARCHAR2(255),
	classno VARCHAR2(255),
	isbn VARCHAR2(255),
	issn VARCHAR2(255),
	price VARCHAR2(255),
	pubdate VARCHAR2(255),
	publisher VARCHAR2(255),
	subject VARCHAR2(255),
	booktype NUMBER(10),
	edition VARCHAR2(255),
	page VARCHAR2(255)
);

CREATE TABLE cir_fin (
	rdid VARCHAR2(255),
	feetype VARCHAR2(255),
	fee NUMBER(12,2),
	regtime DATE,
	regman VARCHAR2(255),
	reglib VARCHAR2(255),
	paysign NUMBER(10)
);

CREATE TABLE fintype (
	feetype VARCHAR2(255) PRIMARY KEY,
	"describe" VARCHAR2(255)
);

CREATE TABLE hold_state (
	state_type NUMBER(10),
	name VARCHAR2(255)
);

CREATE TABLE holding (
	barcode VARCHAR2(255) PRIMARY KEY,
	bookrecno VARCHAR2(255),
	curlocal VARCHAR2(255),
	orglib VARCHAR2(255),
	orglocal VARCHAR2(255),
	curlib VARCHAR2(255),
	callno VARCHAR2(255),
	state NUMBER(10),
	cirtype VARCHAR2(255),
	memoinfo VARCHAR2(2000),
	regdate DATE,
	booksource VARCHAR2(255),
	totalloannum NUMBER(10)
);

CREATE TABLE integral_act_category (
	id INT AUTO_INCREMENT PRIMARY KEY,
	p_id NUMBER(10),
	libcode VARCHAR2(255),
	name VARCHAR2(255),
	show_order NUMBER(10)
);

CREATE TABLE integral_act_special (
	id INT AUTO_INCREMENT PRIMARY KEY,
	category_id NUMBER(10),
	state NUMBER(10),
	libcode VARCHAR2(255),
	name VARCHAR2(255),
	special_desc CLOB,
	enter_for_limit_num NUMBER(10) DEFAULT 0,
	enter_for_num NUMBER(10) DEFAULT 0,
	enter_for_start_time DATE,
	enter_for_end_time DATE,
	act_start_time DATE,
	act_end_time DATE,
	sign_start_time DATE,
	sign_end_time DATE,
	grade_scores NUMBER(10),
	create_time DATE,
	on_time_score NUMBER(10),
	later_score NUMBER(10),
	leave_score NUMBER(10),
	non_arrival_score NUMBER(10),
	leave_early_score NUMBER(10),
	create_user VARCHAR2(255),
	is_send_eticket NUMBER(10),
	leave_num NUMBER(10) DEFAULT 0,
	non_arrival_num NUMBER(10) DEFAULT 0,
	action_site VARCHAR2(255),
	act_score2 NUMBER(10),
	act_scores NUMBER(10),
	act_time VARCHAR2(255),
	act_type NUMBER(10),
	age_type NUMBER(10),
	attach_desc CLOB,
	attach_max_num NUMBER(10),
	attach_max_size NUMBER(10),
	bookrecno VARCHAR2(255),
	cancel_hours NUMBER(10),
	carry_num NUMBER(10),
	commend_count NUMBER(10) DEFAULT 0,
	compress_pic VARCHAR2(255),
	cur_min_score NUMBER(10),
	date_enter_for_times NUMBER(10),
	defined_field_1 VARCHAR2(255),
	defined_field_2 VARCHAR2(255),
	depart_id NUMBER(10),
	draw_gif_end_time DATE,
	draw_gif_start_time DATE,
	draw_prize_desc CLOB,
	end_age NUMBER(10),
	enter_for_declare CLOB,
	focus_count NUMBER(10) DEFAULT 0,
	gold_rolls_amount NUMBER(12,2),
	gold_rolls_end_time VARCHAR2(255),
	honoured_guest VARCHAR2(255),
	hour_score NUMBER(10),
	is_attendance_delay NUMBER(10),
	is_draw_gift NUMBER(10),
	is_draw_need_wx NUMBER(10),
	is_email_notify NUMBER(10),
	is_enter_for_all NUMBER(10),
	is_enter_for_declare NUMBER(10),
	is_give_gift NUMBER(10),
	is_grade NUMBER(10),
	is_group_action NUMBER(10),
	is_guest_enter_for NUMBER(10),
	is_limit_enter NUMBER(10),
	is_limit_rdsex NUMBER(10),
	is_limit_reader NUMBER(10),
	is_login_shop NUMBER(10),
	is_need_auditing NUMBER(10),
	is_need_credit NUMBER(10),
	is_need_id_card NUMBER(10),
	is_need_identity NUMBER(10),
	is_need_unit NUMBER(10),
	is_no_enter_for_sign NUMBER(10),
	is_not_bad_attendance NUMBER(10),
	is_not_sign NUMBER(10),
	is_open_remark NUMBER(10),
	is_proxy_enter_for NUMBER(10),
	is_publish_enter NUMBER(10),
	is_score_add NUMBER(10),
	is_screen NUMBER(10),
	is_show_attach_desc NUMBER(10),
	is_show_parents NUMBER(10),
	is_show_top NUMBER(10),
	is_sms_notify NUMBER(10),
	is_sms_submit NUMBER(10),
	is_submit_age NUMBER(10),
	is_upload_attach NUMBER(10),
	is_upload_book_review NUMBER(10),
	is_volunteer NUMBER(10),
	is_volunteer_user NUMBER(10),
	is_weixin_notify NUMBER(10),
	json_info CLOB,
	leave_days NUMBER(10),
	limit_rdlib VARCHAR2(255),
	limit_rdtype VARCHAR2(255),
	look_back_id NUMBER(10),
	notify_desc CLOB,
	parents VARCHAR2(255),
	person_time_limit_num NUMBER(10),
	playbill_max_pic VARCHAR2(255),
	playbill_pic VARCHAR2(255),
	playbill_pic_tag VARCHAR2(255),
	prize_pic VARCHAR2(255),
	proxy_enter_for_num NUMBER(10),
	publish_type NUMBER(10),
	register_num NUMBER(10) DEFAULT 0,
	remark_score NUMBER(10),
	score_type NUMBER(10),
	screen_desc CLOB,
	service_area_id NUMBER(10),
	sign_date_num NUMBER(10),
	sign_time VARCHAR2(255),
	sms_act_time VARCHAR2(255),
	special_brand_id NUMBER(10),
	special_type_id NUMBER(10),
	start_age NUMBER(10),
	view_count NUMBER(10) DEFAULT 0,
	create_time_mark VARCHAR2(255),
	sort_state_flag NUMBER(10) DEFAULT 0,
	sort_time_flag NUMBER(10) DEFAULT 0,
	change_state NUMBER(10)
);

CREATE TABLE integral_log (
	id INT AUTO_INCREMENT PRIMARY KEY,
	libcode VARCHAR2(255),
	rdid VARCHAR2(255),
	rdname VARCHAR2(255),
	reader_flag NUMBER(10),
	log_type VARCHAR2(255),
	action_id NUMBER(10),
	scores NUMBER(10),
	content VARCHAR2(2000),
	create_user VARCHAR2(255),
	create_ip VARCHAR2(255),
	create_time DATE,
	sync_id NUMBER(10),
	sync_remark VARCHAR2(2000),
	sync_state NUMBER(10),
	num NUMBER(10)
);

CREATE TABLE log_acq (
	data1 VARCHAR2(255),
	regtime DATE,
	logtype VARCHAR2(255)
);

CREATE TABLE member (
	id INT AUTO_INCREMENT PRIMARY KEY,
	membername VARCHAR2(255),
	libcode VARCHAR2(255),
	password VARCHAR2(255),
	chinesename VARCHAR2(255),
	address VARCHAR2(255),
	phone VARCHAR2(255),
	mobile VARCHAR2(255),
	email VARCHAR2(255),
	creationdate DATE,
	modifieddate DATE,
	onlinestate NUMBER(10),
	memberstate NUMBER(10),
	lastlogon DATE,
	viewcount NUMBER(10) DEFAULT 0
);

CREATE TABLE p_integral (
	libcode VARCHAR2(255) PRIMARY KEY,
	date_act_max_score NUMBER(10),
	share_view_score NUMBER(10),
	share_view_max_score NUMBER(10),
	date_sign_score NUMBER(10),
	is_date_sign_increase NUMBER(10),
	state NUMBER(10),
	freeze_scores NUMBER(10),
	freeze_days_scores NUMBER(10),
	loan_scores NUMBER(10),
	loan_limit_scores NUMBER(10),
	loan_add_scores_type NUMBER(10),
	overdue_scores NUMBER(10),
	overdue_limit_scores NUMBER(10),
	lost_scores NUMBER(10),
	damage_scores NUMBER(10),
	original_scores NUMBER(10),
	freeze_days NUMBER(10),
	unlock_original_scores NUMBER(10),
	overdue_scores_type NUMBER(10),
	overdue_copy_scores NUMBER(10),
	reading_sign_scores NUMBER(10),
	reading_sign_limit_scores NUMBER(10),
	return_on_time_scores NUMBER(10),
	renew_scores NUMBER(10),
	unlock_scores NUMBER(10),
	loan_month_max_score NUMBER(10),
	is_open_rdtype NUMBER(10),
	is_open_worksite NUMBER(10),
	lost_card_scores NUMBER(10),
	unfreeze_type NUMBER(10),
	is_overdue_freeze NUMBER(10),
	overdue_freeze_days NUMBER(10),
	overdue_copy_freeze_days NUMBER(10),
	overdue_max_freeze_days NUMBER(10),
	overdue_limit_freeze_days NUMBER(10),
	overdue_max_scores NUMBER(10),
	is_exchange_arrearage NUMBER(10),
	exchange_money NUMBER(12,2),
	date_sign_times NUMBER(10),
	serious_damage_scores NUMBER(10),
	res_not_get_scores NUMBER(10),
	year_add_score NUMBER(10),
	date_share_score NUMBER(10),
	reading_sign_month_scores NUMBER(10),
	is_auto_rdtype NUMBER(10),
	birthday_times NUMBER(10),
	out_lend_times NUMBER(10),
	is_zero_delay_freezing NUMBER(10),
	is_rank_group NUMBER(10),
	is_loan_limit_local NUMBER(10),
	ex_freeze_score NUMBER(10),
	loss_book_score NUMBER(10),
	rdscore_login_limit_ip VARCHAR2(255),
	loan_back_limit_scores NUMBER(10),
	birth_add_type NUMBER(10),
	loan_back_month_limit_scores NUMBER(10),
	overdue_month_limit_scores NUMBER(10),
	is_home_show NUMBER(10),
	home_show_order NUMBER(10)
);

CREATE TABLE p_integral_items (
	id INT AUTO_INCREMENT PRIMARY KEY,
	libcode VARCHAR2(255),
	code VARCHAR2(255),
	name VARCHAR2(255),
	scores NUMBER(10),
	flag NUMBER(10),
	content VARCHAR2(2000),
	state NUMBER(10),
	UNIQUE (libcode, code)
);

CREATE TABLE p_libcode (
	libcode VARCHAR2(255) PRIMARY KEY,
	name VARCHAR2(255),
	simple_name VARCHAR2(255),
	local_name VARCHAR2(255),
	sms_libcode VARCHAR2(255),
	token_id VARCHAR2(255),
	appid VARCHAR2(255),
	secret VARCHAR2(255),
	orgid VARCHAR2(255)
);

CREATE TABLE p_operator (
	recno NUMBER(10) PRIMARY KEY,
	loginid VARCHAR2(255),
	libcode VARCHAR2(255),
	passwd VARCHAR2(255),
	name VARCHAR2(255),
	telno VARCHAR2(255),
	email VARCHAR2(255),
	is_action_user NUMBER(10),
	update_passwd_date VARCHAR2(255),
	roleno VARCHAR2(255),
	action_category_ids VARCHAR2(255),
	sex NUMBER(10),
	birthday DATE,
	mobile VARCHAR2(255),
	address VARCHAR2(255),
	zip VARCHAR2(255),
	id_card VARCHAR2(255),
	remark VARCHAR2(2000),
	memo VARCHAR2(2000),
	admin_level NUMBER(10),
	create_time DATE,
	last_logon DATE,
	update_time DATE,
	status NUMBER(10),
	admin_type NUMBER(10),
	view_count NUMBER(10) DEFAULT 0
);

CREATE TABLE p_rctype (
	ressign NUMBER(10),
	readertype VARCHAR2(255),
	maxlibres NUMBER(10),
	maxresnum NUMBER(10),
	borrownum NUMBER(10),
	resreturndate NUMBER(10),
	prelenddate NUMBER(10),
	prelendsign NUMBER(10),
	descripe VARCHAR2(255),
	libcode VARCHAR2(255),
	maxduty NUMBER(12,2)
);

CREATE TABLE rdaccount (
	rdid VARCHAR2(255) PRIMARY KEY,
	deposit NUMBER(12,2),
	prepay NUMBER(12,2)
);

CREATE TABLE rdsort1 (
	rdsort VARCHAR2(255)
);

CREATE TABLE rdsort2 (
	rdsort VARCHAR2(255)
);

CREATE TABLE rdsort3 (
	rdsort VARCHAR2(255)
);

CREATE TABLE rdsort4 (
	rdsort VARCHAR2(255)
);

CREATE TABLE rdsort5 (
	rdsort VARCHAR2(255)
);

CREATE TABLE reader (
	rdid VARCHAR2(255) PRIMARY KEY,
	duetime DATE,
	rdpasswd VARCHAR2(255),
	rdname VARCHAR2(255),
	rdcertify VARCHAR2(255),
	rdsex NUMBER(10),
	rdcfstate NUMBER(10),
	sprule VARCHAR2(255),
	rdscore NUMBER(10),
	rdborndate DATE,
	rdtype VARCHAR2(255),
	rdglobal NUMBER(10),
	rdlibtype VARCHAR2(255),
	rdlib VARCHAR2(255),
	rdloginid VARCHAR2(255),
	rdemail VARCHAR2(255),
	rdphone VARCHAR2(255),
	rdenddate DATE,
	rdstartdate DATE,
	rdunit VARCHAR2(255),
	rdintime DATE,
	rdaddress VARCHAR2(255),
	workcardno VARCHAR2(255),
	othercardno VARCHAR2(255),
	update_passwd_date VARCHAR2(255),
	notgetbooknum NUMBER(10),
	rdpostcode VARCHAR2(255),
	rdremark VARCHAR2(2000),
	rdinterest VARCHAR2(255),
	rdspecialty VARCHAR2(255),
	rdsort1 VARCHAR2(255),
	rdsort2 VARCHAR2(255),
	rdsort3 VARCHAR2(255),
	rdsort4 VARCHAR2(255),
	rdsort5 VARCHAR2(255),
	rdnation VARCHAR2(255),
	rdnative VARCHAR2(255)
);

CREATE TABLE reader_action (
	id INT AUTO_INCREMENT PRIMARY KEY,
	special_id NUMBER(10),
	rdid VARCHAR2(255),
	rdname VARCHAR2(255),
	libcode VARCHAR2(255),
	enter_for_time DATE,
	grade_scores NUMBER(10),
	attendance_score NUMBER(10),
	register_time DATE,
	attendance_state NUMBER(10),
	state NUMBER(10),
	library_user VARCHAR2(255),
	valuation VARCHAR2(255),
	register_user VARCHAR2(255),
	total_score NUMBER(10),
	date_id NUMBER(10),
	enter_for_number NUMBER(10),
	attach_desc VARCHAR2(2000),
	parents VARCHAR2(255),
	defined_field_1 VARCHAR2(255),
	defined_field_2 VARCHAR2(255),
	refuse_content VARCHAR2(2000),
	carry_num NUMBER(10),
	is_extra NUMBER(10),
	enter_for_type NUMBER(10),
	is_sign_out NUMBER(10),
	action_timing_score NUMBER(10),
	gold_rolls_ids VARCHAR2(255),
	proxy_rdid VARCHAR2(255),
	proxy_rdname VARCHAR2(255),
	proxy_identity VARCHAR2(255),
	proxy_rdsex VARCHAR2(255),
	proxy_age VARCHAR2(255),
	proxy_mobile VARCHAR2(255),
	is_draw NUMBER(10),
	act_start_time DATE,
	act_end_time DATE,
	sign_out_time DATE,
	action_timing_hours NUMBER(12,2),
	group_num NUMBER(10),
	group_sign_num NUMBER(10),
	time_segment_id NUMBER(10)
);

CREATE TABLE reader_cardinfo (
	cardid VARCHAR2(255) PRIMARY KEY,
	rdid VARCHAR2(255)
);

CREATE TABLE reader_freesze_day (
	freeze_end_day DATE,
	rdid VARCHAR2(255)
);

CREATE TABLE sms_reader (
	rdid VARCHAR2(255),
	ruleid NUMBER(10),
	serviceflag NUMBER(10),
	startdate DATE,
	enddate DATE
);

CREATE TABLE tmp_reader (
	rdid VARCHAR2(255) PRIMARY KEY,
	rdname VARCHAR2(255),
	rdpasswd VARCHAR2(255),
	rdsex NUMBER(10),
	rdborndate DATE,
	rdloginid VARCHAR2(255),
	rdcertify VARCHAR2(255),
	rdlib VARCHAR2(255),
	action_state NUMBER(10),
	creationdate DATE,
	openid VARCHAR2(255),
	rdscore NUMBER(10),
	rdunit VARCHAR2(255),
	library_id VARCHAR2(255),
	rdremark VARCHAR2(2000),
	rdnation VARCHAR2(255),
	rdnative VARCHAR2(255),
	rdaddress VARCHAR2(255),
	rdemail VARCHAR2(255),
	rdphone VARCHAR2(255),
	rdpostcode VARCHAR2(255),
	rdsort1 VARCHAR2(255),
	rdsort2 VARCHAR2(255),
	rdsort3 VARCHAR2(255),
	rdsort4 VARCHAR2(255),
	rdsort5 VARCHAR2(255),
	rdinterest VARCHAR2(255),
	rdspecialty VARCHAR2(255),
	rdstate NUMBER(10),
	operator VARCHAR2(255),
	rdhostip VARCHAR2(255),
	duetime DATE
);

CREATE TABLE wap_web_info (
	id INT AUTO_INCREMENT PRIMARY KEY,
	info_type NUMBER(10),
	title VARCHAR2(255),
	content VARCHAR2(2000),
	create_user VARCHAR2(255),
	create_time DATE,
	is_act_res NUMBER(10),
	show_order NUMBER(10)
);

CREATE TABLE weixin_reader (
	weixin_id VARCHAR2(255) PRIMARY KEY,
	rdid VARCHAR2(255),
	reg_time DATE,
	last_modify_time DATE,
	flag NUMBER(10)
);

DELIMITER //
CREATE FUNCTION TO_DATE(str VARCHAR2, fmt VARCHAR2) RETURN DATE DETERMINISTIC AS
	f VARCHAR2(100);
BEGIN
	f := UPPER(fmt);
	f := REPLACE(f, 'YYYY', '%Y');
	f := REPLACE(f, 'HH24', '%H');
	f := REPLACE(f, 'HH', '%h');
	f := REPLACE(f, 'MI', '%i');
	f := REPLACE(f, 'MM', '%m');
	f := REPLACE(f, 'DD', '%d');
	f := REPLACE(f, 'SS', '%s');
	RETURN STR_TO_DATE(str, f);
END;
//
CREATE FUNCTION EMPTY_CLOB RETURN CLOB DETERMINISTIC AS
BEGIN
	RETURN '';
END;
//
DELIMITER ;

CREATE TABLE loan_work (
	loanid NUMBER(10),
	rdid VARCHAR2(255),
	barcode VARCHAR2(255),
	bookrecno VARCHAR2(255),
	libcode VARCHAR2(255),
	loandate DATE,
	returndate DATE
);

CREATE TABLE loan_log (
	rdid VARCHAR2(255),
	barcode VARCHAR2(255),
	bookrecno VARCHAR2(255),
	loandate DATE
);

CREATE TABLE res_work (
	rdid VARCHAR2(255),
	bookrecno VARCHAR2(255),
	libcode VARCHAR2(255),
	barcode VARCHAR2(255),
	loan_days NUMBER(10),
	regtime DATE
);

CREATE TABLE prelend_work (
	rdid VARCHAR2(255),
	bookrecno VARCHAR2(255),
	libcode VARCHAR2(255),
	barcode VARCHAR2(255),
	reservation_state VARCHAR2(255),
	loan_days NUMBER(10),
	regtime DATE,
	mature_date DATE,
	exp_flag NUMBER(10),
	location_flag NUMBER(10),
	state NUMBER(10),
	cancel_state NUMBER(10)
);

CREATE TABLE loan_rule (
	libcode VARCHAR2(255),
	readertype VARCHAR2(255),
	cirtype VARCHAR2(255),
	ruleno VARCHAR2(255),
	localcode VARCHAR2(255),
	rulestate NUMBER(10),
	descripe VARCHAR2(255),
	mindate NUMBER(10),
	maxdate NUMBER(10),
	loannum NUMBER(10),
	losetype NUMBER(10),
	losefeetype NUMBER(10),
	loserate NUMBER(12,2),
	renewtype NUMBER(10),
	renewnum NUMBER(10),
	renewdate NUMBER(10),
	maxfee NUMBER(12,2),
	overfee NUMBER(12,2),
	overrate NUMBER(10),
	overfree NUMBER(10),
	rentfee NUMBER(12,2),
	renttype NUMBER(10),
	rentfeetype NUMBER(10),
	cannotrenewdate NUMBER(10)
);

CREATE TABLE reader_commend (
	rdid VARCHAR2(255),
	bookname VARCHAR2(255),
	booktype VARCHAR2(255),
	press VARCHAR2(255),
	content VARCHAR2(2000),
	author VARCHAR2(255),
	ts VARCHAR2(255),
	type VARCHAR2(255),
	hdyj VARCHAR2(2000),
	rdjc VARCHAR2(255),
	bz VARCHAR2(2000),
	regtime DATE
);
