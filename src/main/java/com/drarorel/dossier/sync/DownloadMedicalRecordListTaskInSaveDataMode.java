/*
 * Save-data-mode variant of the list task that overrides only how attachments are queued once the
 * records have synced.
 */
package com.drarorel.dossier.sync;

import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.drarorel.dossier.model.MedicalRecord_Affix;
import com.drarorel.dossier.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

public class DownloadMedicalRecordListTaskInSaveDataMode extends DownloadMedicalRecordListTask
{
	
	@Override
	public void doDownloadAttachments(Future<ArrayList<MedicalRecord_Affix>> future)
	{
		try
		{
            List<MedicalRecord_Affix> list = future.get();
            for (MedicalRecord_Affix affix : list)
            {
                if (affix.isDeleted())
                {
                    continue;
                }
                if (affix.isForm())
                {
                    continue;
                }
                // Files are requested with false and true instead of the offline mode flag. A file
                // is skipped when either its own path or the path from
                // ImageUtil.serverToLocalRename already exists. Any exception from get or the loop
                // is printed and ends the remaining work for this future.
                List<String> filePathList = affix.getFilesToDownload(false, true);
                for (String filePath : filePathList)
                {
                    if (FileUtils.fileExists(filePath) || FileUtils.fileExists(ImageUtil.serverToLocalRename(filePath)))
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
}
