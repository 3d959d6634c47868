/*
 * Application subclass with two static hooks whose bodies are empty, so calling either returns at
 * once and changes nothing.
 */
package zennonex.vehicle.billion.car.bike.vehiclephotoframe.util;

import android.app.Application;

/**
 * The app's Application. onPhotoAdded() (after a cropped photo is added) and onImageSaved() (after a save) are where an
 * interstitial ad would show; ads are not part of this build, so both are stand-ins that do nothing.
 */
public class MyApplication extends Application {

    public static void onPhotoAdded() {
    }

    public static void onImageSaved() {
    }
}
