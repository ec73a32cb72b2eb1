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
    String id,title,description,date,status,type,url,note,subject,category,author,code,level,remark;

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getLevel() {
        return level;
    }

    public String getDescription() {
        return description;
    }

    public String getCategory() {
        return category;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getRemark() {
        return remark;
    }

    public String getSubject() {
        return subject;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }
}
