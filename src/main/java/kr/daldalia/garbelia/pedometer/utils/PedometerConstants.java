package kr.daldalia.garbelia.pedometer.utils;

/**
 * <p><b>Pedometer</b> data stores in Shared Preference<br/>
 * Default value of in App Background Service</p>
 */
public class PedometerConstants {
    /**
     * Service state Preference<br/>
     * Saved Preference Name for Preference Manager<br/>
     */
    public static final String PREFERENCE_NAME = "Pedometer_Pref";
    /**
     * Saved Preference Key for Preference Manager
     */
    public static final String PREFERENCE_KEY_BG_SERVICE = "BackgroundService";
}
