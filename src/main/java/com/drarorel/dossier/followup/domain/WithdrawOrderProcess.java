package com.drarorel.dossier.followup.domain;

/**
 * 提现进度查询返回实体
 */
public class WithdrawOrderProcess {
	
	/**
	 * 提现阶段
	 */
	private String withdrawStage;
	
	/**
	 * 阶段状态
	 */
	private String stageStatus;
	
	/**
	 * 处理时间
	 */
	private String processTime;
	
	/**
	 * 提现描述
	 */
	private String withdrawDescription;
	/**
	 * @return the processTime
	 */
	public String getProcessTime() {
		// Process time, stage, status and description are all plain strings, stored without
		// parsing or validation.
		return processTime;
	}

	/**
	 * @param processTime the processTime to set
	 */
	public void setProcessTime(String processTime) {
		this.processTime = processTime;
	}

	/**
	 * @return the stageStatus
	 */
	public String getStageStatus() {
		return stageStatus;
	}

	/**
	 * @param stageStatus the stageStatus to set
	 */
	public void setStageStatus(String stageStatus) {
		this.stageStatus = stageStatus;
	}

	/**
	 * @return the withdrawDescription
	 */
	public String getWithdrawDescription() {
		return withdrawDescription;
	}

	/**
	 * @param withdrawDescription the withdrawDescription to set
	 */
	public void setWithdrawDescription(String withdrawDescription) {
		this.withdrawDescription = withdrawDescription;
	}

	/**
	 * @return the withdrawStage
	 */
	public String getWithdrawStage() {
		return withdrawStage;
	}

	/**
	 * @param withdrawStage the withdrawStage to set
	 */
	public void setWithdrawStage(String withdrawStage) {
		this.withdrawStage = withdrawStage;
	}
	
	
}
