/*
 * Mutable holder for one scale reading of eight values: weight, water, basal metabolism, bone,
 * muscle, fat ratio, BMI and a steady flag. Each value has a getter and setter that read or write
 * the public field directly.
 */
package com.branoro.healthscale.bluetooth.bean;

public class ScaleInfoV1 {

    public float weight;               //体重
    public float waterRatio;           //水分
    /**
     * Basal metabolism is an int while the body ratios are floats, so callers must convert any
     * fractional value before setting it.
     */
    public int metabolicRatio;         //基础代谢
    public float skeletonRatio;        //骨骼
    public float muscleRatio;          //肌肉
    public float fatRatio;             //脂肪率
    public float bmi;                  //BMI
    /**
     * The flag is an int, not a boolean; nothing in this class defines which values mean stable.
     */
    public int steady;                 //是否稳定

    /**
     * Accessors do no checks or conversion; because the fields are public, direct field access
     * gives the same result.
     */
    public float getBmi() {
        return bmi;
    }

    public float getFatRatio() {
        return fatRatio;
    }

    public int getMetabolicRatio() {
        return metabolicRatio;
    }

    public float getMuscleRatio() {
        return muscleRatio;
    }

    public float getSkeletonRatio() {
        return skeletonRatio;
    }

    public int getSteady() {
        return steady;
    }

    public float getWaterRatio() {
        return waterRatio;
    }

    public float getWeight() {
        return weight;
    }

    public void setBmi(float bmi) {
        this.bmi = bmi;
    }

    public void setFatRatio(float fatRatio) {
        this.fatRatio = fatRatio;
    }

    public void setMetabolicRatio(int metabolicRatio) {
        this.metabolicRatio = metabolicRatio;
    }

    public void setMuscleRatio(float muscleRatio) {
        this.muscleRatio = muscleRatio;
    }

    public void setSkeletonRatio(float skeletonRatio) {
        this.skeletonRatio = skeletonRatio;
    }

    public void setSteady(int steady) {
        this.steady = steady;
    }

    public void setWaterRatio(float waterRatio) {
        this.waterRatio = waterRatio;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }
}
