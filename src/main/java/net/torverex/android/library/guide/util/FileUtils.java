package net.torverex.android.library.guide.util;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.fenmeto.jni.vsapi;

import java.io.File;

/**
 * 文件操作工具类
 *
 */
public class FileUtils {

	public static enum FileType {
		/** 图片*/
		IMAGE,
		/** 音频*/
		AUDIO,
		/** 应用自定义格式的文件*/
		APPLICATION
	}
	
	/**
	 * 获取指定文件类型的存储后的文件夹
	 * @param type
	 * @return
	 */
	private static String getSaveFileFolder(FileType type) {
		// A null type gives an empty name.
		String sFolder = "";
		if (FileType.IMAGE.equals(type)) {
			sFolder = "images";
		} else if (FileType.AUDIO.equals(type)) {
			sFolder = "audioes";
		} else if (FileType.APPLICATION.equals(type)) {
			sFolder = "apps";
		}
		return sFolder;
	}
	
	/**
	 * 根据文件的url地址获取文件存储路径，存储在默认文件夹下面，默认文件夹路径<br>
	 * vsapi.sHomeDir + "/cache"
	 * @param url 文件url地址
	 * @param type 文件类型
	 * @return
	 */
	public static String getFilePath(String url, FileType type) {
		if ( TextUtils.isEmpty(url))
			return null;
		
		String folder = vsapi.sHomeDir + "/cache";
		return getFilePath(url, folder, type);
	}
	
	/**
	 * 根据文件url地址存储到指定的文件夹里面
	 * @param url 文件url地址
	 * @param folderPath 保存的文件夹路径
	 * @param type 文件类型
	 * @return
	 */
	public static String getFilePath(String url, String folderPath, FileType type) {
		if ( TextUtils.isEmpty(url))
			return null;
		
		// A null folder makes the path start at "/images" and the like.
		if (folderPath == null)
			folderPath = "";
		
		folderPath += "/" + getSaveFileFolder( type);
		
		// The suffix runs from the last '.' in the url's last path segment to its end, so any query
		// string stays in it. With no '.' there, the name has no suffix.
		int nPoi = url.lastIndexOf('.');
		String suffix = "";
		if (-1 != nPoi && nPoi > url.lastIndexOf('/'))
			suffix = url.substring(nPoi);
		
		// The hash is split into three 8-character folders before the full name. For example, hash
		// H with ".jpg" gives folder/images/H[0..8]/H[8..16]/H[16..24]/H.jpg.
		String sFileName = MD5.hex(url);
		String strResult = folderPath + "/" + sFileName.substring(0, 8) + "/" + sFileName.substring(8, 16) + "/" + 
						   sFileName.substring(16, 24) + "/" + sFileName + suffix;	
		return strResult;
	}
	
	/**
	 * 获取下载html文件的保存路径
	 * @param sFolderName html所在的文件夹名字
	 * @return
	 */
	public static String getSaveHtmlFilePath(String sFolderName) {
		// Null or empty gives null. The folder is created if missing.
		if ( sFolderName == null || "".equals(sFolderName))
			return null;
		
		String strResult = vsapi.sHomeDir + "/cache/html/" + sFolderName;
		File file = new File(strResult);
		if ( !file.exists())
			file.mkdirs();
		
		return file.getAbsolutePath();
	}
	
	/**
	 * 判断文件sdcard是否能够存储指定大小的文件
	 * @param iMinFreeSpace MB
	 * @return
	 */
	public static boolean isAvailableSpace(int iMinFreeSpace) {
		boolean res = false;
		String sdcard = Environment.getExternalStorageState();
		if (sdcard.equals(Environment.MEDIA_MOUNTED)) {
			sdcard = Environment.getExternalStorageDirectory().getPath();
			StatFs statFs = new StatFs(sdcard);
			long blockSize = statFs.getBlockSize();
			long blocks = statFs.getAvailableBlocks();
			// Free space in whole MB, truncated. For example, 262144 blocks of 4096 bytes is 1024.
			long iAvailSpace = (blocks * blockSize) / 1024 / 1024;
			System.out.println("availableSpare = " + iAvailSpace);
			if (iMinFreeSpace <= iAvailSpace) {
				res = true;
			}
		}
		return res;
	}
	
	/**
	 * 判断SD卡是否可用
	 * @return SD卡是否有效
	 */
	public static boolean canUseSdCard() {
		try {
			return Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
}
