/*
 * Maps a servlet request path to two inherited values: a relative link in url and a readable
 * description of the user's current activity in desc. The constructor compares the path against a
 * fixed chain of literal paths. The first equal literal sets desc and, on some branches, url,
 * which may carry the request's query string. A few branches read an integer request parameter to
 * add a number to the description, and fall back to plain text when that read throws. A path with
 * no entry leaves desc null, and the constructor then throws MissingURLMapEntryException, so every
 * constructed instance has a non-null desc.
 */
package com.telrivo.auth;

import com.telrivo.exception.BadInputException;
import com.telrivo.exception.MissingURLMapEntryException;
import com.telrivo.util.ParamUtil;
import com.telrivo.util.StringUtil;

import javax.servlet.http.HttpServletRequest;

/**
 * Both url and desc are assigned only inside this constructor. url stays null on every branch that
 * sets just desc, so any reader of url must accept null even on a successful mapping.
 */
public class ActionNameInModule extends AbstractAction implements Action {
	/**
	 * Constructor for this object
	 * 
	 * @param request
	 *            Http servlet request
	 * @param url
	 *            URL
	 * @exception MissingURLMapEntryException
	 *                Missing URL map error
	 */
	public ActionNameInModule(HttpServletRequest request, String url)
			throws MissingURLMapEntryException {
		// Both fields are cleared before dispatch because the final check depends on desc still
		// being null when nothing matched. A null url is also how the description-only entries,
		// such as the ones tagged [N/A], are represented.
		this.url = null;
		this.desc = null;
		// The query string is read once so the branches that build a link can append it after '?'.
		// For example, a request to /viewthread?thread=12 yields the url "viewthread?thread=12".
		String parastr = StringUtil.getEmptyStringIfNull(request
				.getQueryString());
		// Each branch calls equals on the url argument, so a null argument throws
		// NullPointerException before any mapping happens. Matching is exact and case-sensitive:
		// "/Index" or "/index/" matches no branch and ends in the exception below.
		if (url.equals("/error")) {
			this.desc = "发生了错误 [N/A]";
		} else if (url.equals("/index") || url.equals("") || url.equals("/")) {
			this.url = "index";
			this.desc = "浏览文化信息网首页";
		} else if (url.equals("/subindex")) {
			this.url = "subindex";
			this.desc = "浏览文化信息网";
		} else if (url.equals("/officermessage")) {
			this.url = "officermessage";
			this.desc = "浏览馆务动态信息";
		} else if (url.equals("/btbuild")) {
			this.url = "btbuild";
			this.desc = "浏览宝图建设信息";
		} else if (url.equals("/service")) {
			this.url = "service";
			this.desc = "浏览读者服务信息";
		} else if (url.equals("/readerhome")) {
			this.url = "readerhome";
			this.desc = "浏览读者园地信息";
		} else if (url.equals("/operation")) {
			this.url = "operation";
			this.desc = "浏览在线业务信息";
		} else if (url.equals("/libsalong")) {
			this.url = "libsalong";
			this.desc = "浏览馆员沙龙信息";
		} else if (url.equals("/literature")) {
			this.url = "literature";
			this.desc = "浏览本地文献信息";
		} else if (url.equals("/featureservice")) {
			this.url = "featureservice";
			this.desc = "浏览特色服务信息";
		} else if (url.equals("/listwennews")) {
			this.url = "listwennews";
			this.desc = "浏览信息";
		} else if (url.equals("/localnews")) {
			this.url = "localnews";
			this.desc = "浏览本地新闻";
		} else if (url.equals("/management")) {
			this.url = "management";
			this.desc = "查看";
		} else if (url.equals("/listmovement")) {
			this.url = "listmovement";
			this.desc = "查看活动信息";
		} else if (url.equals("/listcallboard")) {
			this.url = "listcallboard";
			this.desc = "查看公告信息";
		} else if (url.equals("/listonlineusers")) {
			this.url = "listonlineusers";
			this.desc = "查看在线用户";
		} else if (url.equals("/listmessageboard")) {
			this.url = "listmessageboard";
			this.desc = "查看读者咨询";
		} else if (url.equals("/editmessageboard")) {
			this.url = "editmessageboard";
			this.desc = "查看读者咨询";
		} else if (url.equals("/addmessageboard")) {
			this.url = "addmessageboard";
			this.desc = "查看读者咨询";
		} else if (url.equals("/viewmessageboard")) {
			this.url = "viewmessageboard";
			this.desc = "查看读者咨询";
		} else if (url.equals("/addmessageboardprocess")) {
			this.url = "addmessageboardprocess";
			this.desc = "查看读者咨询";
		} else if (url.equals("/questionary")) {
			this.url = "questionary";
			this.desc = "浏览网上调查列表";
		} else if (url.equals("/listnews")) {
			this.url = "listnews";
			this.desc = "浏览新闻列表";
		} else if (url.equals("/listforums")) {
			this.url = "listforums";
			this.desc = "查看论坛列表";
		} else if (url.equals("/listthreads")) {
			// The whole query string is kept in the link, not just the forum parameter, so any
			// other parameters in the request survive in url.
			this.url = "listthreads?" + parastr;
			try {
				// If reading "forum" as an int throws BadInputException, the catch below
				// substitutes a description without a number, so a missing or malformed parameter
				// never stops the mapping. For example, forum=3 produces a description ending in
				// "[3]".
				int forumNumber = ParamUtil.getParameterInt(request, "forum");
				this.desc = "浏览主题列表 －－ 论坛 [" + forumNumber + "]";
			} catch (BadInputException be) {
				this.desc = "浏览论坛主题列表";
			}
		} else if (url.equals("/listrecentthreads")) {
			// The query string is carried into the link, but the description stays fixed whatever
			// the parameters are.
			this.url = "listrecentthreads?" + parastr;
			this.desc = "浏览论坛最新发表文章";
		} else if (url.equals("/addpost")) {
			// From here on, branches that assign only desc leave url null from the reset at the
			// top. No link is recorded for these activities.
			this.desc = "发表文章 [N/A]";
		} else if (url.equals("/addpostprocess")) {
			this.desc = "刚刚成功地发表了文章 [N/A]";
		} else if (url.equals("/editpost")) {
			this.desc = "编辑文章 [N/A]";
		} else if (url.equals("/updatepost")) {
			this.desc = "刚刚成功地修改了文章 [N/A]";
		} else if (url.equals("/addattachment")) {
			this.desc = "上传一个文件 [N/A]";
		} else if (url.equals("/addattachmentprocess")) {
			this.desc = "刚刚上传文件成功 [N/A]";
		} else if (url.equals("/myfavoritethread")) {
			this.url = "myfavoritethread";
			this.desc = "管理收藏的文章";
		} else if (url.equals("/addfavoritethreadprocess")) {
			// Only the link picks up the query string here; the description is a fixed text.
			this.url = "addfavoritethreadprocess?" + parastr;
			this.desc = "刚刚成功地收藏了一篇文章";
		} else if (url.equals("/deletefavoritethreadprocess")) {
			this.desc = "刚刚删除了一篇收藏的文章 [N/A]";
		} else if (url.equals("/viewthread")) {
			// Same pattern as the thread-list branch: the link keeps the full query, and the
			// description shows the "thread" parameter as an int when it can be read.
			this.url = "viewthread?" + parastr;
			try {
				int threadNumber = ParamUtil.getParameterInt(request, "thread");
				this.desc = "阅读主题 [" + threadNumber + "]";
			} catch (BadInputException be) {
				this.desc = "阅读主题";
			}
		} else if (url.equals("/printthread")) {
			// Printing a thread reads the same "thread" parameter as viewing it, so both produce
			// the same bracketed number for one request.
			this.url = "printthread?" + parastr;
			try {
				int threadNumber = ParamUtil.getParameterInt(request, "thread");
				this.desc = "打印主题 [" + threadNumber + "]";
			} catch (BadInputException be) {
				this.desc = "打印主题";
			}
		} else if (url.equals("/printpost")) {
			this.url = "printpost?" + parastr;
			try {
				// This branch reads the "post" parameter instead of "thread"; a request that
				// supplies only "thread" falls into the catch and gets the plain description.
				int postNumber = ParamUtil.getParameterInt(request, "post");
				this.desc = "打印文章 [" + postNumber + "]";
			} catch (BadInputException be) {
				this.desc = "打印文章";
			}
		} else if (url.equals("/viewmember")) {
			this.url = "viewmember?" + parastr;
			// The description embeds the raw query string rather than a parsed id. For example,
			// viewmember?member=5 gives a description ending in "[member=5]", and an empty query
			// gives "[]".
			this.desc = "查看用户信息 [" + parastr + "]";
		} else if (url.equals("/listmembers")) {
			this.url = "listmembers?" + parastr;
			this.desc = "浏览用户列表";
		} else if (url.equals("/editmember")) {
			this.desc = "编辑个人信息 [N/A]";
		} else if (url.equals("/updatemember")) {
			this.desc = "刚刚修改个人信息成功 [N/A]";
		} else if (url.equals("/login")) {
			this.url = "login";
			this.desc = "正在登录";
		} else if (url.equals("/exit")) {
			this.url = "exit";
			this.desc = "正在退出";
		} else if (url.equals("/senbaologin")) {
			this.url = "senbaologin";
			this.desc = "项目申报用户正在登录";
		} else if (url.equals("/senbaologinprocess")) {
			this.desc = "项目申报用户刚刚登录成功 [N/A]";
		} else if (url.equals("/senbao")) {
			this.desc = "项目申报";
		} else if (url.equals("/addsenbao")) {
			this.desc = "新建项目申报";
		} else if (url.equals("/addsenbaoprocess")) {
			this.desc = "刚刚提交项目申报";
		} else if (url.equals("/usersenbaolist")) {
			this.desc = "查看项目申报记录列表";
		} else if (url.equals("/viewsenbao")) {
			this.desc = "查看项目申报记录";
		}

		else if (url.equals("/loginprocess")) {
			this.desc = "刚刚登录成功 [N/A]";
		} else if (url.equals("/logout")) {
			this.desc = "刚刚退出系统 [N/A]";
		} else if (url.equals("/deletecookieprocess")) {
			this.desc = "刚刚成功地删除 cookie [N/A]";
		} else if (url.equals("/rss")) {
			// The RSS link keeps the query string so the recorded link reproduces the same
			// request.
			this.url = "rss?" + parastr;
			this.desc = "保存记录";
		} else if (url.equals("/help")) {
			this.url = "help";
			this.desc = "阅读系统帮助";
		} else if (url.equals("/helpintro")) {
			this.url = "helpintro";
			this.desc = "阅读文档: 产品介绍";
		} else if (url.equals("/helpinstall")) {
			this.url = "helpinstall";
			this.desc = "阅读文档: 安装说明";
		} else if (url.equals("/helpuser")) {
			this.url = "helpuser";
			this.desc = "阅读文档: 用户指南";
		} else if (url.equals("/helpadmin")) {
			this.url = "helpadmin";
			this.desc = "阅读文档: 系统管理员指南";
		} else if (url.equals("/helpdeveloper")) {
			this.url = "helpdeveloper";
			this.desc = "阅读文档: 开发人员指南";
		} else if (url.equals("/faq")) {
			this.url = "faq";
			this.desc = "阅读文档: (FAQ)";
		} else if (url.equals("/search")) {
			this.url = "search";
			this.desc = "检索信息";
		} else if (url.equals("/searchprocess")) {
			// The search-process link carries the query string, while the plain search page above
			// records no parameters.
			this.url = "searchprocess?" + parastr;
			this.desc = "正在检索论坛";
		} else if (url.equals("/registermember")) {
			this.url = "registermember";
			this.desc = "注册用户";
		} else if (url.equals("/registermemberprocess")) {
			this.desc = "刚刚注册成功 [N/A]";
		} else if (url.equals("/myprofile")) {
			this.desc = "编辑个人信息 [N/A]";
		} else if (url.equals("/changepassword")) {
			this.desc = "正在修改个人密码 [N/A]";
		} else if (url.equals("/changepasswordprocess")) {
			this.desc = "刚刚修改密码成功 [N/A]";
		} else if (url.equals("/changeemail")) {
			this.desc = "正在修改Email [N/A]";
		} else if (url.equals("/changeemailprocess")) {
			this.desc = "刚刚修改Email成功 [N/A]";
		} else if (url.equals("/changesignature")) {
			this.desc = "正在修改论坛签名 [N/A]";
		} else if (url.equals("/changesignatureprocess")) {
			this.desc = "刚刚修改论坛签名成功 [N/A]";
		} else if (url.equals("/changeavatar")) {
			this.desc = "正在修改或上传个人头像 [N/A]";
		} else if (url.equals("/uploadavatar")) {
			this.desc = "刚刚成功地上传了个人头像 [N/A]";
		} else if (url.equals("/updateavatar")) {
			this.desc = "刚刚成功地修改了个人头像 [N/A]";
		} else if (url.equals("/mywatch")) {
			this.desc = "管理文章监视 [N/A]";
		} else if (url.equals("/addwatch")) {
			this.desc = "正在增加监视 [N/A]";
		} else if (url.equals("/addwatchprocess")) {
			this.desc = "刚刚成功地增加了一个文章监视 [N/A]";
		} else if (url.equals("/deletewatchprocess")) {
			this.desc = "刚刚删除了一个文章监视 [N/A]";
		} else if (url.equals("/deletethread")) {
			// Every moderation path from here down to the attachment deletion shares this one
			// English description and records no url, so these entries cannot be told apart from
			// desc alone.
			this.desc = "Moderate the forum [N/A]";
		} else if (url.equals("/deletethreadprocess")) {
			this.desc = "Moderate the forum [N/A]";
		} else if (url.equals("/movethread")) {
			this.desc = "Moderate the forum [N/A]";
		} else if (url.equals("/movethreadprocess")) {
			this.desc = "Moderate the forum [N/A]";
		} else if (url.equals("/editthreadstatus")) {
			this.desc = "Moderate the forum [N/A]";
		} else if (url.equals("/editthreadstatusprocess")) {
			this.desc = "Moderate the forum [N/A]";
		} else if (url.equals("/modcp")) {
			this.desc = "Moderate the forum [N/A]";
		} else if (url.equals("/listpendingthreads")) {
			this.desc = "Moderate the forum [N/A]";
		} else if (url.equals("/listrecentpendingthreads")) {
			this.desc = "Moderate the forum [N/A]";
		} else if (url.equals("/listthreadswithpendingposts")) {
			this.desc = "Moderate the forum [N/A]";
		} else if (url.equals("/listrecentthreadswithpendingposts")) {
			this.desc = "Moderate the forum [N/A]";
		} else if (url.equals("/moderatependingthreads")) {
			this.desc = "Moderate the forum [N/A]";
		} else if (url.equals("/moderatependingthreadsprocess")) {
			this.desc = "Moderate the forum [N/A]";
		} else if (url.equals("/moderatependingposts")) {
			this.desc = "Moderate the forum [N/A]";
		} else if (url.equals("/moderatependingpostsprocess")) {
			this.desc = "Moderate the forum [N/A]";
		} else if (url.equals("/listpendingthreadsxml")) {
			this.desc = "Moderate the forum [N/A]";
		} else if (url.equals("/deletepost")) {
			this.desc = "Moderate the forum [N/A]";
		} else if (url.equals("/deletepostprocess")) {
			this.desc = "Moderate the forum [N/A]";
		} else if (url.equals("/deleteattachment")) {
			this.desc = "Moderate the forum [N/A]";
		} else if (url.equals("/deleteattachmentprocess")) {
			this.desc = "Moderate the forum [N/A]";
		} else if (url.equals("/iforgotpasswords")) {
			// The password-recovery and activation entry pages get a url, while each matching
			// "...process" path records only a description.
			this.url = "iforgotpasswords";
			this.desc = "操作忘记密码功能";
		} else if (url.equals("/forgotpasswordprocess")) {
			this.desc = "通过Email收回密码 [N/A]";
		} else if (url.equals("/resetpassword")) {
			this.url = "resetpassword";
			this.desc = "操作修改密码";
		} else if (url.equals("/resetpasswordprocess")) {
			this.desc = "刚刚修改过密码 [N/A]";
		} else if (url.equals("/sendactivationcode")) {
			this.url = "sendactivationcode";
			this.desc = "使用帐号激活功能";
		} else if (url.equals("/sendactivationcodeprocess")) {
			this.desc = "刚刚收到帐号激活的Email [N/A]";
		} else if (url.equals("/activatemember")) {
			this.url = "activatemember";
			this.desc = "使用帐号开锁或解锁功能";
		} else if (url.equals("/activatememberprocess")) {
			this.desc = "刚刚激活了一个帐号 [N/A]";
		} else if (url.equals("/senbaoclasslist")){
			// The url text is a separate literal rather than being derived from the incoming path,
			// so editing one does not change the other.
			this.url = "senboclasslist";
			this.desc = "查看申报分类列表";
		} else if (url.equals("/senbaofilelist")){
			this.url = "senbofilelist";
			this.desc = "查看申报文件列表";
		} else if (url.equals("/deletesenbaofile")){
			this.url = "deletesenbaofile";
			this.desc = "删除申报文件";
		} else if (url.equals("/receivedocument")){
			this.url = "receivedocument";
			this.desc = "网上收文";
		} else if (url.equals("/senddocument")){
			// This path and "/uploadfile" below share the same description, and neither sets a
			// url.
			this.desc = "网上发文";
		} else if (url.equals("/adddocument")){
			this.url = "adddocument";
			this.desc = "发送公文";
		} else if (url.equals("/documentconfirm")){
			this.url = "documentconfirm";
			this.desc = "收文确认";
		} else if (url.equals("/mydocument")){
			this.url = "mydocument";
			this.desc = "查看个人已发文件";
		} else if (url.equals("/print")){
			this.url = "print";
			this.desc = "打印文件";
		} else if (url.equals("/deletedocumentfile")){
			this.url = "deletedocumentfile";
			this.desc = "删除附件";
		} else if (url.equals("/uploadfile")){
			this.desc = "网上发文";
		} else if (url.equals("/uploadsuccess")){
			this.desc = "上传文件";
		} else if (url.equals("/usermain")){
			this.desc = "用户登录";
		} else if (url.equals("/adddocumentprocess")){
			this.desc = "刚刚发送公文";
		}else if (url.equals("/questionaryclass")){
			this.desc = "调查分类";
		} else if (url.equals("/submitquestionaryprocess")){
			this.desc = "提交调查";
		} else if (url.equals("/webnavigation")){
			this.desc = "网站导航";
		} else if (url.equals("/serviceguide")){
			this.desc = "服务指南";
		}
		
		// Reaching this check with desc null means no branch matched the path. Because url is set
		// only alongside desc, url is also still null at this point.
		if (this.desc == null) {
			// The unmatched path is put into the exception message, so the failing request path
			// appears wherever the exception is reported.
			String msg = "不能匹配请求路径 '" + url + "'。 请联系系统管理员！";
			throw new MissingURLMapEntryException(msg);
		}
	}
}
