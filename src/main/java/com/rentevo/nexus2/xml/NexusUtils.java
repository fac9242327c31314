/*
 * Static helpers that read device identifiers from telephony, Wi-Fi and secure settings,
 * substituting fallbacks or a "0" placeholder. They also measure internal and external storage
 * through StatFs, make and delete folders under either the fixed sdcard root or the activity's
 * internal files directory, extract a zip archive and then remove it, and run a blocking download
 * on a FileDownThread. The internal-path helpers need NexusGLActivity.myActivity to be set first.
 * Download results travel through the shared static mFileDownRet, which is read only after the
 * thread has been joined.
 */
package com.rentevo.nexus2.xml;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.rentevo.nexus2.NexusGLActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class NexusUtils {
	public static final String PREFS_NAME = "MyPrefsFile";
	static public final String STR_VERSION = "profilVersion";
	static public final String STR_PROFILED = "profiled";
	static public final String STR_PHONE_NUMBER = "phoneNumber";
	
	/**
	 * Ends with "/" so callers append relative paths directly, as in mSdcardPath + targetPath +
	 * src.
	 */
	static public final String mSdcardPath = "/sdcard/rentevo/";

	// common return value
	public static int ERROR_FAIL = -1;

	// download ret value
	public static int ERROR_DOWNLOAD_FAIL = -2;
	public static int ERROR_UNZIP_FAIL = -3;
	public static int ERROR_MAKEFOLDER_FAIL = -4;

	/**
	 * Reset to ERROR_FAIL at the start of each GetFileFromHttp call and returned once the download
	 * thread has finished.
	 */
	public static int mFileDownRet = 0;

	/**
	 * Replaced on every download that starts, so it refers only to the most recent one.
	 */
	public static FileDownThread mThread = null;

	/**
	 * Normalizes the line number to a leading "01", then falls back in turn to the Wi-Fi MAC, the
	 * telephony device id and ANDROID_ID. For example "+821012345678" (13 chars) keeps its last 9
	 * chars "012345678" and becomes "01012345678". The result may still be null if every source is
	 * missing.
	 */
	public static String checkPhonNumber(Context _context) {
		TelephonyManager tm = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
		String _str = tm.getLine1Number();

		int phoneNumberLen = 0;
		if (_str != null) {
			phoneNumberLen = _str.length();
		} 

		// phoneNumberLen stays 0 for a null number, so the length test short-circuits before
		// substring is reached.
		if (phoneNumberLen >= 10 && !_str.substring(0, 2).equals("01")) {
			String _temp = _str.substring(phoneNumberLen - 9, phoneNumberLen);
			_str = "01" + _temp;
		}

		// Only an exactly empty or single-space string counts as blank here; a short number such
		// as "123" passes on to the length checks below.
		if (_str == null || _str.equals(" ") || _str.equals("")) {
			WifiManager wm = (WifiManager) _context.getSystemService(Context.WIFI_SERVICE);
			_str = wm.getConnectionInfo().getMacAddress();
		}

		if (_str == null || _str.length() < 5) {
			_str = tm.getDeviceId(); // deviceID
		}

		if (_str == null || _str.length() < 5) {
			_str = android.provider.Settings.Secure.getString(_context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		}

		return _str;
	}

	public static String getSavedPhoneNumber(Context _context) {
		return checkPhonNumber(_context);
	}

	/**
	 * Same "01" rewrite as checkPhonNumber, but a missing number or an original length under 5
	 * gives "0" instead of another identifier.
	 */
	public static String getPhoneNumber(Context _context) {
		TelephonyManager tm = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
		String _str = tm.getLine1Number();
		
		int phoneNumberLen = 0;
		if (_str != null) {
			phoneNumberLen = _str.length();
		} 
		
		if ( phoneNumberLen >= 10 && !_str.substring(0, 2).equals("01")) {
			String _temp = _str.substring(phoneNumberLen - 9, phoneNumberLen);
			_str = "01" + _temp;
		}
		
		if (_str == null || phoneNumberLen < 5) {
			_str = "0";
		}

		return _str;
	}

	public static String getPhoneModel() {
		String _model = android.os.Build.MODEL;

		// Caps the model name at its first 20 characters.
		if (_model.length() > 20) {
			_model = _model.substring(0, 20);
		}

		return _model;
	}

	public static String getMacAddress(Context _context) {
		WifiManager wm = (WifiManager) _context.getSystemService(Context.WIFI_SERVICE);
		String _macAdd = wm.getConnectionInfo().getMacAddress();

		// Any value shorter than 5 characters is reported as the placeholder "0", as in the other
		// identifier getters below.
		if (_macAdd == null || _macAdd.length() < 5) {
			_macAdd = "0";
		}

		return _macAdd;
	}

	public static String getDeviceID(Context _context) {
		TelephonyManager tm = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
		String _imei = tm.getDeviceId(); // deviceID

		if (_imei == null || _imei.length() < 5) {
			_imei = "0";
		}

		return _imei;
	}

	public static String getAndroidID(Context _context) {
		String _androidID = android.provider.Settings.Secure.getString(_context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

		if (_androidID == null || _androidID.length() < 5) {
			_androidID = "0";
		}

		return _androidID;
	}

	public static String getSimSerialNumber(Context _context) {
		TelephonyManager tm = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
		String _serial = tm.getSimSerialNumber();

		if (_serial == null || _serial.length() < 5) {
			_serial = "0";
		}

		return _serial;
	}

	public static String getOsVersion() {
		// With SDK_INT 19 this yields "AD OS_19".
		return "AD OS_" + android.os.Build.VERSION.SDK_INT;
	}

	private static String getAbsolueFilePath() {
		// Reads the static activity reference, so this only works once NexusGLActivity.myActivity
		// has been assigned.
		return NexusGLActivity.myActivity.getFilesDir().getAbsolutePath();
	}

	public static String GetAbsolutPath() {
		return getAbsolueFilePath() + "/";
	}

	public static long getAvailableInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// Bytes are the block count times the block size in long arithmetic, e.g. 1000 free blocks
		// of 4096 bytes give 4096000.
		return availableBlocks * blockSize;
	}

	public static long getTotalInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		return totalBlocks * blockSize;
	}

	public static boolean canUseExternalMemory()
	{
		String state = Environment.getExternalStorageState();

		return state.equals(Environment.MEDIA_MOUNTED);
	}

	public static long getExteranlMemoryAvailableSize()
	{
		// Stays -1 when external storage is not mounted or has no directory, so callers can tell
		// "unknown" from a real size.
		long size = -1;
		if(canUseExternalMemory())
		{
			File exmemPath = Environment.getExternalStorageDirectory();

			if(exmemPath != null)
			{
				StatFs stat = new StatFs(exmemPath.getPath());
				long blockSize = stat.getBlockSize();
				long availableBlocks = stat.getAvailableBlocks();
				size = blockSize * availableBlocks;
			}
		}

		return size;
	}

	public static long getExteranlMemorySize()
	{
		long size = -1;

		if(canUseExternalMemory())
		{
			File exmemPath = Environment.getExternalStorageDirectory();
			if(exmemPath != null)
			{
				StatFs stat = new StatFs(exmemPath.getPath());
				long blockSize = stat.getBlockSize();
				long totalBlocks = stat.getBlockCount();
				size = blockSize * totalBlocks;
			}
		}

		return size;
	}

	/**
	 * Returns -1 when the folder already exists, otherwise 1. The mkdirs result is not consulted,
	 * so 1 only means the folder was absent before the call.
	 */
	public static int makeFolder(boolean issdcard,String path) {
		Log.d("#Native#", "makeFolder > issdcard = "+issdcard);
		Log.d("#Native#", "makeFolder > path = "+path);
		String makepath;
		if(issdcard)
		{
			makepath = mSdcardPath;
		}
		else
		{
			makepath = GetAbsolutPath();
		}

		File folder = new File(makepath + path);

		int result;

		if (folder.exists()) {
			result = -1;
		} else {
			File dir = new File(makepath, path);
			
			dir.mkdirs();
			
			result = 1;
			
			Log.d("#Native#", "makeFolder > dir.mkdirs(); " + makepath + path);
			
		}

		return result;
	}

	//	 files.zip -> unzip -> delete zip
	public static boolean unZip(String src, String targetPath) {
		// src is the archive name and targetPath the folder, relative to the root, that holds it;
		// entries are extracted into that same folder. Returns true only when the archive file is
		// still found after extraction and then deleted.
		boolean isSuccess = false;
		FileInputStream fis = null;
		ZipInputStream zis = null;
		try {
			fis = new FileInputStream( mSdcardPath + targetPath + src );
			zis = new ZipInputStream(fis);
			ZipEntry file = null;

			try {
				while ((file = zis.getNextEntry()) != null) {
					// zipEntryFile resolves each entry name against the target folder and throws
					// IOException for names that leave it, which lands in the cleanup branch
					// below.
					extractEntry(zis, file, zipEntryFile(mSdcardPath + targetPath, src, file.getName()));
				}
			} catch (IOException e) {
				// On a read or write failure the archive is closed and the folder under the
				// sdcard path, where the entries went, is removed.
				e.printStackTrace();
				closeZip(zis);
				
				// delete extracted files
				DoDeleteFolder(new File(mSdcardPath + targetPath));
				
				return isSuccess;
			}
			try {
				zis.close();
			} catch (IOException e) {
				e.printStackTrace();
				return isSuccess;
			}

		} catch (FileNotFoundException e2) {
			try {
				// Reached only when the archive could not be opened under the sdcard root; the
				// same extraction is retried under the internal files directory.
				fis = new FileInputStream( GetAbsolutPath() + targetPath + src);
				zis = new ZipInputStream(fis);
				ZipEntry file = null;

				try {
					while ((file = zis.getNextEntry()) != null) {
						extractEntry(zis, file, zipEntryFile(GetAbsolutPath() + targetPath, src, file.getName()));
					}
				} catch (IOException e) {
					e.printStackTrace();
					// Closed before cleanup; DeleteFolder looks in the internal directory first,
					// then the sdcard root.
					closeZip(zis);
					
					// delete extracted files
					DeleteFolder(targetPath);
					
					return isSuccess;
				}
				try {
					zis.close();
				} catch (IOException e) {
					e.printStackTrace();
					return isSuccess;
				}
			}catch(FileNotFoundException e){
				e.printStackTrace();
				
				return isSuccess;
			}
		}
		
		// remove
		File file = new File( mSdcardPath + targetPath + src);
		// isSuccess records that the archive existed at the sdcard or internal path; the delete
		// calls' own results are not checked.
		if (file.exists()) {
			File f2del = new File(mSdcardPath, targetPath + src);
			f2del.delete();
			file.delete();
			isSuccess = true;
		} else {
			file = new File( GetAbsolutPath() + targetPath + src);
			if (file.exists()) {
				File f2del = new File(GetAbsolutPath(), targetPath + src);
				f2del.delete();
				file.delete();
				isSuccess = true;
			}
		}
		

		return isSuccess;
	}

	/**
	 * Writes one zip entry to out: a folder entry is made as a folder, and a file's folders are made
	 * before it.
	 */
	private static void extractEntry(ZipInputStream zis, ZipEntry entry, File out) throws IOException {
		if (entry.isDirectory()) {
			out.mkdirs();
			return;
		}
		// A file's parent folders are created here even when the archive has no separate entry for
		// its folder.
		out.getParentFile().mkdirs();
		try (FileOutputStream fos = new FileOutputStream(out)) {
			int size = 0;
			// Copies in 128-byte chunks until read signals the end of the current entry.
			byte[] buf = new byte[128];
			while ((size = zis.read(buf)) > 0) {
				fos.write(buf, 0, size);
			}
		}
	}

	/**
	 * Swallows the close failure so the folder cleanup that follows still runs.
	 */
	private static void closeZip(ZipInputStream zis) {
		try {
			zis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The allowed base is the canonical folder containing the archive. With prefix
	 * "/sdcard/rentevo/maps/" and src "a.zip", an entry "../x" resolves outside
	 * "/sdcard/rentevo/maps/" and is rejected.
	 */
	private static File zipEntryFile(String prefix, String src, String entryName) throws IOException {
		File out = new File(prefix + entryName);
		String base = new File(prefix + src).getAbsoluteFile().getParentFile().getCanonicalPath() + File.separator;
		if (!out.getCanonicalPath().startsWith(base)) {
			throw new IOException("Zip entry outside target folder: " + entryName);
		}
		return out;
	}

	/**
	 * Blocks the caller until the download thread ends. While NexusGLActivity.mPause is true no
	 * thread starts and ERROR_FAIL is returned; an interrupted join returns whatever mFileDownRet
	 * holds at that moment.
	 */
	static public int GetFileFromHttp(String fileUrl, String filePath, String FileName, int fileSize) {
		mFileDownRet = ERROR_FAIL;
		if (!NexusGLActivity.mPause) {			
			mThread = new FileDownThread(fileUrl, filePath, FileName, fileSize);
			mThread.start();
			try {
				mThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
		return mFileDownRet;
	}

	// file dir erase
	static public boolean DeleteFolder(String szPath)
	{
		// Tries the internal files path first and the sdcard root second; returns true when
		// neither exists, since there is nothing to remove.
		File delFolder = new File(GetAbsolutPath() + szPath);
		if(!delFolder.exists()) {
			delFolder = new File(mSdcardPath + szPath);
			if(!delFolder.exists()) return true;
		}

		return DoDeleteFolder(delFolder);

	}

	private static boolean DoDeleteFolder(File srcFolder) {
		boolean fret = true;
		File[] fList = srcFolder.listFiles();
		int size = fList.length;

		if(size > 0)
		{
			for(int i=0; i<size; i++)
			{
				// Files are deleted and subfolders emptied depth-first, because a directory is
				// only deleted once it is empty. The children's results are ignored.
				if(fList[i].isFile())
					fList[i].delete();
				else
					DoDeleteFolder(fList[i]);
			}
		}

		srcFolder.delete();

		// The return value reflects only whether srcFolder itself is gone.
		if(srcFolder.exists())
		{
			fret = false;
		}

		return fret;
	}
}
