/*
 * Holds the user profile sent to a Bluetooth body scale and the body composition values read back.
 * Profile fields are set through the constructor or setUserDatas. The measurement setters take raw
 * integers: fat, water, bone and BMI are divided by 10 to keep one decimal, while muscle,
 * visceraFat and calorie are stored as given. Every measurement stays 0 until its setter runs.
 */
package com.welbevo.smart.bean.common;

/**
 * 蓝牙连接后返回的实体
 * <p>
 * Description
 * </p>
 */
public class BlueItem {

    /**
     * Weight is kept as text, separate from the integer userWeight, and is left out of toString.
     */
    private String weight;

    /**
     * 用户ID
     **/
    private int userId = 0;

    /**
     * 用户性别
     **/
    private int userSex;

    /**
     * 用户年龄
     **/
    private int userAge;

    /**
     * 用户身高
     **/
    private int userHeight;

    /**
     * 用户体重
     **/
    private int userWeight;

    /**
     * 脂肪率-除以10保留一位小数
     **/
    private float fat = 0;

    /**
     * 水分率-除以10保留一位小数
     **/
    private float water = 0;

    /**
     * 骨量-除以10保留一位小数
     **/
    private float bone = 0;

    /**
     * 肌肉率
     **/
    private float muscle = 0;

    /**
     * 内脏脂肪
     **/
    private float visceraFat = 0;

    /**
     * 基础代谢
     **/
    private float calorie = 0;

    /**
     * BMI
     **/
    private float BMI = 0;


    /**
     * Only the profile fields are set here; the measurements keep their 0 defaults.
     */
    public BlueItem(int userId, int userSex, int userAge, int userHeight) {
        super();
        this.userId = userId;
        this.userSex = userSex;
        this.userAge = userAge;
        this.userHeight = userHeight;
    }

    /**
     * Makes the same assignments as the constructor, so one instance can be reused for another
     * user without touching measurements already set.
     */
    public void setUserDatas(int userId, int userSex, int userAge, int userHeight) {
        this.userId = userId;
        this.userSex = userSex;
        this.userAge = userAge;
        this.userHeight = userHeight;

    }


    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getUserSex() {
        return userSex;
    }

    public void setUserSex(int userSex) {
        this.userSex = userSex;
    }

    public int getUserAge() {
        return userAge;
    }

    public void setUserAge(int userAge) {
        this.userAge = userAge;
    }

    public int getUserHeight() {
        return userHeight;
    }

    public void setUserHeight(int userHeight) {
        this.userHeight = userHeight;
    }

    public int getUserWeight() {
        return userWeight;
    }

    public void setUserWeight(int userWeight) {
        this.userWeight = userWeight;
    }

    public float getFat() {
        return fat;
    }

    /**
     * Math.round on an int widens it to float and gives back the same int, so the result is fat /
     * 10f; raw 235 becomes 23.5.
     */
    public void setFat(int fat) {
        this.fat = Math.round(fat) / 10f;
    }

    public float getWater() {
        return water;
    }

    public void setWater(int water) {
        this.water = Math.round(water) / 10f;
    }

    public float getBone() {
        return bone;
    }

    public void setBone(int bone) {
        this.bone = Math.round(bone) / 10f;
    }

    public float getMuscle() {
        return muscle;
    }

    /**
     * Stored unscaled, so raw 42 becomes 42.0.
     */
    public void setMuscle(int muscle) {
        this.muscle = muscle;
    }

    public float getVisceraFat() {
        return visceraFat;
    }

    public void setVisceraFat(int visceraFat) {
        this.visceraFat = visceraFat;
    }

    public float getCalorie() {
        return calorie;
    }

    public void setCalorie(int calorie) {
        this.calorie = calorie;
    }

    public float getBMI() {
        return BMI;
    }

    /**
     * Scaled like fat: raw 215 gives a BMI of 21.5.
     */
    public void setBMI(int BMI) {
        this.BMI = Math.round(BMI) / 10f;
    }


    @Override
    public String toString() {
        // Labelled UserInfo; it prints the profile and measurements but not the weight string.
        return "UserInfo [userId=" + userId + ", userSex=" + userSex + ", userAge=" + userAge + ", userHeight=" + userHeight + ", userWeight=" + userWeight + ", fat=" + fat + ", water=" + water + ", bone=" + bone + ", muscle=" + muscle
                + ", visceraFat=" + visceraFat + ", calorie=" + calorie + ", BMI=" + BMI + "]";
    }

}
