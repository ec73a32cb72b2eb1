package com.pridevio.velocity.model;

/**
 * A file entry: name, uri and size. GridActivity also uses it as a menu tile holder (size the icon
 * resource id, fileName the title, uri the colour string).
 */
public class Attachment {

    private String fileName;
    private String uri;
    private Integer size;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public Integer getSize() {
        return size;
    }

    public void setSize(Integer size) {
        this.size = size;
    }
}
