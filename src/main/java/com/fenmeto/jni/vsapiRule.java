/*
 * Holds one rule record in plain public fields, passed to vsapi.rulesRead as its holder; MODE_IN
 * and MODE_OUT are string labels kept beside the record.
 */
package com.fenmeto.jni;

public class vsapiRule
{
	public static final String MODE_IN = "in";
	public static final String MODE_OUT = "out";
	
	public int id;						// 编号
	public String sName;				// 名称
	public String sMobile;				// 手机号
	public String sStart;				// 开始
	public String sStop;				// 结束
	public int uTotal;					// 总数
	public int uUse;					// 使用数量
	public int uDiscount;				// 折扣
	public String sStatement;			// 说明
	public int uConsume;
	public int uContinuance;
	public int uAmount;
	public int uTotalCoupon;
	public int uValue;					// 面值
	public String sFilter;
}
