package com.telrivo.util;

import com.telrivo.db.ActionPrizeRankBean;
import com.telrivo.db.DAOFactory;
import com.telrivo.db.IntegralActSpecialBean;

import java.security.SecureRandom;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;
import java.util.Random;
import java.util.Vector;

/**
 * 读者活动抽奖：在抽奖时间内，每位签到读者可抽一次，按各奖项剩余数量在未中奖的签到人数中随机抽取
 * （action_prize_rank 设奖项，action_prize_reader 记录抽奖结果）
 */
public class DrawPrizeUtil
{
	private static final Random RANDOM = new SecureRandom();

	private static String escapeSql(String value)
	{
		return (value == null) ? "" : value.replace("'", "''");
	}

	/**抽奖，返回抽奖结果信息。actType为0（无需报名）的活动先为读者登记签到记录，携带人数为carryNum
	*/
	public String drawPrize(String rdid, String rdname, int specialId, int carryNum, String createIp)
	{
		Timestamp now = DateUtil.getCurrentCNTimestamp();
		String message = "";
		String libcode = "";
		String specialName = "";
		int actType = 0;
		boolean isTimePass = false;
		String safeRdid = escapeSql(rdid);
		try
		{
			IntegralActSpecialBean specialBean = DAOFactory.getIntegralActSpecialDAO().getBean(specialId);
			specialName = specialBean.getName();
			libcode = specialBean.getLibcode();
			actType = specialBean.getActType();
			boolean isWxPass = true;
			if (specialBean.getIsDrawNeedWx() == 1)
			{
				isWxPass = DAOFactory.getReaderDAO().getNumberOfWeixinReaderBeansByLimit("rdid = '" + safeRdid + "'") == 1;
			}
			if (now.before(specialBean.getDrawGiftStartTime()))
			{
				message = "对不起，现在还未到抽奖开始时间！";
			}
			else if (now.after(specialBean.getDrawGiftEndTime()))
			{
				message = "对不起，现在已过抽奖结束时间！";
			}
			else if (!isWxPass)
			{
				message = "对不起，此抽奖要求读者手机绑定微信！";
			}
			else
			{
				isTimePass = true;
			}

			String actionLimit = "special_id = " + specialId + " AND rdid = '" + safeRdid + "' AND attendance_state IN (1, 2, 4)";
			int count = DAOFactory.getReaderActionDAO().getNumberOfReaderActionBeansByLimit(actionLimit);
			if (count == 0 && actType != 0)
			{
				return "对不起，读者证号：" + rdid + "没有此活动相关的签到记录，不允许抽奖！";
			}
			// 无需报名的活动：首次抽奖时登记签到记录并计分
			if (actType == 0 && isTimePass && DAOFactory.getReaderActionDAO().getNumberOfBeansByLimit("rdid = '" + safeRdid + "' AND special_id = " + specialId) == 0)
			{
				int curEnterForNumber = DAOFactory.getReaderActionDAO().getEnterForNumberBySpecialId(specialId);
				if (curEnterForNumber >= specialBean.getEnterForLimitNum())
				{
					isTimePass = false;
					message = "对不起！本次活动名额已满，不允许再抽奖了！";
				}
				else
				{
					int maxEnterForNumber = DAOFactory.getReaderActionDAO().getMaxEnterForNumberBySpecialId(specialId) + 1;
					int onTimeScore = specialBean.getOnTimeScore();
					int actScores = specialBean.getActScores();
					DAOFactory.getReaderActionDAO().create(specialId, rdid, rdname, libcode, now, 0, onTimeScore, now, 1, 1, rdid, "", 0, maxEnterForNumber, "", actScores, "", "", "", carryNum, 0, 0, "", "", "", "", "", "", specialBean.getActStartTime(), specialBean.getActEndTime());
					DAOFactory.getIntegralDAO().increaseActSpecialEnterForNum(specialId);
					String content = "活动名称:" + specialName + "，活动得分：" + actScores + "，考勤得分：" + onTimeScore + "，总分得：" + (actScores + onTimeScore);
					SystemUtil.changeRdscore(rdid, actScores + onTimeScore, libcode, specialId, content, rdid, createIp);
				}
			}

			String prizeReaderLimit = "special_id = " + specialId + " AND rdid = '" + safeRdid + "'";
			if (DAOFactory.getActionPrizeDAO().getNumberOfActionPrizeReaderBeansLimit(prizeReaderLimit) != 0)
			{
				return "对不起，您已经抽过奖了，不允许再抽！";
			}
			if (!isTimePass)
			{
				return message;
			}

			// 每个剩余奖品占一个位置
			Collection actionPrizeRankBeans = DAOFactory.getActionPrizeDAO().getActionPrizeRankBeansBySpecialId(specialId);
			Vector rankV = new Vector();
			for (Iterator rankIter = actionPrizeRankBeans.iterator(); rankIter.hasNext();)
			{
				ActionPrizeRankBean rankBean = (ActionPrizeRankBean)rankIter.next();
				String prizeLimit = "special_id = " + specialId + " AND prize_rank_id = " + rankBean.getId() + " AND draw_state = 1";
				int balanceNum = rankBean.getPrizeNum() - DAOFactory.getActionPrizeDAO().getNumberOfActionPrizeReaderBeansLimit(prizeLimit);
				for (int i = 0; i < balanceNum; i++)
				{
					rankV.add(Integer.valueOf(rankBean.getId()));
				}
			}
			// 未中奖的签到人数
			int totalCount = DAOFactory.getReaderActionDAO().getNumberOfReaderActionBeansByLimit("special_id = " + specialId + " AND attendance_state IN (1, 2, 4)")
					- DAOFactory.getActionPrizeDAO().getNumberOfActionPrizeReaderBeansLimit("special_id = " + specialId + " AND draw_state = 1");
			if (totalCount > 0 && rankV.size() > 0)
			{
				int randomNum = RANDOM.nextInt(totalCount);
				if (randomNum <= rankV.size())
				{
					if (randomNum == rankV.size())
					{
						randomNum--;
					}
					int prizeRankId = ((Integer)rankV.get(randomNum)).intValue();
					DAOFactory.getActionPrizeDAO().createReader(libcode, specialId, rdid, prizeRankId, 1, 0, rdid, now);
					ActionPrizeRankBean rankBean = DAOFactory.getActionPrizeDAO().getActionPrizeRankBean(prizeRankId);
					return "恭喜您，抽奖成功！奖项：" + rankBean.getTitle() + "，奖品：" + StringUtil.getEmptyStringIfNull(rankBean.getPrizeDesc()) + "。";
				}
			}
			DAOFactory.getActionPrizeDAO().createReader(libcode, specialId, rdid, 0, 0, 0, rdid, now);
			message = "对不起，您没有抽中，谢谢您的参与！";
		}
		catch (Exception e)
		{
			message = "异常：" + e;
		}
		return message;
	}
}
