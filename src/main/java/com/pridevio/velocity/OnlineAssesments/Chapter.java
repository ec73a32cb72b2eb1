/*
 * Holds one chapter's name, its number as text, its list of topics and whether its row is open.
 * ChapterAdapter reads the expanded flag on each bind and flips it on tap, so the open state lives
 * in this model and not in the recycled view.
 */
package com.pridevio.velocity.OnlineAssesments;

import java.io.Serializable;
import java.util.ArrayList;

public class Chapter implements Serializable {

    String chapterName,chapterNo;
    ArrayList<Topic> topics;
    boolean expanded;

    public String getChapterName() {
        return chapterName;
    }
    public String getChapterNo() {
        return chapterNo;
    }
    public ArrayList<Topic> getTopics() {
        return topics;
    }
    public boolean isExpanded() {
        return expanded;
    }
    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }
    public void setChapterNo(String chapterNo) {
        this.chapterNo = chapterNo;
    }
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
    public void setTopics(ArrayList<Topic> topics) {
        this.topics = topics;
    }

}
