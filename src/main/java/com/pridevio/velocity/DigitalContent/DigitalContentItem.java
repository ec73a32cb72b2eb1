/*
 * Holds one digital content entry as strings filled through setters and read by
 * DigitalContentAdapter for display, filtering and choosing a viewer. Because it implements
 * Serializable, an item can be put into an Intent extra or a Bundle, since every field is a String
 * or an int.
 */
package com.pridevio.velocity.DigitalContent;

import java.io.Serializable;

/**
 * One digital content entry. Category "1" is images, "2" a PDF (its link kept as the full path,
 * its thumbnail a drawable id written as a string), "3" a video whose files value is the video id,
 * "4" anything else.
 */
public class DigitalContentItem implements Serializable {
    /**
     * The adapter's filter compares subjectId and chapterId with equals, so they must match the
     * filter ids exactly. files goes to the gallery as the images extra for category "1" and is
     * appended to a video prefix for category "3". filePath is opened only for category "2".
     */
    private String thumbnail, title, category, description, vimeoUrl, updatedBy, chapterId, subjectId, files, filePath, videoType;
    private int id;

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getVimeoUrl() {
        return vimeoUrl;
    }

    public void setVimeoUrl(String vimeoUrl) {
        this.vimeoUrl = vimeoUrl;
    }

    public String getUpdatedBy() {
        return updatedBy;
    }

    public void setUpdatedBy(String updatedBy) {
        this.updatedBy = updatedBy;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public String getFiles() {
        return files;
    }

    public void setFiles(String files) {
        this.files = files;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getVideoType() {
        return videoType;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }
}
