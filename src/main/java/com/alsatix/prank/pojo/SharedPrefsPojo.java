/*
 * Holds five boolean settings that Gson turns to and from JSON, each field mapped to a key of the
 * same name. A key missing from the stored JSON leaves its field at the Java default of false.
 */
package com.alsatix.prank.pojo;

/**
 * Every setting of the app. Gson stores it as one JSON string through Utils.
 */
public class SharedPrefsPojo {
    /**
     * Renaming a field changes its JSON key, so values saved under the old name would read back as
     * false.
     */
    private boolean isFirstTime;
    private boolean isSound;
    private boolean isScanSound;
    private boolean isVibrate;
    private boolean isFlash;

    public boolean isFirstTime() {
        return isFirstTime;
    }

    public void setIsFirstTime(boolean isFirstTime) {
        this.isFirstTime = isFirstTime;
    }

    public void setIsSound(boolean isSound) {
        this.isSound = isSound;
    }

    public boolean isScanSound() {
        return isScanSound;
    }

    public void setIsScanSound(boolean isScanSound) {
        this.isScanSound = isScanSound;
    }

    public boolean isVibrate() {
        return isVibrate;
    }

    public void setIsVibrate(boolean isVibrate) {
        this.isVibrate = isVibrate;
    }

    public boolean isFlash() {
        return isFlash;
    }

    public void setIsFlash(boolean isFlash) {
        this.isFlash = isFlash;
    }
}
