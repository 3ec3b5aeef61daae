/*
 * Plain data for one province row: letter header, name, column id and zone count.
 */
package net.torverex.android.library.guide.widget.zonelist;

public class ProvinceListItemInfo extends Info {
	public String headChar;
	public int columnId;
	public String province;
	public String pinyin;
	public String acronym;
	public String abName;
	public int count;
}
