package app.image;

public class TimeUtils {

    /**
     * A targetTime in the future gives a negative difference and returns false.
     */
    public static boolean isDaysElapsed(long targetTime, int minimumDays) {
        // Get the current time
        long curTime = System.currentTimeMillis();

        // Check if days elapsed is more than minimum days
        long diffTime = curTime - targetTime;

        // With minimumDays 3, true needs more than 48 hours. With 1 or less, true needs at least
        // 24 hours.
        if (minimumDays > 1) {
            long settingTime = (minimumDays - 1) * (24 * 60 * 60 * 1000L);
            if (diffTime > settingTime) {
                return true;
            }
        } else {
            long settingTime = 24 * 60 * 60 * 1000;
            if (diffTime >= settingTime) {
                return true;
            }
        }
        return false;
    }
}
