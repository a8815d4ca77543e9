package jp.co.telvezo.orsdp1.host;

/**
 * 機器種別定数
 */
public class Orsdp1DeviceType {

    /**
     * 機器種別: Windows
     */
    static public final int WINDOWS = 0;

    /**
     * 機器種別: macOS
     */
    static public final int MAC = 1;

    /**
     * 機器種別: Android
     */
    static public final int ANDROID = 2;

    /**
     * 機器種別: iOS
     */
    static public final int IOS = 3;

    /**
     * 機器種別: リモートカメラ Android
     */
    static public final int REMOTE_CAMERA_ANDROID = 4;

    /**
     * 機器種別: リモートカメラ iOS
     */
    static public final int REMOTE_CAMERA_IOS = 5;

    /**
     * 機器種別: インアプリ Android
     */
    static public final int IN_APP_ANDROID = 6;

    /**
     * 機器種別: インアプリ iOS
     */
    static public final int IN_APP_IOS = 7;

}
