/*
 * Callbacks for a download's completion, its failure, its cancellation, and its progress counts
 * with a percentage.
 */
package com.zalvilio.mobilemanager.asyncTask;

public interface IDownloadSucc {
	public void finishDownload();

	public void downException(); 
	
	public void cancelDown(boolean desc);

	public void progress(int currentCount, int totalCount,int Percent);
}
