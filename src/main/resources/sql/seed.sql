-- Seed data: the central library 999, its score rules, an admin (admin / admin123) with every
-- admin permission, the built-in admin groups, and a reader (R0001 / reader123).

INSERT INTO p_libcode (libcode, name, simple_name, local_name) VALUES ('999', 'Central Library', 'Central', 'Central Library');
INSERT INTO action_libcode_config (libcode, is_home_show, show_order) VALUES ('999', 1, 1);
-- The outside services of library 999 are those of the stand-in (stubs/standin, http://127.0.0.1:8090).
INSERT INTO action_config (libcode, library_name, sms_server_url, sms_user, sms_password, weixin_get_token_url,
	weixin_ticket_url, weixin_send_message_url, weixin_login_token, weixin_send_tp_id, data_filter_reader_url,
	data_act_recommend_url, recommend_special_url, data_glc, data_library_code)
	VALUES ('999', 'Central Library', 'http://127.0.0.1:8090/sms', 'standin', 'standin',
	'http://127.0.0.1:8090/weixin/token?appid=standin', 'http://127.0.0.1:8090/weixin/ticket?appid=standin',
	'http://127.0.0.1:8090/weixin/message?token=standin', 'standin', 'TP-standin', 'http://127.0.0.1:8090/recommend/readers',
	'http://127.0.0.1:8090/recommend/books', 'http://127.0.0.1:8090/recommend/specials', '999', 'standin');

INSERT INTO p_integral (libcode, state, original_scores) VALUES ('999', 1, 0);

INSERT INTO p_operator (recno, libcode, loginid, passwd, name, is_action_user, update_passwd_date)
	VALUES (p_operator_sq.nextval, '999', 'admin', MD5('admin123'), 'Administrator', 1, TO_CHAR(SYSDATE, 'YYYY-MM-DD'));
INSERT INTO action_admin_permission (adminid, permission) VALUES
	(p_operator_sq.currval, 1), (p_operator_sq.currval, 3), (p_operator_sq.currval, 100),
	(p_operator_sq.currval, 103), (p_operator_sq.currval, 104), (p_operator_sq.currval, 105),
	(p_operator_sq.currval, 106), (p_operator_sq.currval, 107), (p_operator_sq.currval, 108),
	(p_operator_sq.currval, 109), (p_operator_sq.currval, 110), (p_operator_sq.currval, 111),
	(p_operator_sq.currval, 112), (p_operator_sq.currval, 113), (p_operator_sq.currval, 114),
	(p_operator_sq.currval, 115), (p_operator_sq.currval, 116), (p_operator_sq.currval, 117),
	(p_operator_sq.currval, 118), (p_operator_sq.currval, 119), (p_operator_sq.currval, 120),
	(p_operator_sq.currval, 121), (p_operator_sq.currval, 122), (p_operator_sq.currval, 123),
	(p_operator_sq.currval, 124), (p_operator_sq.currval, 125), (p_operator_sq.currval, 126),
	(p_operator_sq.currval, 127), (p_operator_sq.currval, 128), (p_operator_sq.currval, 129),
	(p_operator_sq.currval, 130), (p_operator_sq.currval, 131), (p_operator_sq.currval, 132),
	(p_operator_sq.currval, 133), (p_operator_sq.currval, 134), (p_operator_sq.currval, 135),
	(p_operator_sq.currval, 136), (p_operator_sq.currval, 137), (p_operator_sq.currval, 138),
	(p_operator_sq.currval, 139), (p_operator_sq.currval, 140), (p_operator_sq.currval, 141),
	(p_operator_sq.currval, 142), (p_operator_sq.currval, 143), (p_operator_sq.currval, 144),
	(p_operator_sq.currval, 145), (p_operator_sq.currval, 146), (p_operator_sq.currval, 147),
	(p_operator_sq.currval, 148), (p_operator_sq.currval, 149), (p_operator_sq.currval, 150),
	(p_operator_sq.currval, 151), (p_operator_sq.currval, 152), (p_operator_sq.currval, 153),
	(p_operator_sq.currval, 154), (p_operator_sq.currval, 161), (p_operator_sq.currval, 162),
	(p_operator_sq.currval, 163), (p_operator_sq.currval, 164), (p_operator_sq.currval, 170),
	(p_operator_sq.currval, 172), (p_operator_sq.currval, 173), (p_operator_sq.currval, 174),
	(p_operator_sq.currval, 176), (p_operator_sq.currval, 177), (p_operator_sq.currval, 178),
	(p_operator_sq.currval, 179), (p_operator_sq.currval, 201), (p_operator_sq.currval, 202),
	(p_operator_sq.currval, 203), (p_operator_sq.currval, 300), (p_operator_sq.currval, 301),
	(p_operator_sq.currval, 302), (p_operator_sq.currval, 303), (p_operator_sq.currval, 304),
	(p_operator_sq.currval, 305), (p_operator_sq.currval, 308), (p_operator_sq.currval, 309),
	(p_operator_sq.currval, 310), (p_operator_sq.currval, 311), (p_operator_sq.currval, 312),
	(p_operator_sq.currval, 313), (p_operator_sq.currval, 314), (p_operator_sq.currval, 315),
	(p_operator_sq.currval, 316), (p_operator_sq.currval, 317), (p_operator_sq.currval, 321),
	(p_operator_sq.currval, 322), (p_operator_sq.currval, 323);
-- The built-in admin groups 1 and 2, which AdminGroupsAction's delete refuses; the guest group is the one the
-- anonymous admin (id 0) belongs to (AdminPermissionWebHelper). New groups start at 3.
INSERT INTO action_admin_groups (group_id, group_name, libcode, descr, create_time, update_time) VALUES
	(1, 'Guest', '999', 'Built-in: the group of the anonymous admin (id 0), whose permissions visitors get', SYSDATE, SYSDATE),
	(2, 'Registered Members', '999', 'Built-in group', SYSDATE, SYSDATE);
INSERT INTO action_admin_group (admin_id, group_id, descr) VALUES (0, 1, 'Guest');
INSERT INTO action_permission (id, permission_code, permission_name) VALUES (1, 'action_system_admin', 'System administrator');
INSERT INTO action_user_permission (library_user, user_permission_id) VALUES ('admin', 1);

INSERT INTO reader (rdid, rdpasswd, rdname, rdsex, rdlib, rdcfstate, rdscore, rdstartdate, rdenddate)
	VALUES ('R0001', 'reader123', 'Reader One', 1, '999', 1, 0, SYSDATE, TO_DATE('2099-12-31', 'YYYY-MM-DD'));
