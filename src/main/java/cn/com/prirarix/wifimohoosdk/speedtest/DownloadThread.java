/*
 * Downloads one URL over and over on a background thread, adding every chunk read to a running
 * byte count that another thread polls until cancel is called.
 */
package cn.com.prirarix.wifimohoosdk.speedtest;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadThread extends Thread {
	private URL url;
	private long bytesRead = 0;
	private boolean stopped = false;

	public DownloadThread(URL urlToDownload) {
		url = urlToDownload;
		stopped = false;
		bytesRead = 0;
	}

	public long getBytesRead() {
		return bytesRead;
	}

	public void cancel() {
		stopped = true;
	}

	public void run() {
		try {
			stopped = false;
			// When a download ends the URL is opened again, so the count keeps growing until the
			// thread is cancelled.
			while (stopped != true) {
				URLConnection urlc = url.openConnection();
				byte[] buffer = new byte[1024];
				urlc.setAllowUserInteraction(true);
				InputStream input = urlc.getInputStream();
				long downloadCount = 0;
				while ((downloadCount = input.read(buffer, 0, 1024)) != -1) {
					if (stopped == true)
						break;
					bytesRead = bytesRead + downloadCount;
				}
				input.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
