package com.fenmeto.jni;

/**
 * Holder passed to vsapi.zonesRead and vsapi.zoneFilesOpen. Position and bound fields are long, so
 * they hold whole numbers only, and fractional degrees need a scale factor. Rank appears twice:
 * uRank is an int and sRank is a string.
 */
public class vsapiZone
{
	public int id;						// 编号
	public String sName;				// 名称
	public String sSpecial;				// 特别符号
	public String sDescription;			// 描述
	public String sAddress;				// 地址
	public String sImage;				// 图像
	public String sIcon;				// 图标
	public long north;					// 最北边
	public long south;					// 最南边
	public long west;					// 最西边
	public long east;					// 最东边
	public long altitude;				// 海拔
	public long latitude;				// 纬度
	public long longitude;				// 经度
	public String sColumns;
	public int iPrice;					// 价格
	public int uSites;					// 站点
	public int uPOIs;					// POI
	public int uClients;				// 参加俱乐部的会员数目
	public int uRank;					// 等级
	public int uLevel;
	public String sRank;				// 等级
	public int uRankUsers;				// 等级用户
	public int iListPrice;				// 挂牌价
	public String sPhone;				// 电话号码
	public String sLabel;				// 标签
	public int uContentID;				// 默认显示内容编号
	public int uVisited;				// 到过数量
	public int uDreamed;				// 梦想数量
	public int uHot;					// 人气
	public int uViewed;					// 浏览数量
	public String sProvince;			// 所在省份
	public String sCity;				// 所在城市
	public String sAbName;				// 简称
	public String sPackageName;			// 安装包名称
	public String sAppUrl;				// 手机应用地址
	public String sAppIcon;				// 手机应用图标
}
