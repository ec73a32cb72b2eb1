// Stand-in for com.fxn.pix.Options of the Pix image picker (the library is not served by the registry).
package com.fxn.pix;

import java.io.Serializable;

/**
 * What the caller asks of the picker. Kept as fields and handed to Pix in its intent.
 */
public class Options implements Serializable {

    int requestCode;
    int count = 1;
    boolean frontfacing;
    boolean excludeVideos;
    int videoDurationLimitinSeconds;
    int screenOrientation;
    String path;

    private Options() {
    }

    public static Options init() {
        return new Options();
    }

    public Options setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public Options setCount(int count) {
        this.count = count;
        return this;
    }

    public Options setFrontfacing(boolean frontfacing) {
        this.frontfacing = frontfacing;
        return this;
    }

    public Options setExcludeVideos(boolean excludeVideos) {
        this.excludeVideos = excludeVideos;
        return this;
    }

    public Options setVideoDurationLimitinSeconds(int videoDurationLimitinSeconds) {
        this.videoDurationLimitinSeconds = videoDurationLimitinSeconds;
        return this;
    }

    public Options setScreenOrientation(int screenOrientation) {
        this.screenOrientation = screenOrientation;
        return this;
    }

    public Options setPath(String path) {
        this.path = path;
        return this;
    }
}
