/*
 * Builds command frames for the lock, sends them through the UART service in 20-byte chunks, and
 * parses the raw reply stored in lockBytes into lists of strings. SendHHdCmd picks the frame type
 * from its lockNum text ("readBusiness", "writeBusiness", or an open/close action) and computes a
 * checksum with SunCheck. The reply must be stored with setLockBytes before checkSettings or
 * checkInformation is called. checkSettings reads a count followed by code/length/content entries
 * into infoSettingsList. checkInformation reads sixteen fixed-width fields into infoList.
 */
package com.selvenia.i_tmselecdispatchtool.blueToothTool;

import android.util.Log;

import com.selvenia.i_tmselecdispatchtool.activity.UartService;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 蓝牙数据传输类
 */
public class BlueToothCummunication
{
    /**
     * Holds the lock name, password and UART service used to build and send frames, plus the raw
     * reply bytes (lockBytes) that checkSettings and checkInformation parse.
     */
    public String devicePwd;
    public String deviceName;
    private byte[] lockBytes;
    public UartService mService;

    /**
     * infoList gets one decoded string per field from checkInformation, and infoSettingsList gets
     * one per entry from checkSettings; neither method clears its list, so each repeated call
     * appends to what is already there.
     */
    public List<String> infoList = new ArrayList<>();
    public List<String> infoSettingsList = new ArrayList<>();

    public String getDeviceName()
    {
        return deviceName;
    }

    public void setDeviceName(String deviceName)
    {
        this.deviceName = deviceName;
    }

    public String getDevicePwd()
    {
        return devicePwd;
    }

    public void setDevicePwd(String devicePwd)
    {
        this.devicePwd = devicePwd;
    }

    public void setmService(UartService mService)
    {
        this.mService = mService;
    }

    public UartService getmService()
    {
        return mService;
    }

    public void setLockBytes(byte[] lockBytes)
    {
        this.lockBytes = lockBytes;
    }

    public byte[] getLockBytes()
    {
        return lockBytes;
    }

    //构造器，初始化变量
    public BlueToothCummunication(String deviceName, String devicePwd, UartService uartService)
    {
        this.devicePwd = devicePwd;
        this.deviceName = deviceName;
        this.mService = uartService;
    }

    //组装命令帧并按20字节分包发送
    public void SendHHdCmd(String lockNum, String lockName, String devicePwd) throws UnsupportedEncodingException
    {
        // Frame layout: bytes 0-1 are F1 1F, 2-3 are FF FF, 4-5 the command, 6-7 the big-endian
        // data length, data from byte 8, then one checksum byte over byte 2 through the end of the
        // data, then F2 2F; every byte not written stays zero.
        byte[] SendBuf = new byte[5000];
        byte[] SendBuf1;
        SendBuf[0] = (byte) 0xF1;
        SendBuf[1] = 0x1F;
        SendBuf[2] = (byte) 0xFF;
        SendBuf[3] = (byte) 0xFF;

        // Both texts must be non-empty or nothing is sent; a null argument throws here.
        if (!lockName.toString().equals("") && !devicePwd.toString().equals(""))
        {

            String strLockName = lockName.toString();
            int _len = strLockName.getBytes("UTF-8").length;
            // The name goes in as UTF-8 at byte 8 and is cut to 9 bytes, which can split a
            // multi-byte character.
            if (_len < 9)
            {
                System.arraycopy(strLockName.getBytes("UTF-8"), 0, SendBuf, 8, _len);
            } else
            {
                System.arraycopy(strLockName.getBytes("UTF-8"), 0, SendBuf, 8, 9);
            }
            //密码
            String strBluetoothPassword = devicePwd.toString();
            _len = strBluetoothPassword.getBytes("GBK").length;
            // The password goes in as GBK at byte 17, at most 8 bytes, so it fills up to byte 24.
            if (_len < 8)
            {
                System.arraycopy(strBluetoothPassword.getBytes("GBK"), 0, SendBuf, 17, _len);
            } else
            {
                System.arraycopy(strBluetoothPassword.getBytes("GBK"), 0, SendBuf, 17, 8);
            }
            if (lockNum.equals("readBusiness"))
            {

                for (int k = 1; k < 17; k++)
                {
                }
                // Read command 09 01 with data length 0x11 = 17, which covers bytes 8 to 24
                // holding the name and password.
                SendBuf[4] = 0x09;
                SendBuf[5] = 0x01;
                SendBuf[6] =
                        0x00;
                SendBuf[7] =
                        0x11;

                // The checksum covers bytes 2 to 24 (23 bytes) and sits at 25, with the tail at
                // 26-27, so the frame is 28 bytes, which is 17 + 11.
                SendBuf1 = new byte[23];
                System.arraycopy(SendBuf, 2, SendBuf1, 0, 23);
                SendBuf[25] = (byte) SunCheck(SendBuf1,

                        23);
                SendBuf[26] = (byte) 0xF2;
                SendBuf[27] = (byte) 0x2F;
            } else if (lockNum.equals("writeBusiness"))
            {
                int n = 0;
                SendBuf[4] = 0x09;
                SendBuf[5] = 0x02;
                SendBuf[6] = 0x00;
                // 0xD5 = 213 data bytes (8 to 220); only the name and password bytes are non-zero.
                SendBuf[7] = (byte) 0xD5;

                // n starts at 25 and adds the same field widths that checkInformation uses: 20 +
                // 40 + 90 + 20 + 16 + 1 + 9 = 196, ending at 221, the checksum index below.
                n = 25;
                for (int k = 1; k < 17; k++)
                {
                    if (k == 1)//健盘兼容字段
                    {
                        n = n + 20;
                    } else if (k == 2 || k == 7 || k == 8 || k == 9)//密码
                    {
                        n = n + 10;
                    } else if (k == 3 || k == 4 || k == 5)//保留
                    {
                        n = n + 30;
                    } else if (k == 10 || k == 11 || k == 12 || k == 13)//备用普通开锁密码
                    {
                        n = n + 5;
                    } else if (k == 15 || k == 16)//租借密码
                    {
                        n = n + 8;
                    } else if (k == 14)//串口服务器属性
                    {
                        n = n + 1;
                    } else if (k == 6)//智能锁
                    {
                        n = n + 9;//锁代表编号
                    }


                }
                // 219 bytes are bytes 2 to 220; checksum at 221 and tail at 222-223 give a
                // 224-byte frame, which is 213 + 11.
                SendBuf1 = new byte[219];
                System.arraycopy(SendBuf, 2, SendBuf1, 0, 219);
                SendBuf[221] = (byte) SunCheck(SendBuf1, 219);
                SendBuf[222] = (byte) 0xF2;
                SendBuf[223] = (byte) 0x2F;
            } else
            {
                if (!lockName.toString().equals("") && !devicePwd.toString().equals(""))
                {
                    // Length 0x0F = 15: a 6-byte lock ID, an 8-byte password and one action byte
                    // at 22. These overwrite the name and password written above, now encoded in
                    // the platform default charset and padded with zeros when shorter.
                    SendBuf[4] = 0x03;
                    SendBuf[5] = 0x00;
                    SendBuf[6] = 0x00;
                    SendBuf[7] = 0x0F;
                    //锁ID
                    byte[] lockIdBytes = lockName.toString().getBytes();
                    for (int i = 0; i < 6; i++)
                    {
                        SendBuf[8 + i] = i < lockIdBytes.length ? lockIdBytes[i] : 0;
                    }
                    //8个默认的
                    byte[] passwordBytes = devicePwd.toString().getBytes();
                    for (int i = 0; i < 8; i++)
                    {
                        SendBuf[14 + i] = i < passwordBytes.length ? passwordBytes[i] : 0;
                    }
                    // For any other lockNum, byte 22 keeps what the earlier GBK password copy left
                    // there (its sixth byte) or zero.
                    if (lockNum.equals("close"))
                    {
                        SendBuf[22] = 0x31;
                    } else if (lockNum.equals("open"))
                    {
                        SendBuf[22] = 0x30;
                    }
                    // The checksum covers bytes 2 to 22 (21 bytes) and sits at 23; with the tail
                    // at 24-25 the frame is 26 bytes.
                    SendBuf1 = new byte[21];
                    System.arraycopy(SendBuf, 2, SendBuf1, 0, 21);
                    SendBuf[23] = (byte) SunCheck(SendBuf1, 21);
                    SendBuf[24] = (byte) 0xF2;
                    SendBuf[25] = (byte) 0x2F;
                } else
                    return;
            }
            try
            {
                String showstr = "";
                byte[] newbyte = new byte[4];
                newbyte[0] = 0;
                newbyte[1] = 0;
                newbyte[2] = SendBuf[6];
                newbyte[3] = SendBuf[7];
                // The 11 added bytes are the 2-byte header, FF FF, the 2 command bytes, the 2
                // length bytes, the checksum and the 2-byte tail; for example, 0x11 gives 28.
                int totallen = byte2Int(newbyte) + 11;
                // Chunk count: 28 bytes go as 20 + 8, 224 as eleven chunks of 20 then 4, and 26 as
                // 20 + 6; a total that is a multiple of 20 ends with a zero-length write.
                int t = totallen / 20 + 1;
                for (int i = 0; i < t; i++)
                {
                    if (i == t - 1)
                    {
                        SendBuf1 = new byte[totallen % 20];
                        System.arraycopy(SendBuf, i * 20, SendBuf1, 0, totallen % 20);
                    } else
                    {
                        SendBuf1 = new byte[20];
                        System.arraycopy(SendBuf, i * 20, SendBuf1, 0, 20);
                    }
                    showstr += DataUtils.bytes2HexString(SendBuf1);
                    try
                    {
                        // Chunks are written in order with a 50 ms pause after each; an
                        // interrupted sleep is only printed and the loop goes on, but any other
                        // exception ends the loop and skips the remaining chunks.
                        mService.writeRXCharacteristic(SendBuf1);
                        Thread.currentThread().sleep(50);
                    } catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }

        } else
            return;
    }

    /**
     * Returns a new array holding data1 followed by data2.
     */
    public static byte[] addBytes(byte[] data1, byte[] data2)
    {
        byte[] data3 = new byte[data1.length + data2.length];
        System.arraycopy(data1, 0, data3, 0, data1.length);
        System.arraycopy(data2, 0, data3, data1.length, data2.length);
        return data3;
    }

    /**
     * Reads b[0] as the most significant byte of a 4-byte big-endian value, so callers pass four
     * bytes with zero padding in front; for example, {0, 0, 0x00, 0xD5} gives 213.
     */
    public static int byte2Int(byte[] b)
    {

        int intValue = 0;
        for (int i = 0; i < b.length; i++)
        {
            intValue += (b[i] & 0xFF) << (8 * (3 - i));
        }
        return intValue;
    }


    //ascii码转化为字符串
    public static String bytesToAscii(byte[] bytes, int offset, int dateLen)
    {
        // Returns null for empty input, a negative offset, a length of zero or less, or a range
        // past the end; ISO-8859-1 maps each byte to exactly one char.
        if ((bytes == null) || (bytes.length == 0) || (offset < 0) || (dateLen <= 0))
        {
            return null;
        }
        if ((offset >= bytes.length) || (bytes.length - offset < dateLen))
        {
            return null;
        }

        String asciiStr = null;
        byte[] data = new byte[dateLen];
        System.arraycopy(bytes, offset, data, 0, dateLen);
        try
        {
            asciiStr = new String(data, "ISO8859-1");
        } catch (UnsupportedEncodingException e)
        {
        }
        return asciiStr;
    }

    //字节数组转化为字符串
    public static String bcd2Str(byte[] bytes)
    {
        // Each byte is appended as two nibbles written in decimal, so a nibble A-F becomes "10" to
        // "15"; only one leading '0' is dropped: {0x01, 0x23} gives "0123" and then "123", and
        // {0x00, 0x12} gives "012".
        StringBuffer temp = new StringBuffer(bytes.length * 2);

        for (int i = 0; i < bytes.length; i++)
        {
            temp.append((byte) ((bytes[i] & 0xf0) >>> 4));
            temp.append((byte) (bytes[i] & 0x0f));
        }
        return temp.toString().substring(0, 1).equalsIgnoreCase("0") ? temp.toString().substring(1) : temp.toString();
    }


    //校验码
    public int SunCheck(byte[] uBuff, int uBuffLen)
    {
        // Sums the bytes modulo 256, negates the sum in two's complement, and masks it to 0..255;
        // results 0xF1 to 0xFF are lowered by 0x10. For example, a sum of 5 gives 0xFB, then 0xEB,
        // and a sum of 0x100 gives 0.
        int i;
        int uSum = 0;
        for (i = 0; i < uBuffLen; i++)
        {
            uSum = (byte) (uSum + (uBuff[i] & 0xff));
        }

        uSum = (byte) (~uSum + 1);
        uSum = uSum & 0xff;

        if (uSum > 0xf0)
            uSum = uSum - 0x10;
        return uSum;
    }

    //查询设置信息，
    public void checkSettings()
    {
        // Layout: byte 8 holds the entry count, and each entry is a code byte, a length byte, then
        // that many content bytes; the first entry's code is at 9.
        if (lockBytes == null || lockBytes.length < 9)
        {
            return;
        }
        int allTotal = lockBytes[8] & 0xFF;

        int currentNum = 0;

        for (int i = 0; i < allTotal; i++)
        {
            // j is the byte just before the entry's code, so for the first entry it is the count
            // byte itself.
            int j = 8 + currentNum;

            if (j + 2 >= lockBytes.length)
            {
                break;
            }
            int encodeNum = lockBytes[j + 1] & 0xFF;
            int safeNum = lockBytes[j + 2] & 0xFF;//字符串的编码和长度
            // Any entry that would run past the reply stops parsing, and entries already added
            // stay in the list.
            if (j + 3 + safeNum > lockBytes.length)
            {
                break;
            }

            String currentSettingInfo = "";//当前设置信息

            // Code 1 always reads six BCD bytes at j+3 to j+8, whatever its length byte says; the
            // check below keeps them in range.
            if (encodeNum == 1)//锁代表编号
            {
                if (j + 8 >= lockBytes.length)
                {
                    break;
                }
                byte[] currentContentByte1 = new byte[6];
                currentContentByte1[0] = lockBytes[j + 3];
                currentContentByte1[1] = lockBytes[j + 4];
                currentContentByte1[2] = lockBytes[j + 5];
                currentContentByte1[3] = lockBytes[j + 6];
                currentContentByte1[4] = lockBytes[j + 7];
                currentContentByte1[5] = lockBytes[j + 8];
                currentSettingInfo = bcd2Str(currentContentByte1);//字节数组转化为字符串编码
            } else if (encodeNum == 38 || (encodeNum > 39 && encodeNum < 44) || encodeNum == 54)//字符串编码
            {
                // A zero-length text entry makes bytesToAscii return null, and that null is added
                // to the list.
                currentSettingInfo = bytesToAscii(lockBytes, j + 3, safeNum);

                if (encodeNum > 39 && encodeNum < 44)//4字节坐标编码  及格式
                {
                    //注：在这里encodeNum取值为：40，41，42，43
                    // For 40..43 the text is the first safeNum-1 bytes, then "-" and the decimal
                    // value of the entry's last byte, at j+2+safeNum, which the check on the
                    // entry's length above keeps in range.
                    currentSettingInfo = bytesToAscii(lockBytes, j + 3, (safeNum - 1));
                    currentSettingInfo += "-" + (lockBytes[j + 2 + safeNum] & 0xFF);
                }
            } else if (encodeNum == 2 || encodeNum == 6 || encodeNum == 8 || encodeNum == 17
                    || encodeNum == 20 || encodeNum == 37 || encodeNum == 39)//2字节数字编码
            {
                // Two-byte codes are read as an unsigned big-endian value from j+3 and j+4; for
                // example, 0x01 0x2C gives "300".
                if (j + 4 >= lockBytes.length)
                {
                    break;
                }
                byte[] currentContentByte1 = new byte[4];
                currentContentByte1[0] = 0;
                currentContentByte1[1] = 0;
                currentContentByte1[2] = lockBytes[j + 3];
                currentContentByte1[3] = lockBytes[j + 4];
                int dConvert = byte2Int(currentContentByte1);
                currentSettingInfo = String.valueOf(dConvert);
                // Code 37 becomes a binary string left-padded to 12 digits, so 5 gives
                // "000000000101"; a value needing more than 12 digits is left unpadded.
                if (encodeNum == 37)
                {
                    String strNu = Integer.toBinaryString(dConvert);
                    int lon = strNu.length();
                    String hhIndex = "";
                    for (int k = 0; k < 12 - lon; k++)
                    {
                        hhIndex += "0";
                    }
                    currentSettingInfo = hhIndex + strNu;
                }
            } else if (encodeNum == 7 || encodeNum == 15 || encodeNum == 16 || encodeNum == 22 ||
                    encodeNum == 35 || encodeNum == 36)
            {
                if (j + 3 >= lockBytes.length)
                {
                    break;
                }
                // One-byte codes give the unsigned value 0..255 as text.
                int bNum = lockBytes[j + 3] & 0xFF;
                currentSettingInfo = String.valueOf(bNum);
                if (encodeNum == 15)//设备用途
                {
                    switch (bNum - 1)
                    {
                        case 0:
                            break;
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
                    }
                }

            } else
            {
                // Any other code takes at most the first 30 content bytes, trims trailing zeros,
                // and decodes the rest as UTF-8 for code 53 or GBK otherwise; all-zero content
                // gives "".
                byte[] currentContentByte1 = new byte[30];

                System.arraycopy(lockBytes, j + 3, currentContentByte1, 0, Math.min(safeNum, currentContentByte1.length));

                int safeNu = 0;

                for (int m = 29; m > -1; m--)
                {
                    if (currentContentByte1[m] != 0)
                    {
                        safeNu = m + 1;
                        break;
                    }
                }

                currentContentByte1 = new byte[safeNu];
                System.arraycopy(lockBytes, j + 3, currentContentByte1, 0, safeNu);

                try
                {
                    if (encodeNum == 53)
                    {
                        currentSettingInfo = new String(currentContentByte1, "UTF-8");
                    } else
                    {
                        currentSettingInfo = new String(currentContentByte1, "GBK");
                    }
                } catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                }
            }
            infoSettingsList.add(currentSettingInfo);
            // Advancing by safeNum + 2 puts the next j on this entry's last content byte, so the
            // next code byte comes right after the content.
            currentNum = currentNum + safeNum + 2;
        }
    }


    //查询信息
    public void checkInformation()
    {
        // Loops i from 1 to 16 over fixed-width fields starting at offset 8, with currentNum
        // marking each field's end; the widths total 196, so a full reply needs 204 bytes, and the
        // first field spans bytes 8 to 27.
        int typeNume = 17;//获取存储数据的类型数量

        int currentNum = 8;

        for (int i = 1; i < typeNume; i++)
        {

            int lon = 20;
            byte[] currentContentByte = new byte[30];
            if (i == 1)//健盘兼容字段
            {
                currentNum = currentNum + 20;
                lon = 20;
            } else if (i == 2 || i == 7 || i == 8 || i == 9)//密码
            {
                currentNum = currentNum + 10;
                lon = 10;
            } else if (i == 3 || i == 4 || i == 5)//保留
            {
                currentNum = currentNum + 30;
                lon = 30;
            } else if (i == 10 || i == 11 || i == 12 || i == 13)//备用普通开锁密码
            {
                currentNum = currentNum + 5;
                lon = 5;
            } else if (i == 15 || i == 16)//租借密码
            {
                currentNum = currentNum + 8;
                lon = 8;
            } else if (i == 14)//串口服务器属性
            {
                currentNum = currentNum + 1;
                lon = 1;
            } else if (i == 6)//智能锁
            {
                currentNum = currentNum + 9;
                lon = 9;//锁代表编号
            }

            // A null reply, or the first field that would run past the end, stops the loop, and
            // fields already added are kept.
            if (lockBytes == null || currentNum > lockBytes.length)
            {
                break;
            }
            System.arraycopy(lockBytes, currentNum - lon, currentContentByte, 0, lon);
            int strNu = 0;

            // Trims trailing zero bytes before GBK decoding, so an all-zero field gives an empty
            // string.
            for (int m = lon - 1; m > -1; m--)
            {
                if (currentContentByte[m] != 0)
                {
                    strNu = m + 1;
                    break;
                }
            }
            currentContentByte = new byte[strNu];

            System.arraycopy(lockBytes, currentNum - lon, currentContentByte, 0, strNu);

            try
            {
                String fieldInfo = new String(currentContentByte, "GBK");
                Log.i("智运盒数据", "=========" + fieldInfo);
                infoList.add(fieldInfo);
            } catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
        }


    }

}
