/*
 * Declares JNI entry points into the native countjni library, which is loaded once when the class
 * is first initialized. Every method is static and returns a float computed natively from weight,
 * height, impedance, age and sex. The two AMR methods add an activity level, and two ForMS1
 * methods add a bodyFat value. No Java-side checks or conversions exist, so inputs reach the
 * library unchanged.
 */
package com.branoro.mwellness.bluetoothcommunicationsdk.weight;

import com.branoro.msmartsdk.common.utils.LogUtils;

public class CouStru {
    static {
        // If the library cannot be found, this throws UnsatisfiedLinkError during class
        // initialization, and every later use of CouStru fails with NoClassDefFoundError.
        System.loadLibrary("countjni");
        LogUtils.d("loaded lib");

    }

    /**
     * Unless the library registers its methods itself, each native is found by a JNI name built
     * from the package, class and method name, so renaming any of them breaks the link at call
     * time.
     */
    public static native float CountGetAMR(float weight, float height, float impedance, int age, int sex, int activityLevel);

    public static native float CountGetBMR(float weight, float height, float impedance, int age, int sex);

    public static native float CountGetBodyType(float weight, float height, float impedance, int age, int sex);

    public static native float CountGetFat(float weight, float height, float impedance, int age, int sex);

    public static native float CountGetMuscle(float weight, float height, float impedance, int age, int sex);

    public static native float CountGetMuscleMass(float weight, float height, float impedance, int age, int sex);

    public static native float CountGetBodyScore(float weight, float height, float impedance, int age, int sex);

    public static native float CountGetBoneMass(float weight, float height, float impedance, int age, int sex);

    public static native float CountGetBodyAge(float weight, float height, float impedance, int age, int sex);

    public static native float CountGetSkeletalMuscle(float weight, float height, float impedance, int age, int sex);

    public static native float CountGetSubFat(float weight, float height, float impedance, int age, int sex);

    public static native float CountGetVisceralFat(float weight, float height, float impedance, int age, int sex);

    public static native float CountGetMoisture(float weight, float height, float impedance, int age, int sex);

    public static native float CountGetProtein(float weight, float height, float impedance, int age, int sex);

    public static native float CountGetBodyScoreForMS1(float weight, float height, float impedance, int age, int sex);

    public static native float CountGetBodyAgeForMS1(float weight, float height, float impedance, int age, int sex);

    public static native float CountGetSkeletalMuscleForMS1(float weight, float height, float impedance, int age, int sex);

    public static native float CountGetSubFatForMS1(float weight, float height, float impedance, int age, int sex);

    public static native float CountGetVisceralFatForMS1(float weight, float height, float impedance, int age, int sex);

    public static native float CountGetAMRForMS1(float weight, float height, float impedance, int age, int sex, int activityLevel);

    /**
     * bodyFat sits between impedance and age. Because an int widens to float, passing age in the
     * bodyFat slot still compiles, so the argument order must be checked by hand.
     */
    public static native float CountGetProteinForMS1(float weight, float height, float impedance, float bodyFat, int age, int sex);

    public static native float CountGetBodyTypeForMS1(float weight, float height, float impedance, float bodyFat, int age, int sex);
}
