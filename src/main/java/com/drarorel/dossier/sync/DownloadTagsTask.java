/*
 * Pulls medical record to tag relationship data from the server when a shared-preferences flag
 * says it has not yet been loaded. It flattens the data into one row per record/tag pair, stamped
 * with the current user id, and inserts the rows through the relationship DAO. The flag is set
 * only after the insert completes. A bad reply, parse error or insert failure therefore leaves it
 * unset, and the download runs again the next time the task is called.
 */
package com.drarorel.dossier.sync;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarorel.dossier.activity.messge.XSLApplication;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.followup.domain.BaseJsonResult;
import com.drarorel.dossier.helpers.MedicalRecordRepositories;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.util.UserSystemUtil;

import java.util.concurrent.Callable;

public class DownloadTagsTask implements Callable<Void>, Prioritized
{

	@Override
	public Void call()
	{
		// 如果本地没有病历笔关系，就把远程的拉下来, 只使用一次
		if (MySharedPreferences.hasLoadMedicalRecordTagRelation(XSLApplication.getInstance()) == false)
		{
			String relationQueryResult = HttpServese.downloadMedicalRecordTagRelationShip();
			saveMedicalRecordTagRelationship(relationQueryResult);
		}
		return null;
	}

	@Override
	public int getPriority()
	{
		return 2;
	}

	/**
	 * 保存病历卡片关系
	 */
	private static void saveMedicalRecordTagRelationship(String relationString)
	{
		if (BaseJsonResult.isInvalid(relationString) == false)
		{
			try
			{
				JSONObject jsonObject = JSONObject.parseObject(relationString);
				JSONArray relationshipArray = jsonObject.getJSONArray("obj");

				String userId = UserSystemUtil.getCurrentUserId();

				JSONArray newRelationshipArray = new JSONArray();

				// Each server entry holds one record UID and a list of tag UIDs. For example, an
				// entry with three tags produces three rows that share the same record UID and
				// user id.
				for (int i = 0; i < relationshipArray.size(); i++)
				{
					JSONObject singleMDRelation = relationshipArray.getJSONObject(i);

					String medicalRecordUID = singleMDRelation.getString("medicalRecordUID");
					JSONArray tagUIDList = singleMDRelation.getJSONArray("tagUIDList");

					for (int j = 0; j < tagUIDList.size(); j++)
					{
						JSONObject object = new JSONObject();
						object.put("medicalRecordUID", medicalRecordUID);
						object.put("tagUID", tagUIDList.getString(j));
						object.put("userId", userId);

						newRelationshipArray.add(object);
					}
				}

				MedicalRecordRepositories.getInstance().groupRelationShipDao.insertRelationship(newRelationshipArray);

				MySharedPreferences.setLoadMedicalRecordTagRelationSuccessful(XSLApplication.getInstance());
			}
			catch (Exception e)
			{
				// Any exception, such as a missing obj or tagUIDList, skips the flag update, so
				// nothing is marked as loaded.
				e.printStackTrace();
			}
		}
	}
}
