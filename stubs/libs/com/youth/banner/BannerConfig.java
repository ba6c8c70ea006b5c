// Stand-in for com.youth.banner.BannerConfig (banner library 1.4.x): indicator positions.
package com.youth.banner;

public class BannerConfig {
    public static final int LEFT = 5;
    public static final int CENTER = 6;
    public static final int RIGHT = 7;
}
