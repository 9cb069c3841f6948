/*
 * Stand-in for the media chooser library's MediaChooser, which no package registry serves. It
 * only keeps the settings that the app sets before it starts BucketHomeFragmentActivity.
 */
package com.learnncode.mediachooser;

public class MediaChooser {

    public static int videoSizeLimitInMb = 20;
    public static int selectionLimit = 1;
    public static boolean videosOnly = false;
    public static boolean showCameraVideo = true;
    public static int selectedMediaCount = 0;

    public static void setVideoSize(int megabytes) {
        videoSizeLimitInMb = megabytes;
    }

    public static void setSelectionLimit(int limit) {
        selectionLimit = limit;
    }

    public static void showOnlyVideoTab() {
        videosOnly = true;
    }

    public static void showOnlyImageTab() {
        videosOnly = false;
    }

    public static void showCameraVideoView(boolean show) {
        showCameraVideo = show;
    }

    public static void setSelectedMediaCount(int count) {
        selectedMediaCount = count;
    }

}
