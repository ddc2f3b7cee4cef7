package com.brimeto.shuidikt.model;

/**
 * A download in the queue: its file name, its state and the address it comes from.
 */
public class TaskEntity {
    private String fileName;
    private String state;
    private String fileUri;
    private long fileSize;

    public TaskEntity(String fileName, String state, String fileUri) {
        this.fileName = fileName;
        this.state = state;
        this.fileUri = fileUri;
    }

    public String getFileName() {
        return fileName;
    }

    public String getState() {
        return state;
    }

    public String getFileUri() {
        return fileUri;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }
}
