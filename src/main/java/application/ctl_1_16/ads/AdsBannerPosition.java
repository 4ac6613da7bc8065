package application.ctl_1_16.ads;

/**
 * Where CAdsManager puts the banner in its container.
 */
public enum AdsBannerPosition {
    Top,
    Bottom
}
