package com.fenmeto.jni;

/**
 * Holder passed to vsapi.columnsRead. There is no constructor logic, so numbers start at 0, bFeed
 * at false and strings at null.
 */
public class vsapiColumn
{
	public int id;					// 编号
	public int iChildren;			// 子频道个数
	public int iSubscribed;			// 订阅
	public String sName;			// 名称
	public String sPinyin;			// 拼音
	public String sImage;			// 渲染图像
	public String sIcon;			// 小图标
	public String sKip;
	public String sAcronym;			// 拼音缩写词
	public String sAbname;			// 简称
	public String sDescription;		// 描述
	public String sFood;			// 饮食
	public String sShopping;		// 购物
	public String sEntertainment;	// 娱乐
	public String sHistory;			// 历史
	public String sTravel;			// 出行
	public String sWeather;			// 天气
	public int iParent;				// 父频道
	public int iContents;			// 与之关联的内容对象
	public int uContentID;			// 默认显示内容
	public boolean bFeed;			// RSS订阅
}
