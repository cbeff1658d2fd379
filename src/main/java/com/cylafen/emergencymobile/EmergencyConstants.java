/*
 * Holds build-wide settings as static fields: the native library name, which asset delivery,
 * licensing and billing method the app uses, and the expected expansion file sizes and version
 * code. The method selections are final, so changing one means editing these lines. Only
 * unlockAllLevel can change at runtime.
 */
package com.cylafen.emergencymobile;

public class EmergencyConstants {

    public enum AssetDeliveryMethod {
        GOOGLEDOWNLOADER,
        FULLASSETSINAPK,
        ADCDOWNLOADER
    }

    public enum LicensingService {
        GOOGLELICENSING,
        AMAZONLICENSING,
        SKIPLICENSING,
    }

    public enum InAppBillingMethod {
        GOOGLEPLAYBILLING,
        AMAZONBILLING
    }

    public static final String nativeLibraryName = "emipad";
    public static final AssetDeliveryMethod assetDeliveryMethod = AssetDeliveryMethod.GOOGLEDOWNLOADER;
    public static final LicensingService licensingService = LicensingService.GOOGLELICENSING;
    public static final InAppBillingMethod inAppBillingMethod = InAppBillingMethod.GOOGLEPLAYBILLING;

    // Unlock all levels by default
    public static boolean unlockAllLevel = false;

    // Expected expansion file sizes
    static final long mainExpFileSizeUnified = 454509950;

    /**
     * The three patch sizes are all zero, unlike the main file size above.
     */
    static final long patchExpFileSizeRed = 0;
    static final long patchExpFileSizeGreen = 0;
    static final long patchExpFileSizeBlue = 0;

    // Version code of the last expansion file update
    static final int lastExpansionFileUpdateOnVersionUnified = 4058;

}
