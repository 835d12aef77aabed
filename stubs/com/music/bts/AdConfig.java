/*
 * Supplies the one placement value that AdLoader accepts.
 */
package com.music.bts;

/**
 * Stand-in for the ad network's placement settings: names the one placement the screens ask for.
 */
public class AdConfig {

    public enum AdPlacement { CONTENT }
}
