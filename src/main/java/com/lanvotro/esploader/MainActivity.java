package com.lanvotro.esploader;

/**
 * The app's main screen is not part of this source: only the purchase flags that the settings
 * screen reads and sets are here.
 */
public class MainActivity {
    /** True once the Pro version is bought; unpaid until then. */
    public static boolean READY_TO_PURCHASE = false;
    /** Set when Buy is pressed in the settings screen's upgrade dialog. */
    public static boolean buyPressed = false;
}
