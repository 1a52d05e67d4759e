/*
 * Groups one day's individual Snore readings, each a time and a decibel value, under a day string.
 */
package com.branoro.healthscale.library.midea.mwellness.snore.bean;

import java.util.List;

public class DailySnoreRecord {

                        public String day;

                        public List<Snore> recordList;

                    }
