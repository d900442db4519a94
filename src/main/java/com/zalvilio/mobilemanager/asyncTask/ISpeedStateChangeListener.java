/*
 * Receives speed-test events; DownTestSpeedTask calls speedChange, downSuccess, speedFail and
 * connFail.
 */
package com.zalvilio.mobilemanager.asyncTask;

public interface ISpeedStateChangeListener {


	public void uploadSuccess(double speed,double maxSpeed);
	public void downSuccess(double speed,double maxSpeed);
	public void speedCancel();
	public void speedFail(String message);
	public void connFail(String message);
	public void speedChange(double speed);
}
