package com.fenmeto.jni;

/**
 * Holder passed to vsapi.couponsRead. Times appear in two forms: sBegin, sEnd and sCreate are
 * strings, while lUseTime is a long.
 */
public class vsapiCoupon
{
	public int id;						// 编号
	public long lValue;					// 面值
	public long lConsume;				// 消费
	public String sHoliday;				// 假日规则表达式
	public String sCreate;				// 生成时间
	public String sSerial;				// 序列号
	public String sStatement;			// 使用规定
	public String sBegin;				// 生效时间
	public String sEnd;					// 失效时间
	public long lUseTime;				// 使用时间
	public int uClientID;				// 用户编号
	public int uOrderInID;				// 订单编号
	public int uOrderOutID;				// 订单编号
	public int uUserID;					// 消费者
	public int uPartnerID;				// 合作商编号
	public String sClientPhone;			// 手机号码
	public String sUserPhone;
	public String sPartner;				// 合作商
	public int iCouponCode;				// 种类
	public String sRuleName;			// 规则名称
	public String sImage;				// 图标
}
