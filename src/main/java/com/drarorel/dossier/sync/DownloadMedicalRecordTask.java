/*
 * Downloads one medical record, stores it through MedicalRecordRepositories, and returns its
 * attachments for the list task to queue. Each run that passes the user check advances the shared
 * taskPosition by one and reports it against taskCount as progress, whether or not the record
 * succeeds. An analytics event is logged unless parsing fails. A null return means there is
 * nothing to download.
 */
package com.drarorel.dossier.sync;

import com.drarorel.dossier.helpers.MedicalRecordRepositories;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.model.JsonMedicalRecord;
import com.drarorel.dossier.model.MedicalRecordStatus;
import com.drarorel.dossier.model.MedicalRecord_Affix;
import com.drarorel.dossier.util.Global;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.welveza.medchart.index.MedicalRecordsEventBus;
import com.welveza.utils.statistics.MedChartDataAnalyzer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * 下载病历信息的Task
 * 
 * 
 */
public class DownloadMedicalRecordTask implements
		Callable<ArrayList<MedicalRecord_Affix>>, Prioritized
{

	private final MedicalRecordStatus recordStatus;
	private boolean isNew;
	private String userId;
	private static final String SUCCEEDED = "succeeded";
	private static final String FAILED = "failed";
	
	public DownloadMedicalRecordTask(MedicalRecordStatus recordStatus,boolean isNew,String userId)
	{
		this.recordStatus = recordStatus;
		this.isNew = isNew;
		this.userId = userId;
	}
	
	
	@Override
	public ArrayList<MedicalRecord_Affix> call() throws Exception
	{
		// 如果下载过程中用户注销或切换用户,任何子线程都要停止下载
		if (!UserSystemUtil.getCurrentUserId().equals(userId))
		{
			return null;
		}
		
		String responseJsonString = HttpServese.getMedicalRecord(recordStatus.getUid());
		if (StringUtils.isBlank(responseJsonString))
		{
			// Clearing the global last sync time here makes the list task skip saving it at the
			// end of the run.
			Global.setLastSynchronizeTime("");
			trackDownloadMedicalRecord(FAILED, "unknow");
			MedicalRecordsEventBus.notifyRecordSyncProgress(DownloadMedicalRecordListTask.taskPosition.addAndGet(1), DownloadMedicalRecordListTask.taskCount.get());
			return null;
		}
		
		JsonMedicalRecord jsonMedicalRecord = MedicalRecordRepositories.getInstance().saveAndParse(responseJsonString);
		if (null == jsonMedicalRecord)
		{
			MedicalRecordsEventBus.notifyRecordSyncProgress(DownloadMedicalRecordListTask.taskPosition.addAndGet(1), DownloadMedicalRecordListTask.taskCount.get());
			return null;
		}
		
		// 刷新列表
		refreshList();
		
		// A parsed record with a blank uid is counted as failed, though its attachments are still
		// returned.
		String status = StringUtils.isBlank(jsonMedicalRecord.getMedicalRecord().getUid()) ? FAILED : SUCCEEDED;
		MedicalRecordsEventBus.notifyRecordSyncProgress(DownloadMedicalRecordListTask.taskPosition.addAndGet(1), DownloadMedicalRecordListTask.taskCount.get());
		trackDownloadMedicalRecord(status, "unknow");
		
		return jsonMedicalRecord.getMedicalRecord_Affixs();
	}



	private void refreshList()
	{
		if (isNew)
        {
            // taskCount stays fixed for a whole pass, so every new record in one pass takes the
            // same branch. With 20 tasks each record uses notifyRecordCreatedFlush, and with 7
            // each uses notifyRecordCreated.
            if(DownloadMedicalRecordListTask.taskCount.get() % 10 == 0){
                MedicalRecordsEventBus.notifyRecordCreatedFlush(recordStatus.getUid());
            }else{
                MedicalRecordsEventBus.notifyRecordCreated(recordStatus.getUid(), true);
            }
        } else {
            MedicalRecordsEventBus.notifyRecordUpdated(recordStatus.getUid(), true);
        }
	}

    private void trackDownloadMedicalRecord(String status, String reason)
	{
		try
		{
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("result", status);
			map.put("action_type", "download");
			if (FAILED.equals(status))
			{
				map.put("reason", reason);
			}
			map.put("medrecord_type", "medicalrecord");
			map.put("uid", recordStatus.getUid());
			MedChartDataAnalyzer.trackEvent(
					MedChartDataAnalyzer.EVT_KEY_MD_DOWNLOAD, map);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	
	
	@Override
	public int getPriority()
	{
		return 1;
	}

}
