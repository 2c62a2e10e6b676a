package com.drarorel.dossier.followup.domain.solutionJsonResult;

/**
 * 随访方案实体
 * SolutionBase
 */
public class SolutionBase {
}
