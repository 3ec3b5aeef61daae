package com.fenmeto.jni;

/**
 * Holder passed to vsapi.paymentsRead. Its amount, uMoney, is an int, unlike vsapiOrder's long
 * amounts.
 */
public class vsapiPayment
{
	public int id;						// 编号
	public String sTrade;				// 交易号
	public int uMoney;					// 价格
	public int uStatus;					// 交易状态
	public int uPayStatus;				// 支付交易状态
}
