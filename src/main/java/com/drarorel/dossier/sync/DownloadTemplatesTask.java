/*
 * Fetches the user's template fields and rebuilds the stored templates from the parsed list.
 */
package com.drarorel.dossier.sync;

import com.drarorel.dossier.dao.UserTemplateFieldsDao;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.json.JsonMedicalRecordParsing;
import com.drarorel.dossier.model.UserTemplateField;
import com.drarorel.dossier.util.StringUtils;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * 下载用户模板字段的Task
 * 
 * 
 */
public class DownloadTemplatesTask implements Callable<Void>, Prioritized
{

	@Override
	public Void call()
	{
		String responseJsonString = HttpServese.downloadUserTemplateField();
		// A blank response returns early and leaves the stored templates as they are. Any
		// non-blank response is parsed and passed to rebuildUserTemplates with no success check.
		if(StringUtils.isBlank(responseJsonString))
		{
			return null;
		}
		ArrayList<UserTemplateField> filed = JsonMedicalRecordParsing.getJsonUserTemplateField(responseJsonString);
		UserTemplateFieldsDao userTemplateFieldsDao = UserTemplateFieldsDao.getInstance();
		userTemplateFieldsDao.rebuildUserTemplates(filed);
		return null;
	}

	
	
	@Override
	public int getPriority()
	{
		return 2;
	}

}
