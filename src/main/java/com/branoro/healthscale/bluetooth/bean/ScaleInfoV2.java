/*
 * Mutable holder for one detailed scale reading of fourteen values, covering weight, BMI, body
 * composition ratios, visceral fat, body age, basal metabolism, protein, health score and a steady
 * flag. Each value has a getter and setter that read or write the public field directly. Several
 * field names differ from ScaleInfoV1, for example bodyFat for fatRatio and bodyBMR for
 * metabolicRatio, so code copying between the two must map each name by hand.
 */
package com.branoro.healthscale.bluetooth.bean;

public class ScaleInfoV2{
    public float weight;               //体重
    public float bmi;                  //BMI
    public float bodyFat;              //脂肪率
    public float bodyHydro;            //水分率
    public float bodyMuscle;           //肌肉率
    public float bodyBone;             //骨骼率
    /**
     * Visceral fat, body age, basal metabolism, health score and the steady flag are ints, while
     * the other measures are floats.
     */
    public int bodyVisceralFat;        //内脏脂肪率
    public int bodyAge;                //身体年龄
    public int bodyBMR;                //基础代谢
    public float bodyProtein;          //蛋白质
    public float bodyBcutaneousFat;    //皮下脂肪率
    public float bodyBoneMuscle;       //去骨骼肌
    public int bodyHealth;             //健康值
    /**
     * An int flag; this class gives no meaning to its values.
     */
    public int steady;                 //是否稳定

    /**
     * Getters return the stored fields unchanged, with no unit conversion or rounding.
     */
    public float getBmi() {
        return bmi;
    }

    public int getBodyAge() {
        return bodyAge;
    }

    public int getBodyBMR() {
        return bodyBMR;
    }

    public float getBodyBcutaneousFat() {
        return bodyBcutaneousFat;
    }

    public float getBodyBone() {
        return bodyBone;
    }

    public float getBodyBoneMuscle() {
        return bodyBoneMuscle;
    }

    public float getBodyFat() {
        return bodyFat;
    }

    public int getBodyHealth() {
        return bodyHealth;
    }

    public float getBodyHydro() {
        return bodyHydro;
    }

    public float getBodyMuscle() {
        return bodyMuscle;
    }

    public float getBodyProtein() {
        return bodyProtein;
    }

    public int getBodyVisceralFat() {
        return bodyVisceralFat;
    }

    public int getSteady() {
        return steady;
    }

    public float getWeight() {
        return weight;
    }

    /**
     * Setters accept any value, including negatives or NaN, without validation; the public fields
     * can also be written directly.
     */
    public void setBmi(float bmi) {
        this.bmi = bmi;
    }

    public void setBodyAge(int bodyAge) {
        this.bodyAge = bodyAge;
    }

    public void setBodyBMR(int bodyBMR) {
        this.bodyBMR = bodyBMR;
    }

    public void setBodyBcutaneousFat(float bodyBcutaneousFat) {
        this.bodyBcutaneousFat = bodyBcutaneousFat;
    }

    public void setBodyBone(float bodyBone) {
        this.bodyBone = bodyBone;
    }

    public void setBodyBoneMuscle(float bodyBoneMuscle) {
        this.bodyBoneMuscle = bodyBoneMuscle;
    }

    public void setBodyFat(float bodyFat) {
        this.bodyFat = bodyFat;
    }

    public void setBodyHealth(int bodyHealth) {
        this.bodyHealth = bodyHealth;
    }

    public void setBodyHydro(float bodyHydro) {
        this.bodyHydro = bodyHydro;
    }

    public void setBodyMuscle(float bodyMuscle) {
        this.bodyMuscle = bodyMuscle;
    }

    public void setBodyProtein(float bodyProtein) {
        this.bodyProtein = bodyProtein;
    }

    public void setBodyVisceralFat(int bodyVisceralFat) {
        this.bodyVisceralFat = bodyVisceralFat;
    }

    public void setSteady(int steady) {
        this.steady = steady;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }
}
