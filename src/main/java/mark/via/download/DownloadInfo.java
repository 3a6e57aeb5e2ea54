/*
 * Records one download task: its id, DownloadManager status, byte counts, local file path and
 * source url. Helpers read the status as finished or in progress and take the file name from the
 * path. Two instances are equal whenever their task ids match, whatever else differs.
 */
package mark.via.download;

import android.app.DownloadManager;

public class DownloadInfo {
	
	private long taskId;
	private int status = DownloadManager.STATUS_PENDING;
	private long downloadedSize;
	private long totalSize;
	private String filePath;
	private String url;
	
	public DownloadInfo(long taskId, int status, long downloadedSize, long totalSize, String filePath, String url) {
		this.taskId = taskId;
		this.status = status;
		this.downloadedSize = downloadedSize;
		this.totalSize = totalSize;
		this.filePath = filePath;
		this.url = url;
	}
	
	public long getTaskId() {
		return taskId;
	}
	
	public int getStatus() {
		return status;
	}
	
	public long getDownloadedSize() {
		return downloadedSize;
	}
	
	public long getTotalSize() {
		return totalSize;
	}
	
	public String getFilePath() {
		return filePath;
	}
	
	@Override
	public boolean equals(Object object) {
		boolean result = false;
		if (object instanceof DownloadInfo) {
			DownloadInfo downloadInfo = (DownloadInfo) object;
			result = downloadInfo.getTaskId() == taskId;
		}
		
		return result;
	}
	
	public String getFileName() {
		if (filePath == null || filePath.isEmpty()) {
			return "";
		}
		
		int index = filePath.lastIndexOf("/");
		// "dir/file.zip" gives "file.zip"; a path with no slash gives an empty string, as do null
		// and empty paths.
		return index > -1 ? filePath.substring(index + 1) : "";
	}
	
	public String getUrl() {
		return url;
	}
	
	public boolean isCompleted() {
		return status == DownloadManager.STATUS_SUCCESSFUL;
	}
	
	public boolean isActive() {
		// Pending, running and paused all count as active; successful and failed do not.
		return status == DownloadManager.STATUS_RUNNING || status == DownloadManager.STATUS_PENDING
			|| status == DownloadManager.STATUS_PAUSED;
	}
	
	@Override
	public String toString() {
		// The url is left out of this text.
		return "{" +
			"id: " + taskId +
			", status: " + status +
			", downloadedSize: " + downloadedSize +
			", totalSize: " + totalSize +
			", filePath: \"" + filePath + "\"}";
	}
	
}
