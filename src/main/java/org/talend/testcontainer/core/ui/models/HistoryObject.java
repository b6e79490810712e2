/*
 * Mutable record of one run of a test instance, filled through setters from a report. It holds a
 * display date and the parsed Date, the version, a duration text, pass and fail counts, a
 * percentage and the failure log lines. Only the instance is fixed at construction. Everything
 * else starts null, zero, false or an empty list until set. The view sorts runs newest first by
 * the parsed Date and shows the other values as labels and text fields.
 */
package org.talend.testcontainer.core.ui.models;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.talend.testcontainer.core.testcontainer.TestInstance;

/**
 * One run of an instance, as read from its report.
 */
public class HistoryObject {

    private final TestInstance instance;

    private String date;

    private Date originalDate;

    private String version;

    private String duration;

    private int failCount;

    private int successfulCount;

    /**
     * Percent is stored as given and is never derived from the counts. The tree label shows it
     * next to successful/total, so 3 passed and 1 failed shows "3/4 passed (75%)" only if 75 was
     * set here.
     */
    private int percent;

    private List<String> failLogs = new ArrayList<String>();

    private boolean loaded;

    public HistoryObject(TestInstance instance) {
        this.instance = instance;
    }

    public TestInstance getInstance() {
        return instance;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Date getOriginalDate() {
        return originalDate;
    }

    public void setOriginalDate(Date originalDate) {
        this.originalDate = originalDate;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public int getFailCount() {
        return failCount;
    }

    public void setFailCount(int failCount) {
        this.failCount = failCount;
    }

    public int getSuccessfulCount() {
        return successfulCount;
    }

    public void setSuccessfulCount(int successfulCount) {
        this.successfulCount = successfulCount;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public List<String> getFailLogs() {
        return failLogs;
    }

    public void setFailLogs(List<String> failLogs) {
        this.failLogs = failLogs;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }
}
