/*
 * Downloads one URL on its own thread into a storage root plus folder and file name, choosing
 * external storage when it has room and falling back to internal storage otherwise. The copy runs
 * in 2048-byte chunks and checks a pause flag between chunks; names ending in .zip are unpacked
 * after a successful copy. The outcome, a byte count or a NexusUtils error code, is stored in
 * NexusUtils.mFileDownRet on every return path. pauseWork may be called from another thread, and a
 * pause still set when the thread finishes turns the result into ERROR_FAIL.
 */
package com.rentevo.nexus2.xml;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class FileDownThread extends Thread{	
	private static final int NORMAL = 0;
	private static final int PAUSE = 1;
	private static final int RESUME = 2;
	
	/**
	 * Guarded by this object's monitor because pauseWork and resumeWork run on other threads.
	 */
	private int request = NORMAL;
	private String mFileUrl;	
	private String mFilePath;	
	private String mFileName;	
	private int mFileSize;
	
	public FileDownThread(String url, String path, String fileName, int fileSize) 
	{
		mFileUrl = url;
		mFilePath = path;
		mFileName = fileName;
		mFileSize = fileSize;
	}
	
	public void run()
	{		
		Log.d("#Native#", "FileDownThread.java > GetFileFormHttp() Begin");
		Log.d("#Native#", "FileDownThread.java > GetFileFormHttp( " + mFileUrl + ", " + mFilePath + ", " + mFileName + ", " + mFileSize + " )");

		boolean bZip = false;
		int nNumWritten = 0;
		OutputStream output = null;
		InputStream input = null;
		int makeFolderRet = 0;		
		
		boolean bSDcard = false; 
		String path = null;		
		
		// Needs strictly more than three times the expected size, or 2048000 bytes when the size
		// is 0; for example, mFileSize 1000 needs over 3000 bytes free.
		if(NexusUtils.getExteranlMemoryAvailableSize() > ((mFileSize == 0) ? 2048000 : mFileSize*3))
		{
			bSDcard = true;
			path = NexusUtils.mSdcardPath;
		}
		else
		{
			// Internal storage passes with exactly the required space, since this test uses <
			// where the external test uses >.
			if(NexusUtils.getAvailableInternalMemorySize() < ((mFileSize == 0) ? 2048000 : mFileSize*3))
			{
				NexusUtils.mFileDownRet = NexusUtils.ERROR_FAIL;
				return;
			}
			path = NexusUtils.GetAbsolutPath();
		}
		Log.d("#Native#", "FileDownThread.java > path = " + path);
		
		// Every path through the body breaks or returns, so it runs once.
		while(true)
		{
			bZip = mFileName.matches(".*\\.zip");
 
			// A folder error stops only zip downloads; other names still go on to open the output
			// file.
			makeFolderRet = NexusUtils.makeFolder(bSDcard, mFilePath);
			if(bZip && makeFolderRet < 0)
			{
				File file = new File(path + mFilePath + mFileName);
				// An existing non-empty file at the target gives a generic failure instead of a
				// folder failure.
				if(!file.exists() || file.length() <= 0)
					NexusUtils.mFileDownRet = NexusUtils.ERROR_MAKEFOLDER_FAIL;
				else
					NexusUtils.mFileDownRet = NexusUtils.ERROR_FAIL;
				return;
			}

			try
			{
				URL url = new URL(mFileUrl);

				Log.d("#Native#", "FileDownThread.java > Path = " + path + mFilePath + mFileName );

				// The file is created before connecting, so a connection error still leaves a
				// file, which the catch deletes.
				output = new BufferedOutputStream(new FileOutputStream(path + mFilePath + mFileName));
				
				URLConnection connection = url.openConnection();
				input = connection.getInputStream();
				
				int lenghtOfFile = connection.getContentLength();
				byte data[] = new byte[2048];
				int nRet = 0;
				
				//loop to output.write data to the file.
				while ((nRet = input.read(data)) != -1)
				{
					// A pause throws here, and the handler below removes the partial file.
					waitIfPauseRequest();
					output.write(data, 0, nRet);
					nNumWritten += nRet;
				}
				Log.d("#Native#", "FileDownThread.java > while end");
				
				// getContentLength gives -1 when the length is unknown, so a mismatch then is only
				// logged.
				if (lenghtOfFile != nNumWritten)
				{
					Log.e("#FileSize#", "FileDownThread.java > lenghtOfFile != numWritten");
					Log.e("#FileSize#", ">>>>> lenghtOfFile = " + String.valueOf(lenghtOfFile));
					Log.e("#FileSize#", ">>>>> numWritten = " + String.valueOf(nNumWritten));
					// A download cut short fails like any other; a length of -1 is only unknown.
					if (lenghtOfFile >= 0)
						throw new IOException("download ended at " + nNumWritten + " of " + lenghtOfFile);
				}
				else
				{
					Log.d("#FileSize#", "FileDownThread.java > lenghtOfFile == numWritten");
					Log.d("#FileSize#", ">>>>> lenghtOfFile = " + String.valueOf(lenghtOfFile));
					Log.d("#FileSize#", ">>>>> numWritten = " + String.valueOf(nNumWritten));
				}
				
				File file = new File(path + mFilePath + mFileName);
				Log.d("#FileSize#", "FileDownThread.java > file.length()" + String.valueOf(file.length()));
				break;
			}
			catch (InterruptedException e) 
			{
				e.printStackTrace();
				File f = new File(path + mFilePath + mFileName);
				if(f.exists())
				{
					f.delete();
				}
				nNumWritten = NexusUtils.ERROR_DOWNLOAD_FAIL;					
				break;
			} 
			catch(Exception e)
			{
				e.printStackTrace();
				File f = new File(path + mFilePath + mFileName);
				if(f.exists())
				{
					f.delete();
				}
				nNumWritten = NexusUtils.ERROR_DOWNLOAD_FAIL;
				break;
			}
			finally
			{
				// Runs on success and on failure, so both streams are closed either way.
				try {  
					if (input != null) input.close();  
					if (output != null) output.close();  
				} catch (IOException ie) {  
					ie.printStackTrace();  
				}
			}
		}
		
		// A zero-byte zip is not unpacked.
		if(bZip && nNumWritten > 0)
		{
			Log.d("#Native#", "FileDownThread.java > bZipFile = " + path + mFilePath + mFileName );
			if(!NexusUtils.unZip(mFileName, mFilePath))
				nNumWritten = NexusUtils.ERROR_UNZIP_FAIL;				
		}
		Log.d("#Native#", "FileDownThread.java > numWritten = " + nNumWritten );
		try
		{
			// Checked after unzipping, so a pause that arrives late still reports failure.
			if(GetPauseRequest())
				nNumWritten = NexusUtils.ERROR_FAIL;
		} catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		
		NexusUtils.mFileDownRet = nNumWritten;		
	}	
	  
	private void waitIfPauseRequest() throws InterruptedException {  
		synchronized (this) {  
			if (request == PAUSE) {  
				throw new InterruptedException();
			}  
		}  
	} 
	
	private boolean GetPauseRequest() throws InterruptedException {  
		synchronized (this) {  
			if (request == PAUSE) {  
				return true;
			}  
		}
		return false;
	} 

	public synchronized void pauseWork() {  
		Log.d("#Native#", "FileDownThread.java > pauseWork()");
		request = PAUSE;  
		notify();  
	} 
	
	/**
	 * A resume after the copy has aborted does not restart it; it only prevents the failure result
	 * at the end.
	 */
	public synchronized void resumeWork() {
		Log.d("#Native#", "FileDownThread.java > resumeWork()");
		if (request == PAUSE) { 
			Log.d("#Native#", "FileDownThread.java > resumeWork() > RESUME");
			request = RESUME;
			notify(); 
		}
	}
}
