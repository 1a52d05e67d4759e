/*
 * Plain data holder for one hour of snoring: a snore count, effective sleep minutes, and how those
 * minutes split into high, middle and low intensity. DailyHourSnore collects these per day. All
 * fields are public ints with no validation, so they read zero until set.
 */
package com.branoro.healthscale.library.midea.mwellness.snore.bean;

public class HourSnore {

                        /**
                         * 当日鼾声次数
                         */
                        public int count;

                        /**
                         * 有效睡眠时间（单位：分钟）
                         */
                        public int duration;

                        /**
                         * 高强度睡眠时间（单位：分钟）
                         */
                        public int highDuration;

                        /**
                         * 中强度睡眠时间（单位：分钟）
                         */
                        public int middleDuration;

                        /**
                         * 低强度睡眠时间（单位：分钟）
                         */
                        public int lowDuration;

                    }
