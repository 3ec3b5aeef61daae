/*
 * The main list screen of saved zones. onCreate empties the static FavoriteSManager collections,
 * wires the add and more buttons, attaches the adapter and seeds favorite/1.ini from the assets.
 * Every onResume then reloads the zone list off the main thread through getData. The adapter
 * shares this activity's waiting dialog, which is handed over with setWD.
 */
package net.torverex.android.library.guide.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.fenmeto.jni.vsapi;
import com.fenmeto.jni.vsapiZone;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import net.torverex.android.library.guide.R;
import net.torverex.android.library.guide.adapter.GuideListAdapter;
import net.torverex.android.library.guide.dao.FavoriteSManager;
import net.torverex.android.library.guide.widget.WaitingDialog;

public class GuideListActivity extends BaseActivity {
	private ListView guide_list_view;
	GuideListAdapter guideListAdapter;
	WaitingDialog pd;
	
	List<vsapiZone> dataTemp = new ArrayList<vsapiZone>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clears the shared static collections so the list is rebuilt from the favorites file
		// rather than from data left by an earlier screen.
		if (FavoriteSManager.favorites != null) {
			FavoriteSManager.favorites.clear();
		}
		if (FavoriteSManager.zones != null) {
			FavoriteSManager.zones.clear();
		}
		if (FavoriteSManager.cache != null) {
			FavoriteSManager.cache.clear();
		}
		if (FavoriteSManager.topFavorites != null) {
			FavoriteSManager.topFavorites.clear();
		}
		setContentView(R.layout.guide_list_tab);
		pd = new WaitingDialog(this);
		
		findViewById(R.id.add_button).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Reuses MenuActivity's tab click listener with its zone list tab, so the add
				// button behaves like a tap on that tab.
				MenuActivity.menu.mClickListener.onClick(MenuActivity.zoneListTab); 
			}
		});
		
		findViewById(R.id.more_button).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GuideListActivity.this, MoreActivity.class);
				startActivity(intent);
			}
		});
		guide_list_view = (ListView) findViewById(R.id.guide_list_view);
		guideListAdapter = new GuideListAdapter(this);
		guideListAdapter.setWD(pd);
		guide_list_view.setAdapter(guideListAdapter);
		// Runs in onCreate, before the first onResume calls getData, so the favorites file exists
		// before it is read.
		copyIniToPhone();
	}
	
	protected void onResume() {
		super.onResume();
		getData();
	}
	
	private void copyIniToPhone() {
		// Falls back to a "guide" folder on external storage when no home directory has been set
		// yet.
		if(vsapi.sHomeDir == null)
			vsapi.sHomeDir = Environment.getExternalStorageDirectory() + "/guide";
		File imgPath = new File(vsapi.sHomeDir+"/favorite");
		if (!imgPath.exists())
			imgPath.mkdirs();
		File imgFile = new File(vsapi.sHomeDir + "/favorite/1.ini");
		// Copies the bundled 1.ini in 8 KB chunks when the file is missing or empty; an existing
		// non-empty file is never overwritten.
		if (!imgFile.exists() || imgFile.length() == 0) {
			try {
				imgFile.createNewFile();
				OutputStream outstream = new FileOutputStream(imgFile);
				InputStream in = getAssets().open("1.ini");
				byte[] buffer = new byte[8 * 1024];
				int byteread;
				while ((byteread = in.read(buffer)) != -1) {
					outstream.write(buffer, 0, byteread);
				}
				outstream.flush();
				outstream.close();
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	

	public void getData() {
		new AsyncTask<String, Integer, List<vsapiZone>>() {
			@Override
			protected void onPreExecute() {
				pd.show();
			}
			@Override
			protected List<vsapiZone> doInBackground(String... params) {
				// Reads the favourite zones through FavoriteSManager on the background thread,
				// keeping file access off the main thread.
				return FavoriteSManager.getZonesByFavorites(GuideListActivity.this);
			}
			
			@Override
			protected void onPostExecute(List<vsapiZone> result) {
				// A null or empty result keeps the adapter's previous list; the dialog is
				// dismissed either way.
				if(result != null && result.size() != 0){
					guideListAdapter.vsapiZoneData = result;
					guideListAdapter.notifyDataSetChanged();
				}
				pd.dismiss();
				super.onPostExecute(result);
			}
		}.execute();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
