package com.fenmeto.jni;

/**
 * Holder passed to vsapi.productsRead. Prices and rank are ints, while availability, expiry and
 * the ahead time are strings.
 */
public class vsapiProduct
{
	public int id;						// 编号
	public int uContentID;				// 内容编号
	public int uTypeID;					// 类型
	public String sName;				// 名称
	public int uPrice;					// 价格
	public int uListPrice;				// 挂牌价
	public String sAvailable;			// 是否可用
	public String sExpire;				// 过期
	public String sNotice;				// 通知
	public int uAheadDays;				// 提前天数
	public String sAheadTime;			// 提前时间
	public int uRank;					// 评分
	public int uRankUsers;				// 用户
	public String sAddress;				// 地址
	public String sTraffic;				// 交通
	public String sWicket;				// 窗口
	public String sIcon;				// 图标原文件名称
	public String sImage;				// 图片原文件名称
	public String sSource;				// 来源
	public int uPayTime;				// 支付方式
	public String sDescription;			// 描述
}
