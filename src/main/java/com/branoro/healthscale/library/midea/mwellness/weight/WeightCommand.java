/*
 * Builds the byte frames sent to the scale. Every method delegates to BluetoothCommand.getCommand
 * with 2 as its first argument, then a command byte and optional parameter bytes, so framing is
 * left to that class. Paging variants share a command byte and differ only in the next byte.
 * syncData, syncDataNext and syncCurrentDataAgain send 0, 1 and 2 there. searchUserInfo and
 * searchUserInfoNext send 0 and 1. addUser, onceTest and delUser go through buildCommand, which
 * uses the message type as the command byte.
 */
package com.branoro.healthscale.library.midea.mwellness.weight;

import com.branoro.healthscale.library.inuker.utils.ByteUtils;
import com.branoro.healthscale.library.midea.mwellness.frame.bluetooth.BluetoothCommand;

import java.util.Calendar;

public class WeightCommand {

                        /**
                         * Uses message type 0. delUser uses 2 and onceTest uses 1, all through the
                         * same buildCommand path.
                         */
                        public static byte[] addUser(String userList) {
                            return buildCommand((byte) 0, userList);
                        }

                        public static byte[] onceTest() {
                            // Sends message type 1 with the fixed text "0000" as its user list.
                            // That text is converted by ByteUtils.stringToBytes exactly like a
                            // real list.
                            return buildCommand((byte) 1, "0000");
                        }

                        public static byte[] delUser(String userList) {
                            return buildCommand((byte) 2, userList);
                        }

                        public static byte[] buildCommand(byte messageType, String userList) {
                            // The user list arrives as text and becomes the payload bytes through
                            // ByteUtils.stringToBytes, so it must be in whatever format that
                            // method accepts.
                            byte[] userArray = ByteUtils.stringToBytes(userList);
                            return BluetoothCommand.getCommand((byte) 2, messageType, userArray);
                        }

                        public static byte[] syncData(byte funcCode, byte unit) {
                            // Sends funcCode and unit as given. Their allowed values are not
                            // checked here.
                            return BluetoothCommand.getCommand((byte) 2, (byte) 2,
                                    (byte) 0, funcCode, unit);
                        }

                        public static byte[] syncDataNext(byte funcCode, byte unit) {
                            return BluetoothCommand.getCommand((byte) 2, (byte) 2,
                                    (byte) 1, funcCode, unit);
                        }

                        public static byte[] syncCurrentDataAgain(byte funcCode, byte unit) {
                            return BluetoothCommand.getCommand((byte) 2, (byte) 2,
                                    (byte) 2, funcCode, unit);
                        }

                        /**
                         * userId is narrowed to one byte, so only its low 8 bits are sent; for
                         * example, 300 goes out as 44.
                         */
                        public static byte[] syncUser(int userId, byte age, byte funcCode) {
                            return BluetoothCommand.getCommand((byte) 2, (byte) 1,
                                    (byte) userId, age, funcCode);
                        }

                        public static byte[] syncTime() {
                            // Each Calendar field is cast to one byte, so the year keeps only its
                            // low 8 bits. Calendar.MONTH is zero-based (January is 0) and
                            // Calendar.HOUR is the 12-hour field (0 to 11); both are sent exactly
                            // as read.
                            Calendar calendar = Calendar.getInstance();
                            return BluetoothCommand.getCommand((byte) 2, (byte) 3,
                                    (byte) calendar.get(Calendar.YEAR),
                                    (byte) calendar.get(Calendar.MONTH),
                                    (byte) calendar.get(Calendar.DAY_OF_MONTH),
                                    (byte) calendar.get(Calendar.HOUR),
                                    (byte) calendar.get(Calendar.MINUTE),
                                    (byte) calendar.get(Calendar.SECOND)
                            );
                        }

                        public static byte[] searchVersion() {
                            // The version and factory-reset requests carry no parameter bytes,
                            // unlike the sequence and power queries, which add a single zero.
                            return BluetoothCommand.getCommand((byte) 2, (byte) 8);
                        }

                        public static byte[] searchSequence() {
                            return BluetoothCommand.getCommand((byte) 2, (byte) 4, (byte) 0x00);
                        }

                        public static byte[] searchPower() {
                            return BluetoothCommand.getCommand((byte) 2, (byte) 5, (byte) 0x00);
                        }

                        public static byte[] resetFactory() {
                            return BluetoothCommand.getCommand((byte) 2, (byte) 6);
                        }

                        public static byte[] searchUserInfo() {
                            return BluetoothCommand.getCommand((byte) 2, (byte) 7,
                                    (byte) 0);
                        }

                        public static byte[] searchUserInfoNext() {
                            return BluetoothCommand.getCommand((byte) 2, (byte) 7,
                                    (byte) 1);
                        }

                        /**
                         * time is passed through as one raw byte. Its unit is not defined here.
                         */
                        public static byte[] modifyLedDisplayDelayTime(byte time) {
                            return BluetoothCommand.getCommand((byte) 2, (byte) 10, time);
                        }
                    }
