package com.google.android.gms.cast.framework;

/** Stand-in for the Cast options (casting is to a device, which is not rebuilt). */
public class CastOptions {

    public static class Builder {
        public Builder setReceiverApplicationId(String receiverApplicationId) {
            return this;
        }

        public CastOptions build() {
            return new CastOptions();
        }
    }
}
