package com.weltero.dict.download.dbcontrol.bean;

/**
 * State of one download task: what is fetched, where it is saved and how far it has come.
 */
public class SQLDownLoadInfo {
    private final String taskID;
    private final String url;
    private final String fileName;
    private final String filePath;
    private volatile long fileSize;
    private volatile long downloadSize;

    public SQLDownLoadInfo(String taskID, String url, String fileName, String filePath) {
        this.taskID = taskID;
        this.url = url;
        this.fileName = fileName;
        this.filePath = filePath;
    }

    public String getTaskID() {
        return taskID;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * The directory the file is saved in, as given to DownLoadManager.addTask.
     */
    public String getFilePath() {
        return filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }
}
