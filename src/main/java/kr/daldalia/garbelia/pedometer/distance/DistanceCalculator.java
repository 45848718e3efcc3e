package kr.daldalia.garbelia.pedometer.distance;

/**
 * Walked distance from a step count.
 */
public class DistanceCalculator {

    /**
     * Metres walked: steps times the stride length in metres (0.659 for men, 0.606 for women).
     */
    public static float getDistance(long steps, float stride) {
        return steps * stride;
    }
}
