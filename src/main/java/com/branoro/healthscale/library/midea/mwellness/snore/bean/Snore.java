/*
 * One snore reading: a time string paired with a decibel value. DailySnoreRecord collects these
 * per day.
 */
package com.branoro.healthscale.library.midea.mwellness.snore.bean;

public class Snore {

                        public String time;

                        /**
                         * 鼾声宏评分分贝值
                         */
                        public int decibel;

                    }
