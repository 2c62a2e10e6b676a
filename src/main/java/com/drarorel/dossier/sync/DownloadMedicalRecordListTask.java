/*
 * Runs one download sync for the current user. It cancels earlier futures, fetches the record
 * status list, and submits a DownloadMedicalRecordTask for each record that is new or has a newer
 * server version. It waits for those tasks and then queues attachment downloads for the affixes
 * they return. The static taskPosition and taskCount drive the progress each record task reports,
 * and tasks holds the futures that stopAllTask cancels.
 */
package com.drarorel.dossier.sync;

import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.drarorel.dossier.medicalrecord.usercenter.shareprefer.AppUseStateShareService;
import com.drarorel.dossier.model.EventBusMessage.EventMessage;
import com.drarorel.dossier.model.MedicalRecordStatus;
import com.drarorel.dossier.model.MedicalRecord_Affix;
import com.drarorel.dossier.util.Global;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.welveza.medchart.index.MedicalRecordsEventBus;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 下载病历列表的Task
 * 
 */
public class DownloadMedicalRecordListTask implements
		Callable<Void>, Prioritized
{
	public static String userId;
	public static AtomicInteger taskPosition = new AtomicInteger();
	public static AtomicInteger taskCount = new AtomicInteger();
	public static List<Future<ArrayList<MedicalRecord_Affix>>> tasks;
	public static boolean isFirstSyncForAppBoot = true;

	@Override
	public Void call()
	{
		if(tasks != null)
		{
			// cancel(false) lets record tasks that are already running finish and only drops the
			// queued ones.
			stopAllTask();
		}
		userId = UserSystemUtil.getCurrentUserId();
		taskPosition.set(0);
		handleSyncTimeStamp();

		String responseJsonString = HttpServese.downloadRecordListFromService(UserSystemUtil.getUserToken());
		if (StringUtils.isBlank(responseJsonString))
		{
			// A blank response ends the run before any record work, without saving the sync time
			// or clearing isFirstSyncForAppBoot.
			EventBus.getDefault().post(new EventMessage.IndexActivityEventMessage(1));
			EventBus.getDefault().post(new EventMessage.IndexActivityEventMessage(6, "同步中断。请检查您的网络"));
			return null;
		}
		List<MedicalRecordStatus> list = MedicalRecordStatus.parse(responseJsonString);
		
		tasks = downloadMedicalRecords(list);
		waitTillFinish(tasks);
		List<Future<ArrayList<MedicalRecord_Affix>>> firstPassTasks = tasks;
		// The second pass recomputes work against the versions now stored. Its futures are placed
		// after the first pass's in tasks, so both feed the attachment loop below.
		tasks = downloadMedicalRecords(list);
		waitTillFinish(tasks);
		tasks.addAll(0, firstPassTasks);

        // A record task that got a blank response clears Global's last sync time, so one failed
        // record keeps the stored time from advancing.
        if (StringUtils.isNotBlank(Global.getLastSynchronizeTime()))
        {
            MySharedPreferences.setLastSynchronizeTime(Global.getLastSynchronizeTime());
        }
		isFirstSyncForAppBoot = false;
		EventBus.getDefault().post(new EventMessage.IndexActivityEventMessage(1));

		Global.setLastSynchronizeTime("");

		// 同时下载多个病历的附件
		while (!tasks.isEmpty())
		{
			// Both passes were waited on above, so every future here is already done. The futures
			// are handled in list order, first pass first.
			Future<ArrayList<MedicalRecord_Affix>> future = tasks.get(0);
			if (!future.isDone())
			{
				continue;
			}
			tasks.remove(future);
			doDownloadAttachments(future);
		}
		return null;
	}

	public static void stopAllTask()
	{
		if(tasks == null)
		{
			return;
		}
		try
		{
			for (int i = 0; i < tasks.size(); i++)
			{
				tasks.get(i).cancel(false);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * 计算并存储时间戳
	 */
	private void handleSyncTimeStamp()
	{
		// 更新同步下载比数和时间戳
		Global.increaseSyncDownTime();
		if (Global.shouldResetLastSyncTimeStamp())
		{
			Global.resetSyncDownTime();
			MySharedPreferences.setLastSynchronizeTime("");
		}
	}

	/**
	 * Polls from the last future back to the first and stays on one index until its future is
	 * done, so it returns only when all of them are done. It then resets both counters to 0 and
	 * sends the events that zero the progress and refresh the list.
	 */
	private void waitTillFinish(List<Future<ArrayList<MedicalRecord_Affix>>> tasks)
	{
		int i = tasks.size();
		while (i > 0)
		{
			Future<ArrayList<MedicalRecord_Affix>> future = tasks.get(i - 1);
			if (!future.isDone())
			{
				continue;
			}
			i--;
		}
		taskCount.set(0);
		taskPosition.set(0);
		// 更新进度为 0
		MedicalRecordsEventBus.notifyRecordSyncProgress(0, 0);
		// 更新首页的同步
		MedicalRecordsEventBus.notifyRecordCreated(null,true);
		// 隐藏同步进度
		MedicalRecordsEventBus.notifyRecordShowDefault();
	}

    /**
     * Queues a DownloadFileTask without a callback for each missing file of each affix that is
     * neither deleted nor a form. A null list, which a record task returns on failure or after a
     * user switch, queues nothing. Exceptions from get, including cancellation, are printed and
     * stop the remaining affixes.
     */
    public void doDownloadAttachments(Future<ArrayList<MedicalRecord_Affix>> future)
	{
		try
		{
			boolean offlineModeState = AppUseStateShareService.getInstance().getOfflineModeState();
            List<MedicalRecord_Affix> list = future.get();
            if (list == null)
			{
				return;
			}
			for (MedicalRecord_Affix affix : list)
			{
				// 下载附件
				if (affix.isDeleted())
				{
					continue;
				}
				if (affix.isForm())
				{
					continue;
				}
				List<String> filePathList = affix.getFilesToDownload(offlineModeState, false);
				for (String filePath : filePathList)
				{
					if (FileUtils.fileExists(filePath))
					{
						continue;
					}
					XslExecutors.THREAD_POOL_EXECUTOR.submit(new DownloadFileTask(affix, filePath));
				}
			}
        }
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/*
	 * 这里是分发下载病历的Task的地方
	 */
    private List<Future<ArrayList<MedicalRecord_Affix>>> downloadMedicalRecords(List<MedicalRecordStatus> list)
	{
		List<Future<ArrayList<MedicalRecord_Affix>>> taskList = new ArrayList<Future<ArrayList<MedicalRecord_Affix>>>();
		List<DownloadMedicalRecordTask> tasksToBeSubmit = new ArrayList<DownloadMedicalRecordTask>();
		int amount = 0;
		
		// 更新下载进度为 0
		MedicalRecordsEventBus.notifyRecordSyncProgress(0, 0);
		taskPosition.set(0);
		
		HashMap<String, String> versions = MedicalRecordDao.getInstance().findAllVer(list);
		String _userId = UserSystemUtil.getCurrentUserId();
		
		for (int i = 0; i < list.size(); i++)
		{
			MedicalRecordStatus status = list.get(i);
			boolean isNew = true;
			String version = versions.get(status.getUid());
			if (version == null)
			{
				if (!status.notDeleted())
				{
					continue;
				}
				tasksToBeSubmit.add(new DownloadMedicalRecordTask(status, isNew,
						_userId));
			}
			else if (status.isVersionGreaterThan(version))
			{
				isNew = false;
				if (!status.notDeleted())
				{
					MedicalRecordDao.getInstance().markRemoved(status.getUid());
					
					// 记录删除，更新列表
					MedicalRecordsEventBus.notifyRecordDeleted(status.getUid(),
							true);
					continue;
				}
				tasksToBeSubmit.add(new DownloadMedicalRecordTask(status, isNew,
						_userId));
			}
			else
			{
				continue;
			}
			amount++;
		}
		taskCount.set(amount);
		// Tasks are submitted only if the user has not changed since the versions were read;
		// otherwise the returned list is empty.
		if (UserSystemUtil.getCurrentUserId().equals(_userId))
		{
			for (int i = 0; i < tasksToBeSubmit.size(); i++)
			{
				Future<ArrayList<MedicalRecord_Affix>> future = XslExecutors.THREAD_POOL_EXECUTOR.submit(tasksToBeSubmit.get(i));
				if (future != null)
				{
					taskList.add(future);
				}
			}
		}
		
		return taskList;
	}

	@Override
	public int getPriority()
	{
		return 2;
	}
}
