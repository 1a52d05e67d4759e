/*
 * Plain data holder summarising one night of snoring for a single day: sleep minutes, snore count,
 * average and peak decibels, minutes at each intensity, and the longest stretch with its time
 * point. Every field is public with no checks. The numbers stay at zero and the strings stay null
 * until a caller fills them. Nothing here ties the three intensity durations to the total
 * duration.
 */
package com.branoro.healthscale.library.midea.mwellness.snore.bean;

public class DailySnore {

                        /**
                         * The day this summary belongs to. Nothing here parses it, so its text
                         * format is whatever the code filling this object writes.
                         */
                        public String day;

                        /**
                         * 当日睡眠时间（单位：分钟）
                         */
                        public int duration;

                        /**
                         * 当日鼾声次数
                         */
                        public int count;

                        /**
                         * 当日平均分贝值
                         */
                        public int average;

                        /**
                         * 当日最大分贝值
                         */
                        public int max;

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

                        /**
                         * 最长持续睡眠时间（单位：分钟）
                         */
                        public int longestDuration;

                        /**
                         * 最长持续睡眠对应时间点
                         */
                        public String longestTime;

                    }
