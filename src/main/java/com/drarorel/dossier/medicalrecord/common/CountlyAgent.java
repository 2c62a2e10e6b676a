package com.drarorel.dossier.medicalrecord.common;

import com.drarorel.dossier.medicalrecord.usercenter.satistics.EpStatisticsUtility;

/**
 * The old screens' analytics agent. onEvent(context, eventId, label) is the app's statistics
 * utility: the event is recorded with the signed-in user's id.
 */
public class CountlyAgent extends EpStatisticsUtility {
}
