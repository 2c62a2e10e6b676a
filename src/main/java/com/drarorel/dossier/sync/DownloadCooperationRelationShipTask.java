/*
 * Fetches the shared cooperation relationships from the server and, when the response reports
 * success and parses to a list, replaces every stored relationship with it. call() does the fetch
 * and parse, and updateRelationship does the replacement through the DAO singleton.
 */
package com.drarorel.dossier.sync;

import com.drarorel.dossier.dao.CooperationDao;
import com.drarorel.dossier.followup.domain.BaseJsonResult;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.json.JsonShare;
import com.drarorel.dossier.model.CooperationRelationship;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * 同步下载合作关系
 * 
 */
public class DownloadCooperationRelationShipTask implements
		Callable<Void>, Prioritized
{

	@Override
	public Void call() throws Exception
	{
		String response = HttpServese.getShareMedicalRecords();
		if (BaseJsonResult.isSuccessful(response))
		{
			ArrayList<CooperationRelationship> cooperationRelationships = JsonShare.getCooperationRelationship(response);
			updateRelationship(cooperationRelationships);
		}
		return null;
	}

	private void updateRelationship(
			ArrayList<CooperationRelationship> cooperationRelationships)
	{
		// A null parse result leaves the stored rows untouched. An empty list still clears them,
		// because clearData runs before the insert.
		if (null != cooperationRelationships)
		{
			CooperationDao cooperationDao = CooperationDao.getInstance();
			cooperationDao.clearData();
			cooperationDao.insertCooperationRelationships(cooperationRelationships);
		}
    }

	@Override
	public int getPriority()
	{
		return 2;
	}

}
