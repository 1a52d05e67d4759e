/*
 * Stores, for one day, a count and a list of time strings. Nothing here keeps the count equal to
 * the list's size.
 */
package com.branoro.healthscale.library.midea.mwellness.snore.bean;

import java.util.List;

public class InterposeSnoreRecord {

                        public String day;

                        public int count;

                        public List<String> timeList;

                    }
