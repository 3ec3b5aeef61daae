package com.fenmeto.jni;

/**
 * Holder passed to vsapi.contentFeedbacksRead. Date and time are separate strings.
 */
public class vsapiFeedback
{
	public int iRank;			// 排名
	public String sUser;		// 用户
	public String sText;		// 内容
	public String sTime;		// 时间
	public String sDate;		// 日期
}
