package com.branoro.healthscale.library.midea.mwellness.weight.bean;

/**
 * WeightInfo entity
 */
public class WeightInfo {

    public String pin;// Users PIN
    public String weight;// Weight
    public String bmi;// BodyMass index
    public String fat;// Fat index
    public String muscle;// Muscle percent index
    public String muscleMass;// Muscle mass index
    public String bone;// Bone percent index
    public String boneMass;// Bone mass index
    public String moisture;// Moisture index
    public String visceralFat;// Visceral Fat index
    public String protein;// Protein index
    public String metabolic;// Static metabolism index
    public String runMetabolic;// Running metabolic index
    public String bodyType;// Body type index
    public String bodyAge;// Body age index
    public String subFat;// Subcutaneous fat index
    public String bodyScore;// Body score index
    public String time;// Measurement complete time

    public String impedance;// Body impedance
    public boolean boneValid;// Is bone in the valid range
    public boolean muscleValid;// Is muscle percent in the valid range
    public boolean bmiValid;// Is bmi in the valid range
    public boolean fatValid;// Is fat in the valid range
    public boolean moistureValid;// Is moisture in the valid range
    public boolean metabolicValid;// Is metabolic in the valid range


    @Override
    public String toString() {
        return "WeightInfo{" +
                "pin='" + pin + '\'' +
                ", weight='" + weight + '\'' +
                ", bmi='" + bmi + '\'' +
                ", fat='" + fat + '\'' +
                ", muscle='" + muscle + '\'' +
                ", muscleMass='" + muscleMass + '\'' +
                ", bone='" + bone + '\'' +
                ", boneMass='" + boneMass + '\'' +
                ", moisture='" + moisture + '\'' +
                ", visceralFat='" + visceralFat + '\'' +
                ", protein='" + protein + '\'' +
                ", metabolic='" + metabolic + '\'' +
                ", runMetabolic='" + runMetabolic + '\'' +
                ", bodyType='" + bodyType + '\'' +
                ", bodyAge='" + bodyAge + '\'' +
                ", subFat='" + subFat + '\'' +
                ", bodyScore='" + bodyScore + '\'' +
                ", time='" + time + '\'' +
                ", impedance=" + impedance +
                '}';
    }

}
