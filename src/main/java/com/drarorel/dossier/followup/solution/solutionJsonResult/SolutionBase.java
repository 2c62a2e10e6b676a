package com.drarorel.dossier.followup.solution.solutionJsonResult;

/**
 * 方便获取服务器回来的方案资料，无论是已经采纳的还是推荐的
 */
public class SolutionBase
{
}
