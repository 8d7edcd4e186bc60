package com.google.android.gms.cast;

/**
 * Stand-in for the media sent to a Cast device, built by MediaInfo.Builder; no
 * device is ever found, so nothing reads what it is given.
 */
public class MediaInfo {

    public static class Builder {
        public Builder(String contentId) {
        }

        public Builder setStreamType(int streamType) {
            return this;
        }

        public Builder setContentType(String contentType) {
            return this;
        }

        public Builder setMetadata(MediaMetadata metadata) {
            return this;
        }

        public Builder setStreamDuration(long duration) {
            return this;
        }

        public MediaInfo build() {
            return new MediaInfo();
        }
    }
}
