package com.google.android.gms.cast;

/**
 * Stand-in for the media sent to a Cast device, built by its shrunk builder MediaInfo.a_2; no
 * device is ever found, so nothing reads what it is given.
 */
public class MediaInfo {

    public static class a_2 {
        public a_2(String contentId) {
        }

        public a_2 a(int streamType) {
            return this;
        }

        public a_2 a(String contentType) {
            return this;
        }

        public a_2 a(h metadata) {
            return this;
        }

        public a_2 a(long duration) {
            return this;
        }

        public MediaInfo a() {
            return new MediaInfo();
        }
    }
}
