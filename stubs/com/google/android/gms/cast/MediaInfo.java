package com.google.android.gms.cast;

/** Stand-in for the media sent to a Cast device, built by its shrunk builder MediaInfo.a_2. */
public class MediaInfo {
    private final String contentId;
    private int streamType;
    private String contentType;
    private h metadata;
    private long duration;

    MediaInfo(String contentId) {
        this.contentId = contentId;
    }

    public static class a_2 {
        private final MediaInfo info;

        public a_2(String contentId) {
            info = new MediaInfo(contentId);
        }

        public a_2 a(int streamType) {
            info.streamType = streamType;
            return this;
        }

        public a_2 a(String contentType) {
            info.contentType = contentType;
            return this;
        }

        public a_2 a(h metadata) {
            info.metadata = metadata;
            return this;
        }

        public a_2 a(long duration) {
            info.duration = duration;
            return this;
        }

        public MediaInfo a() {
            return info;
        }
    }
}
