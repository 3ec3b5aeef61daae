package com.fenmeto.jni;

/**
 * Holder passed to vsapi.ordersRead. Amounts and times are all long, so lMoney and lPayment cannot
 * be told apart by type.
 */
public class vsapiOrder
{
	public int id;						// 编号
	public String sTitle;				// 名称
	public long lTotalCoupon;			// 折扣券值
	public long lCoupon;				// 折扣券减免
	public long lMoney;					// 金额
	public long lPayment;				// 支付时间
	public long lFree;					// 免费
	public long lSubmit;				// 提交
	public long lBegin;					// 开始时间
	public long lEnd;					// 结束时间
	public long lSend;					// 发送
	public String sStatement;			// 说明
	public String sMobile;				// 手机号码
	public String sTradeID;				// 交易号码
	public String sHoliday;				// 假日
	public int iStatus;					// 订单状态
	public int iPayStatus;				// 支付状态
	public String sReferID;				// 推荐编号
	public String sOperator;			// 运营商
	public int iFdCoupon;
	public int iFdDiscount;
	public int iFdConsume;
	public String sRuleName;			// 规则名称
}
