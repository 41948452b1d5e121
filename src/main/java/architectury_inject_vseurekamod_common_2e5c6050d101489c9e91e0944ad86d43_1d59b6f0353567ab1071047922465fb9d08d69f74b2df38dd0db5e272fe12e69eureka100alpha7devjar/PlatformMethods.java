/*
 * Reports the loader this build targets; getCurrentTarget always returns the fixed string "forge".
 */
package architectury_inject_vseurekamod_common_2e5c6050d101489c9e91e0944ad86d43_1d59b6f0353567ab1071047922465fb9d08d69f74b2df38dd0db5e272fe12e69eureka100alpha7devjar;

public final class PlatformMethods {

    public static String getCurrentTarget() {
        return "forge";
    }
}
