package com.zalvilio.mobilemanager.service;

/**
 * CBaseThread calls RunMethod once per pass and ignores its result.
 */
public interface IRunThread {
	
	/**
	 * 执行方法接口
	 *
	 * @return boolean 是否执行成功
	 */
	public boolean RunMethod();
	
	/**
	 * 停止线程接口
	 *
	 * @return boolean 是否停止成功
	 */
	public boolean Stop();
}
