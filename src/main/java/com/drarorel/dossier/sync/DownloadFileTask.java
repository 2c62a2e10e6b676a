/*
 * Downloads one attachment file into the record directory, reports the outcome to an optional
 * callback, and logs a download analytics event. call() resolves the URL from the affix when none
 * was given, streams it to disk through FileUtils.write, closes the stream in every case, then
 * passes the status, size and reason to trackDownloadFile. The callback gets onSuccess only when a
 * stream came back and the write succeeded. In every other case it gets onFail, including when
 * anything in the try block throws.
 */
package com.drarorel.dossier.sync;

import android.text.TextUtils;
import android.util.Log;

import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.drarorel.dossier.model.MedicalRecord_Affix;
import com.drarorel.dossier.util.CacheUtil;
import com.drarorel.dossier.util.IOUtils;
import com.drarorel.dossier.util.LogUtil;
import com.welveza.utils.statistics.MedChartDataAnalyzer;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * 文件下载的task
 * 
 * 
 */
public class DownloadFileTask implements
		Callable<ArrayList<MedicalRecord_Affix>>, Prioritized
{

	private static final String SUCCEEDED = "succeeded";
	private static final String FAILED = "failed";

	private String downloadUrl;
	private String filePath;
	private String medicalRecordUid;
	private MedicalRecord_Affix affix;
	private DownloadCallBack callBack;
	
	public DownloadFileTask(String medicalRecordId, String filePath,
	        String downloadUrl)
	{
		this.medicalRecordUid = medicalRecordId;
		this.filePath = filePath;
		this.downloadUrl = downloadUrl;
	}
	
	/**
	 * Leaves downloadUrl empty so call() derives the real URL from affix and filePath. Here
	 * medicalRecordUid holds the affix's uid.
	 */
	public DownloadFileTask(MedicalRecord_Affix affix, String filePath)
	{
		this.medicalRecordUid = affix.getUid();
		this.filePath = filePath;
		this.downloadUrl = "";
		this.affix = affix;
	}
	

	public DownloadFileTask(MedicalRecord_Affix affix, String filePath, DownloadCallBack callBack)
	{
		this.medicalRecordUid = affix.getUid();
		this.filePath = filePath;
		this.downloadUrl = "";
		this.affix = affix;
		this.callBack = callBack;
	}
	
	@Override
	public ArrayList<MedicalRecord_Affix> call() throws Exception
	{
		String fileName = extractFileName(filePath);
		long start = System.currentTimeMillis();
		// The local target keeps only the file name of filePath under the directory from IOUtils,
		// so remote paths that end in the same name map to one local file.
		String externalLocationString = IOUtils.getExternalDirForRecord().toString() + "/" + FileUtils.getFileName(filePath);
		LogUtil.i(DownloadService.TAG, String.format("Downloading attachment %s for %s, current thread is %s", fileName, medicalRecordUid, Thread.currentThread().getId()));
		Log.d("FileName", filePath);
		
		InputStream inputStream = null;
		boolean downloadSuccessful = false;
		String status = FAILED;
		String reason = "unknow";
		int fileSize = 0;
		try
		{
			if(TextUtils.isEmpty(downloadUrl))
			{
				downloadUrl = CacheUtil.getRealDownloadUrl(affix,
						filePath);
			}
			inputStream = HttpServese.downloadFile(downloadUrl);
			downloadSuccessful = FileUtils.write(inputStream, externalLocationString);
			status = downloadSuccessful ? SUCCEEDED : FAILED;
			// The size is read even after a failed write and integer-divided by 1024, so 3000
			// reports 2 and anything under 1024 reports 0.
			fileSize = FileUtils.getFileSize(externalLocationString) / 1024;
			if (null != inputStream && downloadSuccessful)
			{
				if(callBack != null)
				{
					callBack.onSuccess();
				}
			}
			else if(callBack != null)
			{
				callBack.onFail();
			}
		}
		catch (Throwable e)
		{
			reason = Log.getStackTraceString(e);
			status = FAILED;
			if(callBack != null)
			{
				callBack.onFail();
			}
		}
		finally
		{
			IOUtils.closeQuietly(inputStream);
		}
		trackDownloadFile(status, fileSize, reason);
		LogUtil.i(DownloadService.TAG,
				String.format(
						"Downloaded attachment %s for %s, current thread is %s, used %s",
						fileName, medicalRecordUid, Thread.currentThread()
								.getId(), System.currentTimeMillis() - start));
		// Always returns null, so the future only signals completion.
		return null;
	}

	private void trackDownloadFile(String status, int fileSize, String reason)
	{
		try
		{
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("result", status);
			map.put("action_type", "download");
			map.put("medrecord_type", "file");
			// The reason is sent only for failures. Its value stays unknow when the write failed
			// without an exception.
			if(FAILED.equals(status))
			{
				map.put("reason", reason);
			}
			map.put("uid", medicalRecordUid);
			map.put("file_size", fileSize);
			MedChartDataAnalyzer.trackEvent(
					MedChartDataAnalyzer.EVT_KEY_MD_DOWNLOAD, map);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private String extractFileName(String filePath)
	{
		return FileUtils.getFileName(filePath);
	}


	@Override
	public int getPriority()
	{
		return -1;
	}

	/**
	 * 下载结果的callBack
	 *
	 */
	public interface DownloadCallBack
	{
		void onSuccess();
		void onFail();
	}
}
