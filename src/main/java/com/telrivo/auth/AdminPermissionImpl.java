/*
 * Turns integer permission codes into the boolean permission flags that AdminPermissionImpl
 * inherits, one code per call to setPermission. Codes 1 and 3 each set a single flag. Code 100
 * sets every flag that any other case here sets, plus four that no other code grants. Codes from
 * 103 to 323 mostly grant one flag each, and unlisted codes change nothing. Flags are only ever
 * set to true, so grants build up over repeated calls and nothing in this method revokes one.
 */
package com.telrivo.auth;

import com.telrivo.exception.AssertionException;

/**
 *
 * This class hard-codes all the permission properties.
 * <p>
 *
 *
 */
class AdminPermissionImpl extends AbstractAdminPermission implements AdminPermission {

    /**
     * Applies one code to this object, so a user holding several codes needs one call per code.
     * For example, calling it with 103 and then 104 leaves integralList and integralAdd both true.
     * Repeating a code is harmless because it only sets true again. A code with no matching case
     * reaches the default branch and changes nothing.
     */
    void setPermission(int permission) throws AssertionException {
        switch (permission) {
            case 1:
                // Code 1 sets only authenticated. It does not set activated or any feature flag,
                // so a holder of code 1 alone has none of the admin features below.
                authenticated = true;
                break;
            case 3:
                // Code 3 sets only activated. Codes 1 and 3 are independent, so both must be
                // applied separately to get both flags, unless code 100 is applied.
                activated = true;
                break;
            case 100:

                // access into the admin system
                authenticated = true;
                // The 100 bundle sets authenticated and activated itself, so one call with code
                // 100 gives both flags without a separate call for code 1 or code 3.
                activated = true;

                //后台基础通用权限
                login = true;
                // login and adminSystem are set only in this bundle. No single code later in the
                // switch grants them, so code 100 is the only route to these two flags through
                // this method.
                adminSystem = true;  //登录后台系统
                //积分管理
                integralList = true; //积分列表
                integralAdd = true; //积分添加
                integralUpdate = true; //积分修改
                integralDelete = true; //积分删除
                integralItemsList = true; //积分项列表
                integralItemsAdd = true; //积分项添加
                integralItemsUpdate = true; //积分项修改
                integralItemsDelete = true; //积分项删除

                //clt活动活动管理
                actCategoryList = true; //活动分类列表
                actCategoryAdd = true; //分类添加
                actCategoryUpdate = true; //分类修改
                actCategoryDelete = true; //分类删除
                actSpecialList = true; //活动管理(列表)
                actSpecialAdd = true; //活动管理(添加)
                actSpecialUpdate = true; //活动管理(修改)
                // In this bundle actSpecialAllUpdate comes with the other activity flags. On its
                // own it is granted by code 201, not by any code in the 111 to 123 run.
                actSpecialAllUpdate = true;//活动修改(同步修改)
                actSpecialDelete = true; //活动管理(删除)
                enterforValidate =true; //报名审核
                actRegister = true; //活动报名
                gradeManagement = true; //成绩管理
                readerScoresList = true; //读者积分流水
                readerAddScoresList = true; //读者功勋流水
                //用户管理
                readerList = true; //读者列表
                readerExp = true; //读者功勋管理
                departmentList = true; //部门管理
                departmentAdd = true; //部门添加
                departmentUpdate = true; //部门修改
                departmentDelete = true; //部门删除
                //电子证书管理
                eticketList = true; //证书模板列表
                eticketAdd = true; //证书模板添加
                eticketUpdate = true; //证书模板修改
                eticketDelete = true; //证书模板删除
                eticketSend = true; //证书发放
                //短信管理
                sendSmsList = true; //短信发送列表
                sendSmsDelete = true; //短信记录删除
                //临时卡管理
                tmpReaderList = true; //临时卡列表
                tmpReaderAuditing = true; //临时卡审核
                tmpReaderDelete = true; //删除临时卡
                //读者冻结列表
                readerFreeszeList = true; //读者冻结列表
                readerFreeszeCancel = true; //解冻
                //商圈管理
                dateArrangeList = true; //商圈管理列表
                dateArrangeAdd = true; //商圈管理添加
                dateArrangeUpdate = true; //商圈管理修改
                dateArrangeDelete = true; 	//商圈管理删除
                //积分排行
                integralRank = true; //积分排行
                //权限管理
                permissionList = true; //权限管理权限
                //积分日志
                integralLogList = true; //积分日志列表权限
                integralLogManage = true; //积分日志管理权限


                //活动评论
                actionCommentManage = true; //活动评论管理权限

                //积分商城商品
                presentList = true; //商品列表权限
                presentAdd = true; //添加权限
                presentUpdate = true;//修改权限
                presentDelete = true; //删除权限

                //积分商城订单
                exPresentList = true;
                exPresentAdd = true;
                exPresentReceive = true;
                exPresentDelete = true;

                //短信发送
                sendSms = true;

                //消息管理
                messageManage = true;

                //补助管理
                actScoreSupply = true;

                //统计报告
                actReportStat = true;

                //活动回看
                lookBackManage = true;

                //批量签到
                attendanceBatch = true;

                //报名批量删除、追加名额
                enterForBatchDelete = true;
                enterForAddNum = true;

                //抽奖
                drawPrize = true;

                //读者绘本上传
                bookReviewPicture =true;

                //微信读者
                listWeixinReader = true;

                //告知书
                listBadAttendance = true;
                badAttendanceDelete = true;

                //诚信管理
                listBadCredit = true;
                badCreditDelete = true;

                //黑名单
                listBlacklist = true;
                blacklistDelete = true;

                //超期读者
                listReaderTiming = true;

                //到馆率统计
                listReaderStat = true;

                //编辑诚信规则
                editBadCreditRule = true;

                //编辑黑名单规则
                editBlacklistRule = true;

                //活动统计
                listActionStat = true;
                // Both activity-statistics flags are set here together. Individually they come
                // from two codes, 308 for listActionStat and 309 for actionStat.
                actionStat = true;

                //附件管理
                listAttachment = true;

                //系统日志
                listSystemLog = true;

                //访问日志检索
                visitLogSearch = true;

                //登录日志检索
                loginSearch = true;

                //访问量检索
                visitListSearch = true;

                //访问量统计
                visitListStat = true;

                //签约短信监控
                listSignMessage = true;

                //显示置顶机构
                showTop = true;

                // Without this break, control would fall through into case 103. That would only
                // set integralList again, but every case ends with a break to keep each code's
                // effect limited to its own block.
                break;

            //积分管理
            case 103:
                // Codes 103 to 110 map one-to-one onto the eight integral flags, in the same order
                // they are set in the 100 bundle. For example, code 107 sets integralItemsList.
                integralList = true; //积分列表
                break;
            case 104:
                integralAdd = true; //积分添加
                break;
            case 105:
                integralUpdate = true; //积分修改
                break;
            case 106:
                integralDelete = true; //积分删除
                break;
            case 107:
                integralItemsList = true; //积分项列表
                break;
            case 108:
                integralItemsAdd = true; //积分项添加
                break;
            case 109:
                integralItemsUpdate = true; //积分项修改
                break;
            case 110:
                integralItemsDelete = true; //积分项删除
                break;

            //活动管理
            case 111:
                // Codes 111 to 123 cover the activity flags in sequence. actSpecialAllUpdate is
                // left out of this run and is handled by code 201.
                actCategoryList = true; //活动分类列表
                break;
            case 112:
                actCategoryAdd = true; //分类添加
                break;
            case 113:
                actCategoryUpdate = true; //分类修改
                break;
            case 114:
                actCategoryDelete = true; //分类删除
                break;
            case 115:
                actSpecialList = true; //活动管理(列表)
                break;
            case 116:
                actSpecialAdd = true; //活动管理(添加)
                break;
            case 117:
                actSpecialUpdate = true; //活动管理(修改)
                break;
            case 118:
                actSpecialDelete = true; //活动管理(删除)
                break;
            case 119:
                enterforValidate = true; //报名审核
                break;
            case 120:
                actRegister = true; //活动报名
                break;
            case 121:
                gradeManagement = true; //成绩管理
                break;
            case 122:
                readerScoresList = true; //读者积分流水
                break;
            case 123:
                readerAddScoresList = true; //读者功勋流水
                break;

            //用户管理
            case 124:
                // Codes 124 to 129 cover the reader and department flags. For example, code 129
                // sets departmentDelete and nothing else.
                readerList = true; //读者列表
                break;
            case 125:
                readerExp = true; //读者功勋管理
                break;
            case 126:
                departmentList = true; //部门管理
                break;
            case 127:
                departmentAdd = true; //部门添加
                break;
            case 128:
                departmentUpdate = true; //部门修改
                break;
            case 129:
                departmentDelete = true; //部门删除
                break;

            //电子证书管理
            case 130:
                eticketList = true; //证书模板列表
                break;
            case 131:
                eticketAdd = true; //证书模板添加
                break;
            case 132:
                eticketUpdate = true; //证书模板修改
                break;
            case 133:
                eticketDelete = true; //证书模板删除
                break;
            case 134:
                eticketSend = true; //证书发放
                break;

            //短信管理
            case 135:
                sendSmsList = true; //短信发送列表
                break;
            case 136:
                sendSmsDelete = true; //短信记录删除
                break;

            //临时卡管理
            case 137:
                tmpReaderList = true; //临时卡列表
                break;
            case 138:
                tmpReaderAuditing = true; //临时卡审核
                break;
            case 139:
                tmpReaderDelete = true; //删除临时卡
                break;

            //读者冻结
            case 140:
                readerFreeszeList = true; //读者冻结列表
                break;
            case 141:
                readerFreeszeCancel = true; //解冻
                break;

            //商圈管理
            case 142:
                dateArrangeList = true; //商圈管理列表
                break;
            case 143:
                dateArrangeAdd = true; //商圈管理添加
                break;
            case 144:
                dateArrangeUpdate = true; //商圈管理修改
                break;
            case 145:
                dateArrangeDelete = true; //商圈管理删除
                break;

            // Codes 146 to 150 each grant one flag from separate areas rather than one feature
            // group.
            case 146:
                integralRank = true; //积分排行
                break;
            case 147:
                permissionList = true; //权限管理权限
                break;
            case 148:
                integralLogList = true; //积分日志列表权限
                break;
            case 149:
                integralLogManage = true; //积分日志管理权限
                break;
            case 150:
                actionCommentManage = true; //活动评论管理权限
                break;

            //积分商城商品
            case 151:
                // Codes 151 to 154 cover the four present flags. Codes 155 to 160 have no case, so
                // they fall to the default branch and grant nothing.
                presentList = true; //商品列表权限
                break;
            case 152:
                presentAdd = true; //添加权限
                break;
            case 153:
                presentUpdate = true; //修改权限
                break;
            case 154:
                presentDelete = true; //删除权限
                break;

            //积分商城订单
            case 161:
                // Codes 161 to 164 cover the four exPresent flags, following the same list, add,
                // receive and delete order as the 100 bundle.
                exPresentList = true;
                break;
            case 162:
                exPresentAdd = true;
                break;
            case 163:
                exPresentReceive = true;
                break;
            case 164:
                exPresentDelete = true;
                break;

            case 170:
                // In the run from 170 to 179, codes 171 and 175 have no case and so grant nothing.
                sendSms = true; //短信发送
                break;
            case 172:
                messageManage = true; //消息管理
                break;
            case 173:
                actScoreSupply = true; //补助管理
                break;
            case 174:
                actReportStat = true; //统计报告
                break;
            case 176:
                lookBackManage = true; //活动回看
                break;
            case 177:
                attendanceBatch = true; //批量签到
                break;
            case 178:
                drawPrize = true; //抽奖
                break;
            case 179:
                bookReviewPicture = true; //读者绘本上传
                break;

            case 201:
                // Code 201 grants actSpecialAllUpdate separately from code 117. Holding code 117
                // alone therefore gives actSpecialUpdate but not actSpecialAllUpdate.
                actSpecialAllUpdate = true; //活动修改(同步修改)
                break;
            case 202:
                enterForBatchDelete = true;
                break;
            case 203:
                enterForAddNum = true;
                break;

            case 300:
                listWeixinReader = true; //微信读者
                break;
            case 301:
                //告知书
                listBadAttendance = true;
                // Code 301 grants the list flag and the delete flag together. Code 321 further
                // down grants only listBadAttendance, so a user meant to view without deleting
                // should get code 321 instead.
                badAttendanceDelete = true;
                break;
            case 302:
                //诚信管理
                listBadCredit = true;
                // Code 302 pairs listBadCredit with badCreditDelete. Its list-only counterpart is
                // code 322.
                badCreditDelete = true;
                break;
            case 303:
                //黑名单
                listBlacklist = true;
                // Code 303 pairs listBlacklist with blacklistDelete. Its list-only counterpart is
                // code 323.
                blacklistDelete = true;
                break;
            case 304:
                listReaderTiming = true; //超期读者
                break;
            case 305:
                listReaderStat = true; //到馆率统计
                break;
            case 308:
                // Codes 306 and 307 have no case. editBadCreditRule and editBlacklistRule have no
                // individual code at all, so they are reachable only through code 100.
                listActionStat = true; //活动统计
                break;
            case 309:
                actionStat = true;
                break;
            case 310:
                listAttachment = true; //附件管理
                break;
            case 311:
                listSystemLog = true; //系统日志
                break;
            case 312:
                visitLogSearch = true; //访问日志检索
                break;
            case 313:
                loginSearch = true; //登录日志检索
                break;
            case 314:
                visitListSearch = true; //访问量检索
                break;
            case 315:
                visitListStat = true; //访问量统计
                break;
            case 316:
                listSignMessage = true; //签约短信监控
                break;
            case 317:
                showTop = true; //显示置顶机构
                break;

            //只读列表权限
            case 321:
                // Codes 321 to 323 set only the list half of the pairs from codes 301 to 303. If
                // both a list-only code and its full counterpart are applied, in either order, the
                // delete flag ends up true, because no case sets a flag to false.
                listBadAttendance = true;
                break;
            case 322:
                listBadCredit = true;
                break;
            case 323:
                listBlacklist = true;
                break;
            // Any unmatched code, including 0, 2 and negative numbers, leaves every flag exactly
            // as it was and raises nothing.
            default:
                break;
        }
    }
}
