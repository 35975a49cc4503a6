/*
 * Pushes library activities, with their schedules and registered readers, and points-gift exchange
 * records to an external open platform as JSON over HTTP. Each of the two static methods reads
 * data_config.json from the classpath root and builds one PLibcodeBean per configured branch. It
 * then walks that list, loads the branch's records through DAOFactory, posts one request per
 * record and counts the responses whose code is "200". No state is shared between calls; each
 * method rebuilds its own configuration and returns its own per-branch tallies.
 */
package com.telrivo.util;

import com.telrivo.common.NetOfficeConfig;
import com.telrivo.db.ActionExPresentBean;
import com.telrivo.db.DAOFactory;
import com.telrivo.db.DateArrangeBean;
import com.telrivo.db.IntegralActSpecialBean;
import com.telrivo.db.PLibcodeBean;
import com.telrivo.db.ReaderActionBean;
import com.telrivo.db.ReaderBean;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 活动及积分礼品兑换数据上传至开放平台
 */
public class CloudActionUtil {
    /**
     * Private so the class is used only through its static methods; there are no fields, so
     * nothing carries over between calls.
     */
    private CloudActionUtil() {
    }

    /**
     * 同步活动
     * @return 各分馆的同步统计
     */
    public static List<PLibcodeBean> tbAction() {
        // tbAction works in three stages: it loads the configuration, builds the branch list, then
        // for each branch sends one request per activity to openApiUrl. Each request carries that
        // activity's schedule array and reader array. The returned beans hold totalNum, successNum
        // and totalEnterForNum for the caller.
        String nowTime;
        //库名
        NetOfficeConfig.getLibraryName();
        nowTime = DateUtil.formatTime(DateUtil.getCurrentCNTimestamp());//当前时间
        // This list is returned on every path, including a configuration failure, so the caller
        // gets an empty or partly filled list rather than null.
        List<PLibcodeBean> pLibcodeList = new ArrayList<PLibcodeBean>();
        System.out.println(nowTime + " ZTACTION 开始...");
        try {
            String path = "";
            String token = "";
            String addNumberStr = "";

            //读取配置信息
            String jsonString = "";// 存放获取到的json字符串
            // getResource("/") resolves the classpath root, and toURI().getPath() decodes escapes
            // such as %20, so FileInputStream receives a plain file-system path to
            // data_config.json in that directory.
            String configJsonPath = CloudActionUtil.class.getResource("/").toURI().getPath() + "data_config.json";//配置文件路径
            System.out.println(nowTime + " configJsonPath" + configJsonPath);

            InputStream input = new FileInputStream(configJsonPath);
            //读取配置文件内容
            StringBuilder sb = new StringBuilder();
            byte[] buffer = new byte[1024];            //缓存区
            int length = 0;        //读取长度
            // Reads the whole file in 1024-byte chunks, decoding each chunk with the platform
            // default charset and appending it, until read returns -1 at end of file.
            while ((length = input.read(buffer)) != -1) {
                sb.append(new String(buffer, 0, length));
            }
            jsonString = sb.toString();

            nowTime = DateUtil.formatTime(DateUtil.getCurrentCNTimestamp());//当前时间
            // 配置中含密钥，只记录长度
            System.out.println(nowTime + " libcode config json length:" + jsonString.length());

            // If the text is not a JSON object, parsing throws here, the outer catch handles it,
            // and the method returns the list while it is still empty.
            JSONObject jsonObject = JSONObject.fromObject(jsonString);
            //读取公共配置
            String openApiUrl = jsonObject.getString("openApiUrl");
            String fileUrl = jsonObject.getString("fileUrl");
            path = jsonObject.getString("path");
            token = jsonObject.getString("token");
            addNumberStr = jsonObject.getString("addNumber");
            System.out.println(nowTime + " openApiUrl:" + openApiUrl);
            System.out.println(nowTime + " fileUrl:" + fileUrl);
            System.out.println(nowTime + " path:" + path);
            System.out.println(nowTime + " token:******");
            System.out.println(nowTime + " addNumber:" + addNumberStr);
            //累加ID
            int itemAddNumber = Integer.parseInt(addNumberStr);


            //读取字段值
            JSONArray jsonArray = jsonObject.getJSONArray("libcodeList");
            // Each libcodeList entry becomes one bean, in configuration order. The secret is kept
            // on the bean because it is later sent as apiPassword, and it is masked whenever it is
            // printed.
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject book = (JSONObject) jsonArray.get(i);
                System.out.println("libcode:" + book.getString("libcode"));
                System.out.println("appid:" + book.getString("appid"));
                System.out.println("secret:******");
                System.out.println("orgid:" + book.getString("orgid"));

                //存放数据
                PLibcodeBean pLibcodeBean = new PLibcodeBean();
                pLibcodeBean.setLibcode(book.getString("libcode"));
                pLibcodeBean.setAppid(book.getString("appid"));
                pLibcodeBean.setSecret(book.getString("secret"));
                pLibcodeBean.setOrgid(book.getString("orgid"));

                pLibcodeList.add(pLibcodeBean);
            }
            System.out.println(nowTime + " libcode size:" + pLibcodeList.size());

            //2、更新活动
            for (PLibcodeBean pLibcodeBean : pLibcodeList) {
                String libcode = pLibcodeBean.getLibcode();
                try {
                    //查询分馆名称
                    pLibcodeBean.setName(DAOFactory.getPLibcode().getName(libcode));

                    // The filter is a raw SQL condition string handed to the DAO, so libcode is
                    // embedded inside single quotes.
                    String where = "libcode = '" + libcode + "'";

                    //---根据活动显示栏目权限获取活动---
                    String cIds = CommonUtil.getAllChildCategoryIdsStr();
                    // An empty id string means no category restriction, and only the libcode
                    // condition applies.
                    if (cIds.length() != 0) {
                        where = where + " AND category_id IN (" + cIds + ")";
                    }
                    // Ordering by create_time DESC sends the newest activities first, so row 1 in
                    // the logs is the most recent activity.
                    Collection<IntegralActSpecialBean> actionList = DAOFactory.getIntegralActSpecialDAO().getSpecialBeansByLimitBySort(where, "create_time", "DESC");

                    nowTime = DateUtil.formatTime(DateUtil.getCurrentCNTimestamp());//当前时间
                    System.out.println(nowTime + " =======================================");
                    System.out.println(nowTime + " 分馆代码：" + libcode + " 分馆名称：" + pLibcodeBean.getName());
                    System.out.println(nowTime + " 活动记录数量：" + actionList.size());

                    List<String> idList = new ArrayList<String>();
                    List<String> sqlList = new ArrayList<String>();
                    // totalNum counts every activity found, whether or not its upload later
                    // succeeds.
                    pLibcodeBean.setTotalNum(actionList.size());
                    int row = 0;
                    //遍历活动
                    Iterator<IntegralActSpecialBean> it = actionList.iterator();
                    while (it.hasNext()) {
                        IntegralActSpecialBean specialBean = it.next();//活动
                        // The list query result is replaced by a fresh lookup by id, so every
                        // field read below comes from the full record; this costs one extra DAO
                        // call per activity.
                        specialBean = DAOFactory.getIntegralActSpecialDAO().getBean(specialBean.getId());

                        row += 1;
                        try {
                            //判断年龄段是否开启
                            int isOpenAgeLevel = 0;
                            if (specialBean.getEndAge() > 0 || specialBean.getStartAge() > 0) {
                                isOpenAgeLevel = 1;
                            }
                            //获取活动主题-播单标签
                            String theme = specialBean.getPlaybillPicTag() == null ? "" : specialBean.getPlaybillPicTag();
                            if (theme.length() > 15) {
                                theme = theme.substring(0, 15);
                            }
                            //获取文化类型
                            String cType = CommonUtil.getActionCategoryName(specialBean.getCategoryId());
                            if (cType.length() == 0) {
                                cType = "空";
                            }
                            //获取活动地址
                            String address = specialBean.getActionSite() == null ? "" : specialBean.getActionSite();
                            if (address.length() == 0) {
                                address = "空";
                            }
                            //活动名称
                            String actionname = specialBean.getName() == null ? "" : specialBean.getName();
                            // Only the &mdash; entity is decoded in the title.
                            actionname = actionname.replaceAll("&mdash;", "—");
                            System.out.println(nowTime+" row:" + row + " 同步活动名称:" + actionname);
                            //上传活动海报
                            String picUrl = specialBean.getPlaybillPic() == null ? "" : specialBean.getPlaybillPic();
                            picUrl = picUrl.trim();
                            // A single space is the default cover, and it is kept when there is no
                            // poster or when the upload does not answer with code "200".
                            String pic = " ";
                            if (picUrl.length() != 0) {
                                // The local file path is the configured path prefix joined
                                // directly to the stored poster path; for example, "/data/" plus
                                // "upload/a.jpg" gives "/data/upload/a.jpg". No separator is
                                // added, so the prefix must end with one.
                                String picPath = path + picUrl;
                                System.out.println(nowTime + " row:" + row + " 图片路径:" + picPath);
                                //上传图片
                                String picJson = HttpPicUtil.syncZTPic(fileUrl, token, picPath);
                                System.out.println(nowTime + " row:" + row + " 上传后图片信息:" + picJson);
                                // If the upload response is not JSON, this parse throws and the
                                // whole activity is skipped by the catch at the end of the row.
                                JSONObject picObject = JSONObject.fromObject(picJson);
                                String picCode = picObject.getString("code");
                                String picData = picObject.getString("data");
                                if (picCode == null) {
                                    picCode = "";
                                }
                                if (picData == null) {
                                    picData = "";
                                }
                                // Only code "200" is accepted, and the returned data string then
                                // becomes coverImg.
                                if (picCode.equals("200")) {
                                    pic = picData;
                                }
                            }

                            // Names longer than 40 characters are cut to 40 and suffixed with
                            // "...", so the title is at most 43 characters; a 50-character name is
                            // sent as its first 40 characters plus the dots.
                            if (actionname.length() > 40) {
                                actionname = actionname.substring(0, 40) + "...";
                            }

                            // The payload authenticates with the branch orgid and uses its secret
                            // as apiPassword; the principal fields are always sent empty.
                            JSONObject jsonObj = new JSONObject();
                            jsonObj.put("orgId", pLibcodeBean.getOrgid());
                            jsonObj.put("apiPassword", pLibcodeBean.getSecret());
                            jsonObj.put("principalName", "");
                            jsonObj.put("principalPhone", "");
                            jsonObj.put("title", actionname);
                            jsonObj.put("coverImg", pic);
                            //活动详情
                            jsonObj.put("describe", specialBean.getSpecialDesc() == null ? " " : specialBean.getSpecialDesc());
                            jsonObj.put("siteName", address);
                            jsonObj.put("siteAddress", address);

                            //活动读者数据
                            JSONArray readerArray = new JSONArray();

                            //活动排期数据
                            JSONArray itemArray = new JSONArray();

                            // The activity's arrangements are loaded in ascending id order, and
                            // each one yields one schedule item plus the readers registered for
                            // it.
                            Collection<DateArrangeBean> dateArrangeBeans = DAOFactory.getDateArrangeDAO().getBeansByLimit("id ASC", "special_id = " + specialBean.getId());

                            Iterator<DateArrangeBean> itDate = dateArrangeBeans.iterator();
                            while (itDate.hasNext()) {
                                DateArrangeBean dateArrangeBean = itDate.next();

                                //部门名称
                                String hosts = CommonUtil.getArrangeDepartName(dateArrangeBean.getId());
                                hosts = hosts.trim();
                                if (hosts.length() == 0) {
                                    hosts = "空";
                                }

                                //排期
                                JSONObject itemObj = new JSONObject();
                                // The arrangement id plus the configured offset identifies this
                                // schedule item, and reader objects below repeat the same value to
                                // link themselves to it.
                                itemObj.put("arrangeId", String.valueOf(itemAddNumber + dateArrangeBean.getId()));
                                itemObj.put("activityStartTime", DateUtil.formatTime(CommonUtil.getArrangeActionActStartTime(dateArrangeBean.getId())));
                                itemObj.put("activityEndTime", DateUtil.formatTime(CommonUtil.getArrangeActionActEndTime(dateArrangeBean.getId())));
                                // Registration opens 60 minutes before the start and closes 30
                                // minutes before it; a start at 14:00 gives 13:00 and 13:30.
                                itemObj.put("advanceRegisterTime", DateUtil.getAddMinuteString(DateUtil.formatTime(CommonUtil.getArrangeActionActStartTime(dateArrangeBean.getId())), -60));
                                itemObj.put("advanceRegisterEndTime", DateUtil.getAddMinuteString(DateUtil.formatTime(CommonUtil.getArrangeActionActStartTime(dateArrangeBean.getId())), -30));
                                // quotaNum is the arrangement's registration limit sent as a
                                // string.
                                itemObj.put("quotaNum", String.valueOf(dateArrangeBean.getEnterForLimitNum()));
                                itemObj.put("placeName", hosts);
                                itemArray.add(itemObj);

                                String ztIdStr = dateArrangeBean.getZtId();
                                if (ztIdStr == null) {
                                    ztIdStr = "";
                                }
                                ztIdStr = ztIdStr.trim();
                                if (ztIdStr.length() == 0) {
                                    ztIdStr = "0";
                                }
                                //查询约排的记录
                                String where2 = "special_id = " + dateArrangeBean.getSpecialId() + " AND date_id = " + dateArrangeBean.getId();
                                Collection<ReaderActionBean> readerActionBeans = DAOFactory.getReaderActionDAO().getBeansByLimit("id", where2);

                                // The branch's registration total is raised by the full query
                                // size, before readers are dropped by the id-card and phone check
                                // below.
                                pLibcodeBean.setTotalEnterForNum(pLibcodeBean.getTotalEnterForNum() + readerActionBeans.size());

                                Iterator<ReaderActionBean> itAction = readerActionBeans.iterator();
                                while (itAction.hasNext()) {
                                    ReaderActionBean readerActionBean = itAction.next();

                                    String rdid = readerActionBean.getRdid();
                                    if (rdid == null) {
                                        rdid = "";
                                    }

                                    String regName = readerActionBean.getRdname();
                                    if (regName == null) {
                                        regName = "";
                                    }
                                    // A reader with no stored name is sent under their reader id
                                    // instead.
                                    if (regName.length() == 0) {
                                        regName = rdid;
                                    }

                                    String SpecialName = CommonUtil.getSpecialName(dateArrangeBean.getSpecialId());
                                    if (SpecialName.length() == 0) {
                                        SpecialName = " ";
                                    }
                                    SpecialName = SpecialName.replaceAll("&mdash;", "—");

                                    if (SpecialName.length() > 49) {
                                        SpecialName = SpecialName.substring(0, 49);
                                    }

                                    String userIdCard = CommonUtil.getReaderIdCard(rdid);
                                    String userPhone = CommonUtil.getReaderMobile(rdid);

                                    // A reader is sent only when the id card is exactly 18
                                    // characters and the phone exactly 11; any other reader is
                                    // skipped but still counted in totalEnterForNum.
                                    if (userIdCard.length() != 18 || userPhone.length() != 11) {
                                        continue;
                                    }

                                    if (userIdCard.length() == 0) {
                                        userIdCard = rdid;
                                    }
                                    if (userPhone.length() == 0) {
                                        userPhone = rdid;
                                    }

                                    // Reader objects in this branch carry name, mobile, idNumber,
                                    // arrangeId and registerTime only, without the rdid, status
                                    // and signStatus that the no-arrangement branch adds.
                                    JSONObject readerObj = new JSONObject();

                                    readerObj.put("name", regName);
                                    readerObj.put("mobile", userPhone);
                                    readerObj.put("idNumber", userIdCard);
                                    readerObj.put("arrangeId", String.valueOf(itemAddNumber + dateArrangeBean.getId()));
                                    readerObj.put("registerTime", DateUtil.formatTime(readerActionBean.getEnterForTime()));
                                    readerArray.add(readerObj);
                                }
                            }

                            //没有排期时按活动本身生成排期
                            if (dateArrangeBeans.size() == 0) {
                                JSONObject itemObj = new JSONObject();
                                // Here the arrangeId is the offset plus the activity id, and the
                                // readers below use the same value.
                                itemObj.put("arrangeId", String.valueOf(itemAddNumber + specialBean.getId()));
                                itemObj.put("activityStartTime", DateUtil.formatTime(specialBean.getActStartTime()));
                                itemObj.put("activityEndTime", DateUtil.formatTime(specialBean.getActEndTime()));
                                // This uses the same window as the arrangement case: 60 and 30
                                // minutes before the activity start.
                                itemObj.put("advanceRegisterTime", DateUtil.getAddMinuteString(DateUtil.formatTime(specialBean.getActStartTime()), -60));
                                itemObj.put("advanceRegisterEndTime", DateUtil.getAddMinuteString(DateUtil.formatTime(specialBean.getActStartTime()), -30));
                                itemObj.put("quotaNum", String.valueOf(specialBean.getEnterForLimitNum()));
                                // Unlike the "空" placeholder used above, a missing site here
                                // becomes a single space.
                                itemObj.put("placeName", specialBean.getActionSite() == null ? " " : specialBean.getActionSite());
                                itemArray.add(itemObj);

                                //查询约排的记录
                                String where2 = "special_id = " + specialBean.getId();
                                // Without arrangements, registrations are matched on the activity
                                // id alone.
                                Collection<ReaderActionBean> readerActionBeans = DAOFactory.getReaderActionDAO().getBeansByLimit("id", where2);

                                pLibcodeBean.setTotalEnterForNum(pLibcodeBean.getTotalEnterForNum() + readerActionBeans.size());

                                Iterator<ReaderActionBean> itAction = readerActionBeans.iterator();
                                while (itAction.hasNext()) {
                                    ReaderActionBean readerActionBean = itAction.next();

                                    String rdid = readerActionBean.getRdid();
                                    if (rdid == null) {
                                        rdid = "";
                                    }

                                    String regName = readerActionBean.getRdname();
                                    if (regName == null) {
                                        regName = "";
                                    }
                                    if (regName.length() == 0) {
                                        regName = rdid;
                                    }

                                    String SpecialName = specialBean.getName();
                                    if (SpecialName.length() == 0) {
                                        SpecialName = " ";
                                    }
                                    SpecialName = SpecialName.replaceAll("&mdash;", "—");
                                    SpecialName = SpecialName.replaceAll("&ldquo;", "”");
                                    SpecialName = SpecialName.replaceAll("&rdquo;", "“");
                                    SpecialName = SpecialName.replaceAll("&middot;", ".");

                                    if (SpecialName.length() > 49) {
                                        SpecialName = SpecialName.substring(0, 49);
                                    }

                                    String userIdCard = CommonUtil.getReaderIdCard(rdid);
                                    String userPhone = CommonUtil.getReaderMobile(rdid);

                                    if (userIdCard.length() != 18 || userPhone.length() != 11) {
                                        continue;
                                    }

                                    if (userIdCard.length() == 0) {
                                        userIdCard = rdid;
                                    }
                                    if (userPhone.length() == 0) {
                                        userPhone = rdid;
                                    }

                                    // State and attendance are remapped before sending. Attendance
                                    // 3 forces state 2 and signStatus 5, attendance 0 gives
                                    // signStatus 4, and attendance 5 gives signStatus 0. Any other
                                    // attendance value passes through unchanged. For example,
                                    // state 1 with attendance 3 is sent as status 2 and signStatus
                                    // 5.
                                    int state = readerActionBean.getState();

                                    int signStatus = readerActionBean.getAttendanceState();

                                    if (readerActionBean.getAttendanceState() == 3) {
                                        state = 2;
                                        signStatus = 5;
                                    }
                                    if (readerActionBean.getAttendanceState() == 0) {
                                        signStatus = 4;
                                    }
                                    if (readerActionBean.getAttendanceState() == 5) {
                                        signStatus = 0;
                                    }

                                    JSONObject readerObj = new JSONObject();
                                    readerObj.put("name", regName);
                                    readerObj.put("mobile", userPhone);
                                    readerObj.put("idNumber", userIdCard);
                                    readerObj.put("rdid", rdid);
                                    readerObj.put("arrangeId", String.valueOf(itemAddNumber + specialBean.getId()));
                                    readerObj.put("registerTime", DateUtil.formatTime(readerActionBean.getEnterForTime()));
                                    readerObj.put("status", state);
                                    readerObj.put("signStatus", signStatus);
                                    readerArray.add(readerObj);
                                }
                            }

                            //读者数据
                            jsonObj.put("readerDataList", readerArray);

                            //排期
                            jsonObj.put("dateArrangeList", itemArray);
                            System.out.println(nowTime + " row:" + row + " title:" + specialBean.getName());
                            // 日志中隐去接口密码
                            JSONObject logObj = JSONObject.fromObject(jsonObj.toString());
                            logObj.put("apiPassword", "******");
                            System.out.println(nowTime + " row:" + row + " json:" + logObj.toString());

                            //请求开放平台接口
                            String returnJson = HttpClientUtil.postJsonContent2(openApiUrl, jsonObj.toString());
                            System.out.println(nowTime + " row:" + row + " returnJson:" + returnJson);
                            //获取返回结果集
                            JSONObject resultJsonObj = JSONObject.fromObject(returnJson);
                            nowTime = DateUtil.formatTime(DateUtil.getCurrentCNTimestamp());//当前时间
                            System.out.println(nowTime + " row:" + row + " result:" + resultJsonObj);
                            //获取接口返回的code
                            String resultCode = resultJsonObj.getString("code");
                            if (resultCode == null) {
                                resultCode = "";
                            }
                            System.out.println(nowTime + " code1:" + resultCode);
                            // successNum counts only activities whose response code is "200";
                            // other codes are logged and not counted.
                            if (resultCode.equals("200")) {
                                pLibcodeBean.setSuccessNum(pLibcodeBean.getSuccessNum() + 1);
                            }
                        } catch (Exception e) {
                            nowTime = DateUtil.formatTime(DateUtil.getCurrentCNTimestamp());
                            System.out.println(nowTime + " row:"+row+" 同步活动异常:" + e);
                        }
                    }
                } catch (Exception e) {
                    nowTime = DateUtil.formatTime(DateUtil.getCurrentCNTimestamp());
                    System.out.println(nowTime + libcode+" 同步活动异常:" + e);
                }

            }

            return pLibcodeList;

        } catch (Exception e) {
            e.printStackTrace();
            //记录错误日志
            System.out.print("configJsonPath Exception:" + e);
        }

        return pLibcodeList;
    }

    /**
     * 同步积分礼品兑换
     * @return 各分馆的同步统计
     */
    public static List<PLibcodeBean> tbPresent() {
        // tbPresent follows the same configuration and branch flow as tbAction, but sends one
        // request per points-gift exchange record to openGiftApiUrl, with the reader's details
        // looked up by reader id.
        String nowTime;
        //库名
        NetOfficeConfig.getLibraryName();
        nowTime = DateUtil.formatTime(DateUtil.getCurrentCNTimestamp());//当前时间
        List<PLibcodeBean> pLibcodeList = new ArrayList<PLibcodeBean>();
        System.out.println(nowTime + " ZTPRESENT 开始...");
        try {
            String path = "";
            String token = "";
            String addNumberStr = "";

            //读取配置信息
            String jsonString = "";// 存放获取到的json字符串
            String configJsonPath = CloudActionUtil.class.getResource("/").toURI().getPath() + "data_config.json";//配置文件路径
            System.out.println(nowTime + " configJsonPath" + configJsonPath);

            InputStream input = new FileInputStream(configJsonPath);
            //读取配置文件内容
            StringBuilder sb = new StringBuilder();
            byte[] buffer = new byte[1024];            //缓存区
            int length = 0;        //读取长度
            while ((length = input.read(buffer)) != -1) {
                sb.append(new String(buffer, 0, length));
            }
            jsonString = sb.toString();

            nowTime = DateUtil.formatTime(DateUtil.getCurrentCNTimestamp());//当前时间
            // 配置中含密钥，只记录长度
            System.out.println(nowTime + " libcode config json length:" + jsonString.length());

            JSONObject jsonObject = JSONObject.fromObject(jsonString);
            //读取公共配置
            String openApiUrl = jsonObject.getString("openApiUrl");
            // openGiftApiUrl is the only endpoint this method posts to; openApiUrl, fileUrl, path
            // and token are read and logged only.
            String openGiftApiUrl = jsonObject.getString("openGiftApiUrl");
            String fileUrl = jsonObject.getString("fileUrl");
            path = jsonObject.getString("path");
            token = jsonObject.getString("token");
            addNumberStr = jsonObject.getString("addNumber");
            System.out.println(nowTime + " openApiUrl:" + openApiUrl);
            System.out.println(nowTime + " fileUrl:" + fileUrl);
            System.out.println(nowTime + " path:" + path);
            System.out.println(nowTime + " token:******");
            System.out.println(nowTime + " addNumber:" + addNumberStr);
            //校验累加ID
            Integer.parseInt(addNumberStr);


            //读取字段值
            JSONArray jsonArray = jsonObject.getJSONArray("libcodeList");
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject book = (JSONObject) jsonArray.get(i);
                System.out.println("libcode:" + book.getString("libcode"));
                System.out.println("appid:" + book.getString("appid"));
                System.out.println("secret:******");
                System.out.println("orgid:" + book.getString("orgid"));

                //存放数据
                PLibcodeBean pLibcodeBean = new PLibcodeBean();
                pLibcodeBean.setLibcode(book.getString("libcode"));
                pLibcodeBean.setAppid(book.getString("appid"));
                pLibcodeBean.setSecret(book.getString("secret"));
                pLibcodeBean.setOrgid(book.getString("orgid"));

                pLibcodeList.add(pLibcodeBean);
            }
            System.out.println(nowTime + " libcode size:" + pLibcodeList.size());

            //2、更新礼品兑换信息
            for (PLibcodeBean pLibcodeBean : pLibcodeList) {
                String libcode = pLibcodeBean.getLibcode();
                try {
                    //查询分馆名称
                    pLibcodeBean.setName(DAOFactory.getPLibcode().getName(libcode));
                    // Exchange records are filtered by branch through a raw condition string with
                    // libcode in single quotes.
                    String where = "libcode = '" + libcode + "'";
                    //礼品兑换记录
                    Collection<ActionExPresentBean> actionExPresentBeans = DAOFactory.getActionPresentDAO().getExPresentBeans("create_time","ASC", where);
                    nowTime = DateUtil.formatTime(DateUtil.getCurrentCNTimestamp());//当前时间
                    System.out.println(nowTime + " =======================================");
                    System.out.println(nowTime + " 分馆代码：" + libcode + " 分馆名称：" + pLibcodeBean.getName());
                    System.out.println(nowTime + " 积分礼品兑换记录数量：" + actionExPresentBeans.size());


                    List<String> idList = new ArrayList<String>();
                    List<String> sqlList = new ArrayList<String>();
                    pLibcodeBean.setTotalNum(actionExPresentBeans.size());
                    int row = 0;
                    //按分馆重新查询兑换记录
                    String sort = "create_time";
                    String ord = "ASC";
                    where = "libcode = '" + libcode + "'";
                    // The exchange records are loaded oldest first by create_time, and totalNum is
                    // set from this list, so it counts every record found for the branch.
                    actionExPresentBeans = DAOFactory.getActionPresentDAO().getExPresentBeans(sort,ord, where);
                    pLibcodeBean.setTotalNum(actionExPresentBeans.size());
                    System.out.println("actionExPresentBeans size:"+actionExPresentBeans.size());

                    //遍历礼品兑换记录
                    Iterator<ActionExPresentBean> it = actionExPresentBeans.iterator();
                    while (it.hasNext()) {
                        ActionExPresentBean bean = it.next();

                        row += 1;
                        try {
                            //查询读者信息
                            ReaderBean readerBean = DAOFactory.getReaderDAO().getBean(bean.getRdid());

                            JSONObject jsonObj = new JSONObject();
                            jsonObj.put("orgId", pLibcodeBean.getOrgid());
                            // Gift id, score and reader id come from the exchange record. Mobile
                            // is taken from the reader's rdloginid and the id number from
                            // rdcertify, and the reader's name doubles as createUser.
                            jsonObj.put("scoreGiftId", bean.getPresentId());
                            jsonObj.put("score", bean.getScore());
                            jsonObj.put("rdid", bean.getRdid());
                            jsonObj.put("name", readerBean.getRdname());
                            jsonObj.put("mobile", readerBean.getRdloginid());
                            jsonObj.put("idNumber", readerBean.getRdcertify());
                            // Halving, birthday and delivery flags are always 0, and every
                            // delivery and courier field is sent empty.
                            jsonObj.put("isScoreHalve", 0);
                            jsonObj.put("isBirthdayEx", 0);
                            jsonObj.put("isDeliver", 0);
                            jsonObj.put("deliverLinkman", "");

                            jsonObj.put("deliverMobile", "");

                            jsonObj.put("deliverAddress","");
                            jsonObj.put("deliverRemark", "");
                            jsonObj.put("createUser", readerBean.getRdname());

                            // createTime, handleTime, startTime and endTime all carry the exchange
                            // record's creation time, and state is always 1.
                            jsonObj.put("createTime", DateUtil.formatTime(bean.getCreateTime()));
                            jsonObj.put("handleTime", DateUtil.formatTime(bean.getCreateTime()));
                            jsonObj.put("state", 1);

                            // startScore and endScore are always sent as 0.
                            jsonObj.put("startScore", 0);
                            jsonObj.put("endScore", 0);
                            jsonObj.put("startTime", DateUtil.formatTime(bean.getCreateTime()));
                            jsonObj.put("endTime", DateUtil.formatTime(bean.getCreateTime()));
                            jsonObj.put("deliverExpCompany", "");
                            jsonObj.put("deliverExpNumber", "");
                            jsonObj.put("deliverExpMan", "");

                            jsonObj.put("deliverExpMobile", "");
                            jsonObj.put("deliverExpRemark", "");

                            // This payload has no apiPassword field, so it is logged as built.
                            System.out.println(nowTime + " row:" + row + " json:" + jsonObj.toString());

                            //请求开放平台接口
                            String returnJson = HttpClientUtil.postJsonContent2(openGiftApiUrl, jsonObj.toString());
                            System.out.println(nowTime + " row:" + row + " returnJson:" + returnJson);
                            //获取返回结果集
                            JSONObject resultJsonObj = JSONObject.fromObject(returnJson);
                            nowTime = DateUtil.formatTime(DateUtil.getCurrentCNTimestamp());//当前时间
                            System.out.println(nowTime + " row:" + row + " result:" + resultJsonObj);
                            //获取接口返回的code
                            String resultCode = resultJsonObj.getString("code");
                            if (resultCode == null) {
                                resultCode = "";
                            }
                            System.out.println(nowTime + " code1:" + resultCode);
                            // successNum grows only for responses with code "200".
                            if (resultCode.equals("200")) {
                                pLibcodeBean.setSuccessNum(pLibcodeBean.getSuccessNum() + 1);
                            }
                        } catch (Exception e) {
                            nowTime = DateUtil.formatTime(DateUtil.getCurrentCNTimestamp());
                            System.out.println(nowTime + " row:" + row + " 同步积分礼品兑换记录异常:" + e);
                        }
                    }
                } catch (Exception e) {
                    nowTime = DateUtil.formatTime(DateUtil.getCurrentCNTimestamp());
                    System.out.println(nowTime + libcode + " 同步积分礼品兑换记录异常:" + e);
                }

            }

            return pLibcodeList;

        } catch (Exception e) {
            // This handler is reached from the configuration stage, and the method returns
            // whatever branches were added before the failure.
            e.printStackTrace();
            //记录错误日志
            System.out.print("configJsonPath Exception:" + e);
        }

        return pLibcodeList;
    }
}
