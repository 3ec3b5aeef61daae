/*
 * Reads favorite content ids from the native vsapi store under two tags, one for ordinary
 * favorites and one for pinned "top" favorites, and turns them into vsapiZone records in one
 * shared static zones list. getZonesByFavorites loads the top zones only while topFavorites is
 * empty, then on every call adds just those ordinary favorites whose ids were absent from the
 * previous snapshot. Top zones sit at the front of zones, and new ordinary zones are inserted
 * right after them. Each zone lookup opens a one-row query, reads row 0 and closes it again.
 */
package net.torverex.android.library.guide.dao;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.fenmeto.jni.vsapi;
import com.fenmeto.jni.vsapiZone;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import net.torverex.android.library.guide.entity.Favorite;
import net.torverex.android.library.guide.util.AppUtils;

public class FavoriteSManager {
	final public static int aiFileId = 114;
	final public static int aiTag = 1;
	final public static int topAiTag = 2;
	public static List<Favorite> topFavorites;
	public static List<Favorite> favorites;

	/**
	 * Content ids from the previous favorites snapshot, rebuilt at the start of each
	 * addFavoriteZone call, so only newly added favorites are looked up.
	 */
	public static HashMap<Integer, Favorite> cache = new HashMap<Integer, Favorite>();

	/**
	 * Grows across calls and is replaced with an empty list only when the app is found dead.
	 */
	public static List<vsapiZone> zones = new ArrayList<vsapiZone>();

	public static synchronized List<vsapiZone> getZonesByFavorites(Context context) {
		if (topFavorites == null || topFavorites.size() == 0)
			addTopFavoriteZone(context);
		addFavoriteZone(context);
		return zones;
	}

	/**
	 * Reads indices from 0 upward until vsapi returns an empty string. Each string is parsed as a
	 * double and truncated to an int id, so "123.0" gives 123. The list is then reversed so the
	 * highest index comes first. The context must be an Activity, and a dead app yields an empty
	 * list.
	 */
	public static synchronized List<Favorite> getTopFavoriteS(Context context) {
		List<Favorite> favoritesTmp = new ArrayList<Favorite>();
		if(!AppUtils.isAppDead((Activity)context)){
			for (int i = 0;; i++) {
				String favoriteString = vsapi.getFavoriteS(topAiTag, i);
				if(TextUtils.isEmpty(favoriteString)) break;
				Favorite fa = new Favorite();
				fa.aiTag = topAiTag;
				fa.aiContentID = (int)Double.valueOf(favoriteString).doubleValue();
				fa.aiFileID = aiFileId;
				favoritesTmp.add(fa);
			}
			Collections.reverse(favoritesTmp);
			return favoritesTmp;
		}else return favoritesTmp;
		
	}
	
	/**
	 * Same reading loop as getTopFavoriteS, but for the ordinary tag.
	 */
	public static synchronized List<Favorite> getFavoriteS(Context context) {
		List<Favorite> favoritesTmp = new ArrayList<Favorite>();
		if(!AppUtils.isAppDead((Activity)context))
		{
			for (int i = 0;; i++) {
				String favoriteString = vsapi.getFavoriteS(aiTag, i);
				if(TextUtils.isEmpty(favoriteString)) break;
				Favorite fa = new Favorite();
				fa.aiTag = aiTag;
				fa.aiContentID = (int)Double.valueOf(favoriteString).doubleValue();
				fa.aiFileID = aiFileId;
				favoritesTmp.add(fa);
			}
			Collections.reverse(favoritesTmp);
			return favoritesTmp;
		}else
			return favoritesTmp;

	
	}

	/**
	 * 根据本地收藏列表添加相应的zone
	 */
	public static void addFavoriteZone(Context context) {
		// The previous snapshot is taken before favorites is re-read. On the first call favorites
		// is null, so the cache stays empty and every favorite is looked up.
		if (favorites != null) {			
		int size1 = favorites.size();
			Log.e("size1", "=="+size1);
			cache.clear();
			for (int i = 0; i < size1; i++) {
				cache.put(favorites.get(i).aiContentID, favorites.get(i));
			}
		}
		favorites = getFavoriteS(context);
		int fSize = favorites.size();
		Log.e("size2", "=="+fSize);
		List<vsapiZone> tmp = new ArrayList<vsapiZone>();
		// When the app is dead, getFavoriteS has already returned nothing, so zones simply ends up
		// empty.
		if (AppUtils.isAppDead((Activity) context)) {
			zones = new ArrayList<vsapiZone>();
		}

		for (int i = 0; i < fSize; i++) {
			// A returned id of 0 means no zone was found for this favorite, and it is skipped.
			if (!cache.containsKey(favorites.get(i).aiContentID)) {
				vsapi
						.zonesOpen(null, favorites.get(i).aiContentID, "", 0, 0,
								0, 0, 0, 0, 0, 0, 0, 1, 0);
				vsapiZone aZone = new vsapiZone();
				vsapi.zonesRead(0, aZone);
				if(aZone.id!=0)tmp.add(aZone);
				vsapi.zonesClose();
			}
		}
		Log.e("zones1", "=="+zones.size()+"fsize=="+favorites.size()+"tmp=="+tmp.size());
		// Inserting at topFavorites.size() places new zones right after the top zones. For
		// example, with two top zones, tmp starts at index 2, ahead of ordinary zones added
		// earlier.
		if ((!(topFavorites == null || topFavorites.size() == 0))) {
			zones.addAll(topFavorites.size(), tmp);
		} else
			zones.addAll(0, tmp);
		Log.e("zones2", "=="+zones.size());	
	}

	/**
	 * 添加置顶的zone收藏
	 */
	public static void addTopFavoriteZone(Context context) {
		topFavorites = getTopFavoriteS(context);
		int size = topFavorites.size();
		List<vsapiZone> tmp = new ArrayList<vsapiZone>();
		if (AppUtils.isAppDead((Activity) context)) {
			zones = new ArrayList<vsapiZone>();
		}
		for (int i = 0; i < size; i++) {
			vsapi.zonesOpen(null, topFavorites.get(i).aiContentID, "", 0, 0,
					0, 0, 0, 0, 0, 0, 0, 1, 0);
			vsapiZone aZone = new vsapiZone();
			vsapi.zonesRead(0, aZone);
			// A favorite with no zone leaves topFavorites too, which then counts the top zones in zones.
			if(aZone.id!=0)tmp.add(aZone); else { topFavorites.remove(i--); size--; }
			vsapi.zonesClose();
		}
		
		// Top zones are prepended, so they precede everything already in zones.
		zones.addAll(0, tmp);
	}

	public static synchronized void deleteFavorite(int aiTag, int aiContentID,int aiFileID) {
		vsapi.delFavorite(aiTag, aiContentID, aiFileID);
	
	}

	
	/**
	 * The index refers to the favorites snapshot. An index that is out of range, or a null
	 * snapshot, is ignored, and the snapshot is not refreshed afterwards.
	 */
	public static synchronized void deleteFavorite(int index) {
		if(favorites != null &&favorites.size()>index){
			
			vsapi.delFavorite(aiTag, favorites.get(index).aiContentID, favorites.get(index).aiFileID);
		}
	}

	
	/**
	 * Removes the favorite at index1 from the native store, creates it again with the same ids,
	 * then re-reads the snapshot.
	 */
	public static synchronized void replaceFavorite(int index1 , int index2) {
		if(favorites != null &&favorites.size()>index1 && favorites.size()>index2 ){
			Favorite fa = favorites.get(index1);
			deleteFavorite(index1);
			newFavorite(aiTag, fa.aiContentID,  fa.aiFileID);
			favorites = getFavoriteS(null);//刷一下列表
		}
		
	}

	public static synchronized void newFavorite(int aiTag,int aiContentID, int aiFileID) {
		vsapi.newFavorite(aiTag, aiContentID, aiFileID);
	}

}
