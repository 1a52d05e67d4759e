/*
 * Static helpers for weight units and BMI. Units are coded by the int constants 0 for kilogram, 1
 * for jin and 2 for pound. convertWeightToUnit parses a text weight, applies the matching pairwise
 * factor method and returns the result as text. The factor methods are plain multiplications or
 * divisions that can also be used on their own. twoHexByteToInt joins two raw bytes into one
 * number and is used when decoding scale frames.
 */
package com.branoro.healthscale.library.midea.mwellness.weight;

public final class WeightUtils {

                        /**
                         * The display names follow the same order as UNIT_KILO, UNIT_JIN and
                         * UNIT_POUND (0, 1, 2), so a unit code can index this array.
                         */
                        public static final String[] weightUnits = {"公斤", "斤", "磅"};
                        public final static int UNIT_KILO = 0;
                        public final static int UNIT_JIN = 1;
                        public final static int UNIT_POUND = 2;

                        public static String convertWeightToUnit(String weightKilograms, int srcWeightUnit, int destWeightUnit) {
                            // Equal units return the input string unchanged and without parsing,
                            // so "72.50" stays "72.50". Otherwise the result comes from
                            // String.valueOf(double); for example, kilogram to jin turns "72.5"
                            // into "145.0".
                            if (srcWeightUnit == destWeightUnit) {
                                return weightKilograms;
                            }
                            // A unit code outside 0 to 2 matches no branch and returns the input
                            // unchanged. A non-numeric string with two different valid units makes
                            // Double.parseDouble throw NumberFormatException.
                            String destWeight = weightKilograms;
                            if (srcWeightUnit == UNIT_KILO && destWeightUnit == UNIT_JIN) {
                                // Despite its name, weightKilograms is read in the source unit,
                                // here and in every branch below.
                                destWeight = String.valueOf(kilo2jin(Double.parseDouble(weightKilograms)));
                            } else if (srcWeightUnit == UNIT_KILO && destWeightUnit == UNIT_POUND) {
                                destWeight = String.valueOf(kilo2pound(Double.parseDouble(weightKilograms)));
                            } else if (srcWeightUnit == UNIT_JIN && destWeightUnit == UNIT_KILO) {
                                destWeight = String.valueOf(jin2kilo(Double.parseDouble(weightKilograms)));
                            } else if (srcWeightUnit == UNIT_JIN && destWeightUnit == UNIT_POUND) {
                                destWeight = String.valueOf(jin2pound(Double.parseDouble(weightKilograms)));
                            } else if (srcWeightUnit == UNIT_POUND && destWeightUnit == UNIT_KILO) {
                                destWeight = String.valueOf(pound2kilo(Double.parseDouble(weightKilograms)));
                            } else if (srcWeightUnit == UNIT_POUND && destWeightUnit == UNIT_JIN) {
                                destWeight = String.valueOf(pound2jin(Double.parseDouble(weightKilograms)));
                            }
                            return destWeight;
                        }

                        /** 公斤转换为克 */
                        public static double kilo2gram(double kilogram) {
                            return kilogram * 1000;
                        }

                        /** 公斤转换为斤 */
                        public static double kilo2jin(double kilo) {
                            // A jin is taken as exactly half a kilogram, so 60 kg gives 120 jin.
                            return kilo * 2;
                        }

                        /** 公斤转换为磅 */
                        public static double kilo2pound(double kilo) {
                            // Example: 80 kg × 2.205 = 176.4 lb.
                            return kilo * 2.205;
                        }

                        /** 克转换为公斤 */
                        public static double gram2kilo(double gram) {
                            return gram * 0.001;
                        }

                        /** 斤转换为公斤 */
                        public static double jin2kilo(double jin) {
                            return jin / 2;
                        }

                        /** 斤转换为磅 */
                        public static double jin2pound(double jin) {
                            return jin * 1.1023;
                        }

                        /** 磅转换为斤 */
                        public static double pound2jin(double pound) {
                            // The factors are rounded, so a round trip is not exact: 100 jin gives
                            // 110.23 lb, and 110.23 × 0.9072 ≈ 100.0007 jin.
                            return pound * 0.9072;
                        }

                        /** 磅转换为公斤 */
                        public static double pound2kilo(double pound) {
                            // Example of drift: 10 kg → 22.05 lb by kilo2pound → 22.05 × 0.4536 =
                            // 10.00188 kg.
                            return pound * 0.4536;
                        }

                        public static double calculateBmi(double weightKilo, double heightCm) {
                            // Height is in centimetres and converted to metres before squaring. A
                            // height of exactly 0 returns 0 instead of dividing by zero. Example:
                            // 70 kg at 175 cm gives 70 / 1.75² ≈ 22.86.
                            if (heightCm != 0) {
                                return weightKilo / Math.pow(heightCm / 100, 2);
                            } else {
                                return 0.00;
                            }
                        }

                        /**
                         * Joins two bytes big-endian into an unsigned 16-bit value. The 0xff masks
                         * stop sign extension, so (0x01, (byte) 0xF4) gives 500 and (-1, -1) gives
                         * 65535. The result is never negative.
                         */
                        @Deprecated
                        public static int twoHexByteToInt(byte highByte, byte lowByte) {
                            int b = 0;
                            b |= (highByte & 0xff);
                            b = (b << 8);
                            b |= (lowByte & 0xff);
                            return b;
                        }

                    }
