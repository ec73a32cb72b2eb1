/*
 * Plain mutable holder of string values for one support record, filled through setters, read
 * through getters and writable with Java serialization.
 */
package com.pridevio.velocity.SupportModule;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the default one is computed from the class shape. Adding,
 * removing or retyping members makes previously serialized instances fail to deserialize.
 */
public class SupportRecord implements Serializable {

    /**
     * All fields are package-private and start as null, so each getter returns null until its
     * setter has run.
     */
    String id,ticketId,description,referenceId,status,studentId,supportCategoryId,feedback,uploadFile,firstName,imageUrl,className,customDate,imagesPath;

    public String getId() {
        return id;
    }

    public String getClassName() {
        return className;
    }

    public String getCustomDate() {
        return customDate;
    }

    public String getDescription() {
        return description;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getTicketId() {
        return ticketId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImagesPath() {
        return imagesPath;
    }

    public String getUploadFile() {
        return uploadFile;
    }

    /**
     * Setters store whatever they receive, including null or empty strings, with no checks or
     * trimming.
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setCustomDate(String customDate) {
        this.customDate = customDate;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * feedback, status, referenceId, studentId and supportCategoryId have setters but no getter
     * here, so only code in the same package or serialization reads them back.
     */
    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setTicketId(String ticketId) {
        this.ticketId = ticketId;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setImagesPath(String imagesPath) {
        this.imagesPath = imagesPath;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public void setSupportCategoryId(String supportCategoryId) {
        this.supportCategoryId = supportCategoryId;
    }

    public void setUploadFile(String uploadFile) {
        this.uploadFile = uploadFile;
    }
}
