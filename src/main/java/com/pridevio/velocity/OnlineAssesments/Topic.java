/*
 * Holds one topic's id, name, status and availability as strings. TopicAdapter and PreTestActivity
 * match the status exactly against "green", "red" or "yellow" to choose a look.
 */
package com.pridevio.velocity.OnlineAssesments;

import java.io.Serializable;

public class Topic implements Serializable {
    String id,name,status,available;
    public void setAvailable(String available) {
        this.available = available;
    }
    public void setId(String id) {
        this.id = id;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setStatus(String status) {
        this.status = status;
    }
    public String getId() {
        return id;
    }
    public String getName() {
        return name;
    }
    public String getStatus() {
        return status;
    }
}
