/*
 * Builds and parses command frames for the devices, which come in one blood-pressure type and two
 * weight types. A frame is 0xAA 0x55, a total-length byte, device type, command type, payload,
 * then a 16-bit checksum, high byte first. getCommand builds frames from bytes, the deprecated
 * getCMD builds them from hex strings, and getData and getCMDType read fields back out of a frame
 * written as a hex string.
 */
package com.branoro.healthscale.library.midea.mwellness.frame.bluetooth;

import com.branoro.healthscale.library.inuker.utils.ByteUtils;

public class BluetoothCommand
{
  public static final byte DEVICE_TYPE_BLOOD_PRESSURE = 0;
  public static final byte DEVICE_TYPE_FIRST_WEIGHT = 1;
  public static final byte DEVICE_TYPE_SECOND_WEIGHT = 2;
  
  // CRC-16 with polynomial 0x1021 over the first length bytes, seeded with the first two bytes.
  public static short compute_checksum_xmodem(byte[] data, int length)
  {
    // The first two bytes seed the register directly, so data must hold at least 2 bytes. Each
    // later byte is shifted in bit by bit, most significant bit first, and 0x1021 is XORed in
    // whenever the top bit shifts out.
    int crc = (0 ^ data[0]) << 8 ^ data[1];
    for (int i = 2; i < length; i++)
    {
      byte current = data[i];
      for (int bit = 8; bit > 0; bit--)
      {
        if ((crc & 0x8000) == 32768) {
          crc = ((current & 0x80) == 128 ? crc << 1 | 1 : crc << 1) ^ 0x1021;
        } else if ((current & 0x80) == 128) {
          crc = crc << 1 | 1;
        } else {
          crc <<= 1;
        }
        current <<= 1;
      }
    }
    return (short)crc;
  }
  
  public static String formatCMD(String command)
  {
    // Puts a space after every two characters: "AA5507" becomes "AA 55 07 ".
    return command.replaceAll("(.{2})", "$1 ");
  }
  
  @Deprecated
  public static byte[] getCMD(String deviceType, String commandType, String payload, int payloadLength)
  {
    // Length is the payload plus 7 header and checksum bytes, written in uppercase hex. A single
    // hex digit gets a leading "0", so 10 becomes "0A".
    String lengthHex = Integer.toHexString(payloadLength + 2 + 2 + 1 + 1 + 1).toUpperCase();
    String prefix = "AA55";
    if (lengthHex.length() < 2) {
      prefix = prefix + "0";
    }
    byte[] data = ByteUtils.stringToBytes(prefix + lengthHex + deviceType + commandType + payload);
    short checksum = compute_checksum_xmodem(data, data.length);
    byte[] command = new byte[data.length + 2];
    int i = 0;
    while (i < data.length)
    {
      command[i] = data[i];
      i += 1;
    }
    command[data.length] = ((byte)(checksum >> 8));
    command[(data.length + 1)] = ((byte)checksum);
    return command;
  }
  
  public static final int getCMDType(String command)
  {
    return Integer.parseInt(getData(command, -1));
  }
  
  public static byte[] getCommand(byte deviceType, byte commandType)
  {
    return getCommand(deviceType, commandType, new byte[0]);
  }
  
  public static byte[] getCommand(byte deviceType, byte commandType, byte... payload)
  {
    // Example: with no payload, length is 7. The bytes are AA 55 07, the device type and the
    // command type, and the checksum covers those first 5 bytes and fills bytes 5 and 6.
    int length = payload.length + 5 + 2;
    byte[] command = new byte[length];
    command[0] = -86;
    command[1] = 85;
    // The length byte counts the whole frame, checksum included.
    command[2] = ((byte)length);
    command[3] = deviceType;
    command[4] = commandType;
    if (payload.length > 0) {
      System.arraycopy(payload, 0, command, 5, payload.length);
    }
    int checksumOffset = length - 2;
    short checksum = compute_checksum_xmodem(command, checksumOffset);
    command[checksumOffset] = ((byte)(checksum >> 8));
    command[(checksumOffset + 1)] = ((byte)checksum);
    return command;
  }
  
  public static final String getData(String command, int index)
  {
    // Each byte is two hex characters, so data byte 0 starts at character 10, right after the 5
    // header bytes. Index -1 gives characters 8–9, the command-type field.
    int offset = index * 2;
    return command.substring(offset + 10, offset + 12);
  }
}
