package com.drarorel.dossier.followup.domain.solutionJsonResult;

/**
 * One content entry of an item of a customized (template) solution: the same fields as a
 * user-defined item's entry.
 */
public class CustomizedFormContent extends UserDefinedFormContent {
}
