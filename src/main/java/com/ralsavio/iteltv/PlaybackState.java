/*
 * Names two playback states, PLAYING and PAUSED, as enum constants.
 */
package com.ralsavio.iteltv;

public enum PlaybackState {PLAYING, PAUSED, };
