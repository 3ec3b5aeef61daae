/*
 * Holds one zone's display fields, which setZoneInfo copies out of a vsapiZone; it also keeps that
 * vsapiZone for the row's click handling. Rows read the fields, and getAddr joins province and
 * city.
 */
package net.torverex.android.library.guide.widget.zonelist;

import android.content.Context;

import com.fenmeto.jni.vsapiZone;

import net.torverex.android.library.guide.util.AppUtils;

public class ChoicestZoneListItemInfo extends Info {
	public int zoneId;
	public String iconUrl;
	public String zoneName;
	public String province;
	public String city;
	public int user;
	public int grade;
	public boolean bInstalled = false;
	public vsapiZone aZone = null;

	static String ADDR_FMT = "%s \u2022 %s";

	public String getAddr() {
		return String.format(ADDR_FMT, province, city);
	}
	
	public vsapiZone getZoneInfo(){
		return aZone;
	}
	
	public void setZoneInfo(Context context,vsapiZone aZone){
		this.aZone = aZone;
		// Installed state is checked only once, here, against the zone's package name.
		this.bInstalled =  AppUtils.isInstalledApp(context, aZone.sPackageName);
		this.zoneId = aZone.id;
		this.iconUrl = aZone.sAppIcon;
		this.city = aZone.sCity;
		this.province = aZone.sProvince;
		this.user = aZone.uClients;
		this.zoneName = aZone.sName;
		// Grade is the rounded average rank: uRank 14 over 3 raters gives 4.67, which rounds to 5.
		// With no raters the grade is 0, which also avoids dividing by zero.
		if (aZone.uRankUsers>0){
			this.grade = (int)Math.round(aZone.uRank*1.0/aZone.uRankUsers);
		}
		else{
			this.grade = 0;
		}
	}
}
