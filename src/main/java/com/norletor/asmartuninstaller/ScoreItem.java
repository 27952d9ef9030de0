/*
 * Holds the figures of one running process, filled in through its setters, and turns memory and
 * CPU share into one number so tasks can be ranked.
 */
package com.norletor.asmartuninstaller;

/**
 * One running task with the figures AppTaskView reads from /proc.
 */
class ScoreItem {

    private String packageName, appName, processName;

    private int pid, importance;

    /**
     * memorySize is in bytes: getScore divides it by 1048576 and TaskAdapter hands it to
     * AppUtils.formatSize.
     */
    private long memorySize, bootTime, startTime, cpuTime;

    private double cpuUsage;

    /**
     * A heavier task scores higher: one point per MB of memory plus its CPU share in percent.
     */
    public double getScore() {
        // The division by 1048576.0 is in floating point, so part of a megabyte still counts. For
        // example, 52,428,800 bytes with cpuUsage 3.5 gives 50.0 + 3.5 = 53.5.
        return memorySize / 1048576.0 + cpuUsage;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String name) {
        packageName = name;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String name) {
        appName = name;
    }

    public String getProcessName() {
        return processName;
    }

    public void setProcessName(String name) {
        processName = name;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int p) {
        pid = p;
    }

    public int getImportance() {
        return importance;
    }

    public void setImportance(int i) {
        importance = i;
    }

    public long getMemorySize() {
        return memorySize;
    }

    public void setMemorySize(long size) {
        memorySize = size;
    }

    public void setBootTime(long t) {
        bootTime = t;
    }

    public void setStartTime(long t) {
        startTime = t;
    }

    public void setCpuTime(long t) {
        cpuTime = t;
    }

    public double getCpuUsage() {
        return cpuUsage;
    }

    public void setCpuUsage(double usage) {
        cpuUsage = usage;
    }

}
