package com.drarorel.dossier.followup.solution.solutionJsonResult;

import com.drarorel.dossier.followup.domain.solutionJsonResult.UserDefinedFormContent;

/**
 * One content entry of a solution item, the text sent to the patient: the same fields as a
 * user-defined item's entry.
 */
public class FollowupSolutionFormContent extends UserDefinedFormContent {
}
