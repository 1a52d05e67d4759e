/*
 * Holds one day's snore data as a list of hourly HourSnore entries, keyed by a day string.
 */
package com.branoro.healthscale.library.midea.mwellness.snore.bean;

import java.util.List;

public class DailyHourSnore {

                        public String day;

                        public List<HourSnore> list;

                    }
