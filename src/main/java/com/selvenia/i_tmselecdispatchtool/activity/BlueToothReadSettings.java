/*
 * Builds one framed command packet in a scratch buffer and writes it to a UartService in chunks.
 * The frame is F1 1F, then FF FF, two command bytes at offsets 4–5, a big-endian length at 6–7, a
 * payload from offset 8, a SunCheck checksum and the trailer F2 2F. The type string picks the
 * command bytes, the length and the payload end (knum). byte2Int then re-reads the length field to
 * decide how many bytes go out, so the length field must equal knum − 6 for the checksum and
 * trailer to be sent.
 */
package com.selvenia.i_tmselecdispatchtool.activity;

import java.io.UnsupportedEncodingException;

public class BlueToothReadSettings {
    public static void creat16BytesForBlueTooth(String type, String deviceName, String devicePwd, UartService mService) throws UnsupportedEncodingException {
        int knum;
        // Java zero-fills the array, so any name, password or id slot the code below does not
        // reach goes out as 0.
        byte[] senBytes = new byte[5000];
        senBytes[0] = (byte) 0xF1;
        senBytes[1] = 0x1F;
        senBytes[2] = (byte) 0xFF;
        senBytes[3] = (byte) 0xFF;
        // An empty name or password ends the call with nothing sent; deviceName, devicePwd and
        // type must be non-null, or the calls below throw.
        if (deviceName.toString().equals("") || devicePwd.toString().equals("")) {
            return;
        } else {
            int _len;
            String strLockName = deviceName.toString();//   转 uTF-8
            // The name goes in as UTF-8 at offsets 8–16, truncated to 9 bytes; for example, a
            // 4-byte name fills 8–11 and leaves 12–16 zero.
            _len = strLockName.getBytes("UTF-8").length;
            if (_len < 9) {
                System.arraycopy(strLockName.getBytes("UTF-8"), 0, senBytes, 8, _len);
            } else {
                System.arraycopy(strLockName.getBytes("UTF-8"), 0, senBytes, 8, 9);
            }

            String strBluetoothPassword = devicePwd.toString(); //转成 GBK
            // The password goes in as GBK at offsets 17–24, truncated to 8 bytes; the open/close
            // branch later overwrites part of this area.
            _len = strBluetoothPassword.getBytes("GBK").length;
            if (_len < 8) {
                System.arraycopy(strBluetoothPassword.getBytes("GBK"), 0, senBytes, 17, _len);
            } else {
                System.arraycopy(strBluetoothPassword.getBytes("GBK"), 0, senBytes, 17, 8);
            }
            int readsetstep = 25;
            // Command 09 01 with length 0x11 (17), so the payload is the name and password only;
            // knum = 23 covers offsets 2–24.
            if (type.equals("readBusiness")) {
                senBytes[4] = 0x09;
                senBytes[5] = 0x01;
                senBytes[6] = 0x00;
                senBytes[7] = 0x11; //T关节点号
                for (int index = 1; index < 0x11; index++) {
                    switch (index) {
                        case 1:
                            break;
                        case 2:
                            break;
                        case 3:
                            break;
                        case 4:
                            break;
                        case 5:
                            break;
                        case 6:
                            break;
                        case 7:
                            break;
                        case 8:
                            break;
                        case 9:
                            break;
                        case 10:
                            break;
                        case 11:
                            break;
                        case 12:
                            break;
                        case 13:
                            break;
                        case 14:
                            break;
                        case 15:
                            break;
                        case 16:
                            break;
                        default:
                            break;
                    }

                }
                knum = 23;
            } else if (type.equals("writeBusiness")) {
                // Command 09 02 with length 0xD5 (213) and knum = 219, so the checksum lands at
                // offset 221 and the frame is 224 bytes; offsets 25–220 go out as zeros.
                senBytes[4] = 0x09;
                senBytes[5] = 0x02;
                senBytes[6] = 0x00;
                senBytes[7] = (byte) 0xD5; //T关节点号
                int step = 25;
                for (int index = 1; index < 0x11; index++) {
                    switch (index) {
                        case 1:
                            step += 20 + 0;
                            break;
                        case 2:
                            step += 10 + 0;
                            break;
                        case 3:
                            step += 30 + 0;
                            break;
                        case 4:
                            step += 30 + 0;
                            break;
                        case 5:
                            step += 30 + 0;
                            break;
                        case 6:
                            step += 9 + 0;
                            break;
                        case 7:
                            step += 10 + 0;
                            break;
                        case 8:
                            step += 10 + 0;
                            break;
                        case 9:
                            step += 10 + 0;
                            break;
                        case 10: //发货
                            step += 5 + 0;
                            break;
                        case 11:
                            step += 5 + 0;
                            break;
                        case 12:
                            step += 5 + 0;
                            break;
                        case 13:
                            step += 5 + 0;
                            break;
                        case 14:
                            step += 1 + 0;
                            break;
                        case 15:
                            step += 8 + 0;
                            break;
                        case 16:
                            step += 8 + 0;
                            break;
                        default:
                            break;
                    }
                }
                knum = 219;
            } else if (type.equals("readSet")) {
                senBytes[4] = 0x04;
                senBytes[5] = 0x02;
                int len = 0;
                int sendIds[] = new int[16];
                int key = 0;
                // Collects the listed indices in ascending order; there are exactly 16, matching
                // the size of sendIds, so key ends at 16.
                for (int index = 0; index < 55; index++) {
                    if (index == 1 || index == 3 || index == 5 || index == 6 || index == 8 || index == 9 || index == 10 || index == 11 ||
                            index == 17 || index == 19 || index == 20 || index == 21 || index == 35 || index == 38 || index == 53 || index == 54) {
                        sendIds[key] = index;
                        key++;
                    }
                }
                // Writes the ids at offsets 26–41 after a count byte at readsetstep (25); len ends
                // at 16, which gives length field 34 and knum = 40, so the checksum sits at 42 and
                // the frame is 45 bytes.
                for (int index = 0; index < 16; index++) {
                    senBytes[index + readsetstep + 1] = (byte) sendIds[index];
                    len++;
                }
                senBytes[readsetstep] = (byte) len;
                senBytes[6] = 0x00;
                senBytes[7] = (byte) (len + 17 + 1); //T关节点号

                knum = 17 + (1 + len) + 6;
            } else {
                if (deviceName.toString().equals("") || devicePwd.toString().equals("")) {
                    return;
                } else {
                    // Any other type uses command 03 00 and length 15, with a 6-byte name at 8–13
                    // and an 8-byte password at 14–21 that overwrite the earlier copies; knum = 21
                    // puts the checksum at 23.
                    senBytes[4] = 0x03;
                    senBytes[5] = 0x00;
                    senBytes[6] = 0x00;
                    senBytes[7] = 0x0F; //T关节点号
                    // Uses the platform default charset. A name under 6 bytes or a password
                    // under 8 bytes is padded with zeros.
                    byte[] data = deviceName.toString().getBytes();
                    for (int i = 0; i < 6; i++) {
                        senBytes[8 + i] = i < data.length ? data[i] : 0;
                    }
                    data = devicePwd.toString().getBytes();
                    for (int i = 0; i < 8; i++) {
                        senBytes[14 + i] = i < data.length ? data[i] : 0;
                    }
                    knum = 21;
                    // Byte 22 is the last payload byte: 0x31 for close and 0x30 for open; for any
                    // other type it keeps the GBK password byte copied there earlier, or 0.
                    if (type.equals("close")) {
                        senBytes[22] = 0x31;
                    } else if (type.equals("open")) {
                        senBytes[22] = 0x30;
                    }
                }
            }
        }

        byte[] senBytes1 = new byte[knum];
        // The checksum covers offsets 2 to knum+1, from FF FF through the payload, and leaves out
        // the F1 1F header.
        System.arraycopy(senBytes, 2, senBytes1, 0, knum);
        senBytes[knum + 2] = (byte) SunCheck(senBytes1, knum);
        senBytes[knum + 3] = (byte) 0xF2;
        senBytes[knum + 4] = (byte) 0x2F;

        try {
            int totallen;
            byte[] int2Bytes = new byte[4];
            int2Bytes[0] = 0;
            int2Bytes[1] = 0;
            int2Bytes[2] = senBytes[6];
            int2Bytes[3] = senBytes[7];
            // Reads bytes 6–7 as a big-endian value and adds 11 for the header, FF FF, command,
            // length, checksum and trailer bytes; for example, open/close gives 15 + 11 = 26.
            totallen = byte2Int(int2Bytes) + 11;
            String showstr = "";
            // send the packet in chunks of at most 20 bytes
            int l = totallen / 20 + 1;
            for (int index = 0; index < l; index++) {
                if (index == l - 1) {
                    byte[] senBytes2 = new byte[totallen % 20];
                    System.arraycopy(senBytes, index * 20, senBytes2, 0, totallen % 20);
                    showstr = showstr + com.selvenia.i_tmselecdispatchtool.blueToothTool.DataUtils.bytes2HexString(senBytes2);
                    try {
                        mService.writeRXCharacteristic(senBytes2);
                        // Each write blocks the calling thread for 50 ms before the next chunk; an
                        // interrupt is printed and the loop carries on.
                        Thread.currentThread().sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    byte[] senBytes2 = new byte[20];
                    System.arraycopy(senBytes, index * 20, senBytes2, 0, 20);
                    showstr = showstr + com.selvenia.i_tmselecdispatchtool.blueToothTool.DataUtils.bytes2HexString(senBytes2);
                    try {
                        mService.writeRXCharacteristic(senBytes2);
                        Thread.currentThread().sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Treats b as a big-endian 4-byte integer with index 0 most significant; {0, 0, 0x00, 0xD5}
     * gives 213. Masking with 0xFF stops negative bytes from sign-extending.
     */
    public static int byte2Int(byte[] b) {
        int intValue = 0;
        for (int i = 0; i < b.length; i++) {
            intValue += (b[i] & 0xFF) << (8 * (3 - i));
        }
        return intValue;
    }

    /**
     * Adds the first uBuffLen bytes modulo 256, takes the two's-complement negation modulo 256,
     * and lowers any result above 0xF0 by 0x10, so the result is in 0–0xF0. For example, a sum of
     * 0x05 negates to 0xFB, which becomes 0xEB, and a sum of 0 gives 0. uBuffLen must not exceed
     * uBuff.length.
     */
    public static int SunCheck(byte[] uBuff, int uBuffLen) {
        int uSum = 0;
        int i = 0;
        for (i = 0; i < uBuffLen; i++) {
            uSum = (byte) ((0xFF & uBuff[i]) + uSum) & 0xFF;
        }
        uSum = (byte) (~uSum + 1) & 0xFF;
        if (uSum > 0xF0) {
            uSum -= 0x10;
        }
        return uSum;
    }
}
