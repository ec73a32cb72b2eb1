package com.pridevio.velocity.model;

/**
 * A progress report entry: the exam type, the report link and the file name it is saved under.
 */
public class ExamReport {

    private String examType;
    private String reportUrl;
    private String fileName;

    public String getExamType() {
        return examType;
    }

    public void setExamType(String examType) {
        this.examType = examType;
    }

    public String getReportUrl() {
        return reportUrl;
    }

    public void setReportUrl(String reportUrl) {
        this.reportUrl = reportUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
