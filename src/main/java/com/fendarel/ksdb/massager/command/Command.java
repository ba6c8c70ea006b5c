/*
 * Builds the hex command strings sent to the device and holds fixed ones as static text. Preset
 * programs come from asset text files chosen by an index through getTag, one command per line.
 * Custom programs are built by getDiyComm, which repeats each item's pattern getMin times and
 * wraps the result in a header and an end line that carry the total. Start, end, wave and power
 * commands are assembled from int2hex2 and int2hex4 pieces, and getPower and getGear translate
 * between a strength step and a two-byte table value. Every member is static and no state is kept
 * between calls.
 */
package com.fendarel.ksdb.massager.command;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fendarel.ksdb.massager.model.DIYProgramBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class Command {
    /**
     * These strings are hex byte text, some with a space between bytes and some without; no method
     * here reformats them, so each keeps its own spacing.
     */
    public static String CHECK = "0F 0F 00 0D 00 00 0D 0A";//通讯测试指令
    public static String OPEN_WARM = "0F 0F 00 09 01 00 00 00 0D 0A";//开启加热指令
    public static String CLOSE_WARM = "0F 0F 00 09 02 00 00 00 0D 0A";//关闭加热指令
    public static String POWER = "0F 0F 57 99 01";//eg:0F 0F 57 99 01 01
    public static String SHUTDOWN = "0F0F0008000000000D0A";//关机指令
    public static String CHECK_POWER = "0F0F0007010000000D0A";//查询电量
    public static String DROP = "0F0F000400000D0A";//掉线，电量不足指令、中止包广播指令
    public static String DROP2 = "0F0F000C00";//手机广播
    public static String LOW_POWER = "0F0F57080101";//电量不足
    public static String ERROR = "0F0F4552524F520D0A";//error
    public static String AFFIX = "0F0F000401000D0A";//开始包
    public static String AFFIX2 = "0F0F000C01";//手机广播
    public static String PAUSE = "0F0F0005010000000D0A";//暂停指令
    public static String STOP = "0F0F0005020000000D0A";//结束指令
    public static String RESUME = "0F0F0005000000000D0A";//恢复指令


    /**
     * TAG_ values are what getTag returns and what getLocalComm switches on to pick an asset file.
     */
    public static final int TAG_GEDA = 0;
    public static final int TAG_JIAN_YAO = 1;
    public static final int TAG_DATUI = 2;//大腿
    public static final int TAG_TUN_ZHOU = 3;
    public static final int TAG_XI = 4;
    public static final int TAG_XIAOTUI = 5;//小腿
    public static final int TAG_JING = 6;//颈
    public static final int TAG_HUAI = 7;
    public static final int TAG_FUBU = 11;

    public static final int WAVE_FANG = 0;
    public static final int WAVE_TI = 1;
    public static final int WAVE_JUCHI1 = 2;
    public static final int WAVE_JUCHI2 = 3;
    public static final int WAVE_JIAN = 4;
    public static final int WAVE_SHAN = 5;
    public static final int WAVE_ZHENGXIAN = 6;//正弦波

    /**
     * TYPE_ values match DIYProgramBean.Info categories in getCommByModel; any other category
     * yields an empty string.
     */
    public static final int TYPE_ANYA = 0;
    public static final int TYPE_CHUI = 1;
    public static final int TYPE_ZHENJIU = 2;
    public static final int TYPE_ROUNIE = 3;

    /**
     * getCommByModel returns one of ANYA, CHUIDA, ZHENJIU and ROUNIE, and each is added as a whole
     * line to a custom program list.
     */
    private static String ANYA = "0F 0F 01 00 C8 00 10 01 00 C8 00 10 0A 0D 0A";
    private static String CHUIDA = "0F 0F 07 00 14 00 2A 07 00 32 00 2A 0C 0D 0A";//捶打
    private static String ZHENJIU = "0F 0F 02 00 06 00 FA 07 00 06 00 FA 0F 0D 0A";//针灸
    private static String TIXING = "0F 0F 06 00 19 00 10 06 00 05 00 10 38 0D 0A";
    private static String ROUNIE = "0F 0F 02 01 90 00 10 02 01 90 00 10 05 0D 0A";//揉捏
    private static String JIANBO = "0F 0F 01 00 0A 00 2A 01 00 05 00 2A 2A 0D 0A";//尖波
    private static String JUCHI1 = "0F 0F 04 01 90 00 0B 04 01 F4 00 0B 03 0D 0A";
    private static String JUCHI2 = "0F 0F 05 00 6E 00 2A 05 00 32 00 2A 04 0D 0A";
    private static String SHANXING = "0F 0F 02 01 5E 00 11 02 00 E1 00 11 03 0D 0A";
    private static String ZHENGXIAN = "0F 0F 03 00 10 00 2A 03 00 31 00 2A 0B 0D 0A";//正弦
    private static String FANGXING = "0F 0F 07 00 1F 00 6A 07 00 05 00 FA 03 0D 0A";//方形

    /**
     * Returns the lines of the asset file for a preset index, in file order. getTag always yields
     * one of the eight listed tags, so a file name is always set; for example, index 9 falls to
     * TAG_GEDA and reads geda.txt. If the asset cannot be opened or read, the IOException is
     * printed and the lines read so far are returned, which may be an empty list but never null.
     */
    public static List<String> getLocalComm(Context context, int index) {
        String local = "";
        List<String> commandList = new ArrayList<>();
        try {
            int tag = getTag(index);
            switch (tag) {
                case TAG_GEDA:
                    local = "geda.txt";
                    break;
                case TAG_JIAN_YAO:
                    local = "jianyao.txt";
                    break;
                case TAG_DATUI:
                    local = "datui.txt";
                    break;
                case TAG_TUN_ZHOU:
                    local = "tunzhou.txt";
                    break;
                case TAG_XI:
                    local = "xi.txt";
                    break;
                case TAG_XIAOTUI:
                    local = "xiaotui.txt";
                    break;
                case TAG_JING:
                    local = "jing.txt";
                    break;
                case TAG_HUAI:
                    local = "huai.txt";
                    break;
                case TAG_FUBU:
                    local = "geda.txt";
                    break;
            }

            // A missing asset makes open throw an IOException, which the catch below handles.
            InputStream inputStream = context.getAssets().open(local);
            InputStreamReader streamReader = new InputStreamReader(inputStream);
            BufferedReader reader = new BufferedReader(streamReader);
            String line = "";
            try {
                while ((line = reader.readLine()) != null) {
                    commandList.add(line);
                }
            } finally {
                // Closing the BufferedReader also closes the wrapped reader and asset stream; if
                // open itself throws, there is nothing to close.
                reader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return commandList;
    }

    /**
     * Maps a wave number to a fixed command string. Several numbers share a result: 2 and 6, 3 and
     * 5, 9 and 11. Any number not listed, including 0 and negatives, keeps the initial default
     * string.
     */
    public static String getCommand(int wave) {
        String string = "0F 0F 00 0B 09 00 0D 0A";
        switch (wave) {
            case 1:
                string = "0F 0F 00 0B 01 00 0D 0A";
                break;
            case 2:
            case 6:
                string = "0F 0F 00 0B 05 00 0D 0A";
                break;
            case 7:
                string = "0F 0F 00 0B 03 00 0D 0A";
                break;
            case 8:
                string = "0F 0F 00 0B 07 00 0D 0A";
                break;
            case 9:
            case 11:
                string = "0F 0F 00 0B 04 00 0D 0A";
                break;
            case 10:
                string = "0F 0F 00 0B 08 00 0D 0A";
                break;
            case 3:
            case 5:
                string = "0F 0F 00 0B 02 00 0D 0A";
                break;
            case 4:
                string = "0F 0F 00 0B 06 00 0D 0A";
                break;
        }
        return string;
    }

    /**
     * Maps a preset index to a tag: 1 to TAG_JING, 2 and 6 to TAG_TUN_ZHOU, 3 and 5 to
     * TAG_JIAN_YAO, 4 to TAG_XI, 7 to TAG_DATUI, 8 to TAG_XIAOTUI, 10 to TAG_HUAI, and every other
     * index, such as 0, 9 or 11, to TAG_GEDA.
     */
    private static int getTag(int index) {
        int tag;
        switch (index) {
            case 2:
            case 6:
                tag = TAG_TUN_ZHOU;
                break;
            case 3:
            case 5:
                tag = TAG_JIAN_YAO;
                break;
            case 4:
                tag = TAG_XI;
                break;
            case 1:
                tag = TAG_JING;
                break;
            case 7:
                tag = TAG_DATUI;
                break;
            case 8:
                tag = TAG_XIAOTUI;
                break;
            case 10:
                tag = TAG_HUAI;
                break;
            default:
                tag = TAG_GEDA;
                break;
        }
        return tag;
    }

    /**
     * Parses a JSON array of DIYProgramBean.Info objects with Gson and builds the command list
     * from it; the anonymous TypeToken subclass keeps the generic element type that a plain
     * List.class would lose.
     */
    public static List<String> getDiyCommByJson(String json) {
        Gson gson = new Gson();
        Type type = new TypeToken<List<DIYProgramBean.Info>>() {
        }.getType();
        List<DIYProgramBean.Info> infoList = gson.fromJson(json, type);
        return getDiyComm(infoList);
    }

    /**
     * The result holds the header, then each item's pattern repeated getMin times in item order,
     * then the end line, so its size is the total count plus two.
     */
    public static List<String> getDiyComm(List<DIYProgramBean.Info> infoList) {
        List<String> commandList = new ArrayList<>();
        int sum = 0;
        for (DIYProgramBean.Info info : infoList) {
            int type = info.getCategory();
            // The cast drops any fraction, so a value of 2.7 adds the pattern twice and counts 2
            // toward sum.
            int num = (int) info.getMin();
            // Looked up once per item and reused for each repetition.
            String command = getCommByModel(type);
            sum += num;
            for (int i = 0; i < num; i++) {
                commandList.add(command);
            }
        }
        // Example: items with category 0 and min 2, then category 3 and min 1, give sum 3, so the
        // header carries "03" and is followed by ANYA, ANYA, ROUNIE and the end line. An empty
        // item list gives a header and end line with "00". A sum above 255 becomes three hex
        // digits, which widens the header.
        String header = "0F 0F 00 01 " + int2hex2(sum) + " 00 04 00 0D 0A";
        // Inserted at the front only after the loop, because the header needs the finished sum.
        commandList.add(0, header);
        String end = "0F 0F 00 02 " + int2hex2(sum) + " 00 04 00 0D 0A";
        commandList.add(end);
        return commandList;
    }

    private static String getCommByModel(int type) {
        String string = "";
        switch (type) {
            case TYPE_ANYA:
                string = ANYA;
                break;
            case TYPE_CHUI:
                string = CHUIDA;
                break;
            case TYPE_ZHENJIU:
                string = ZHENJIU;
                break;
            case TYPE_ROUNIE:
                string = ROUNIE;
                break;
        }
        return string;
    }

    /**
     * Joins the fields as unspaced hex text. Example: getStartCommand(1, 5, 20) gives "0F0F0001" +
     * "01" + "00" + "05" + "14" + "0D0A", which is "0F0F0001010005140D0A".
     */
    public static String getStartCommand(int model, int strength, int duration) {
        String command = "0F0F0001" + int2hex2(model) + "00" + int2hex2(strength) + int2hex2(duration) + "0D0A";
        return command;
    }

    /**
     * Same layout as getStartCommand with a different fixed prefix; each int must stay within 0 to
     * 255 to keep its two-digit slot.
     */
    public static String getEndCommand(int model, int startStrength, int time) {
        String command = "0F0F0002" + int2hex2(model) + "00" + int2hex2(startStrength) + int2hex2(time) + "0D0A";
        return command;
    }

    /**
     * index and pow take two hex digits, leftTime and rightTime take four. Example:
     * getWaveCommand(3, 200, 16, 10) gives "0F0F" + "03" + "00C8" + "0010" + "0A" + "0D0A".
     */
    public static String getWaveCommand(int index, int leftTime, int rightTime, int pow) {
        String command = "0F0F" + int2hex2(index) + int2hex4(leftTime) + int2hex4(rightTime) + int2hex2(pow) + "0D0A";
        return command;
    }

    public static String getWavePowerCommand(int progress) {
        // getPower returns a spaced value, so the result has one space inside it; for progress 1
        // it is "0F0F000306 EC00000D0A".
        String command = "0F0F0003" + getPower(progress) + "00000D0A";
        return command;
    }

    /**
     * Reverses getPower for progress 0 to 48. For example, "06 EC" gives 1 and "0C D0" gives 48.
     * Any string not listed returns 0. A null gear throws, because switch on a String dereferences
     * it.
     */
    public static int getGear(String gear) {
        int progress = 0;
        switch (gear) {
            case "06 72":
                progress = 0;
                break;
            case "06 EC":
                progress = 1;
                break;
            case "07 0E":
                progress = 2;
                break;
            case "07 2F":
                progress = 3;
                break;
            case "07 50":
                progress = 4;
                break;
            case "07 72":
                progress = 5;
                break;
            case "07 93":
                progress = 6;
                break;
            case "07 B4":
                progress = 7;
                break;
            case "07 D6":
                progress = 8;
                break;
            case "07 F7":
                progress = 9;
                break;
            case "08 18":
                progress = 10;
                break;
            case "08 3A":
                progress = 11;
                break;
            case "08 5B":
                progress = 12;
                break;
            case "08 7C":
                progress = 13;
                break;
            case "08 9E":
                progress = 14;
                break;
            case "08 BF":
                progress = 15;
                break;
            case "08 E0":
                progress = 16;
                break;
            // From here on, the case value is getPower's shifted case number. The shift is taken off
            // after the switch, so getPower(17) gives "09 02", which maps back to 17.
            case "09 02":
                progress = 19;
                break;
            case "09 23":
                progress = 20;
                break;
            case "09 44":
                progress = 21;
                break;
            case "09 66":
                progress = 22;
                break;
            case "09 87":
                progress = 23;
                break;
            case "09 A8":
                progress = 24;
                break;
            case "09 CA":
                progress = 25;
                break;
            case "09 F6":
                progress = 26;
                break;
            case "0A 17":
                progress = 27;
                break;
            case "0A 39":
                progress = 28;
                break;
            case "0A 5A":
                progress = 29;
                break;
            case "0A 7B":
                progress = 30;
                break;
            case "0A 9D":
                progress = 31;
                break;
            case "0A BE":
                progress = 32;
                break;
            case "0A DF":
                progress = 33;
                break;
            case "0B 01":
                progress = 34;
                break;
            case "0B 22":
                progress = 35;
                break;
            case "0B 4E":
                progress = 36;
                break;
            case "0B 70":
                progress = 37;
                break;
            case "0B 91":
                progress = 38;
                break;
            case "0B B2":
                progress = 39;
                break;
            case "0B D4":
                progress = 40;
                break;
            case "0B F5":
                progress = 41;
                break;
            case "0C 16":
                progress = 42;
                break;
            case "0C 38":
                progress = 43;
                break;
            case "0C 59":
                progress = 44;
                break;
            case "0C 7A":
                progress = 45;
                break;
            case "0C 9C":
                progress = 46;
                break;
            case "0C A8":
                progress = 47;
                break;
            case "0C BC":
                progress = 48;
                break;
            case "0C C6":
                progress = 49;
                break;
            case "0C D0":
                progress = 50;
                break;
        }
        // The switch never assigns 17 or 18, so anything above 16 here came from a shifted entry;
        // "0C D0" sets 50 and returns 48.
        if (progress > 16) {
            progress -= 2;
        }
        return progress;
    }

    /**
     * Takes a step from 0 to 48 and returns its two-byte table value, the inverse of getGear.
     * After the shift, 49 becomes 51, which has no case and returns the default "06 C0"; -1
     * becomes 1 and returns "06 99".
     */
    private static String getPower(int progress) {
        // 非零档位在表中后移两位
        if (progress != 0) {
            progress += 2;
        }
        // The default applies to any shifted value without a case; input from 0 to 48 reaches only
        // case 0 and cases 3 to 50.
        String rule = "06 C0";
        switch (progress) {
            case 0:
                rule = "06 72";
                break;
            case 1:
                rule = "06 99";
                break;
            case 3:
                rule = "06 EC";
                break;
            case 4:
                rule = "07 0E";
                break;
            case 5:
                rule = "07 2F";
                break;
            case 6:
                rule = "07 50";
                break;
            case 7:
                rule = "07 72";
                break;
            case 8:
                rule = "07 93";
                break;
            case 9:
                rule = "07 B4";
                break;
            case 10:
                rule = "07 D6";
                break;
            case 11:
                rule = "07 F7";
                break;
            case 12:
                rule = "08 18";
                break;
            case 13:
                rule = "08 3A";
                break;
            case 14:
                rule = "08 5B";
                break;
            case 15:
                rule = "08 7C";
                break;
            case 16:
                rule = "08 9E";
                break;
            case 17:
                rule = "08 BF";
                break;
            case 18:
                rule = "08 E0";
                break;
            case 19:
                rule = "09 02";
                break;
            case 20:
                rule = "09 23";
                break;
            case 21:
                rule = "09 44";
                break;
            case 22:
                rule = "09 66";
                break;
            case 23:
                rule = "09 87";
                break;
            case 24:
                rule = "09 A8";
                break;
            case 25:
                rule = "09 CA";
                break;
            case 26:
                rule = "09 F6";
                break;
            case 27:
                rule = "0A 17";
                break;
            case 28:
                rule = "0A 39";
                break;
            case 29:
                rule = "0A 5A";
                break;
            case 30:
                rule = "0A 7B";
                break;
            case 31:
                rule = "0A 9D";
                break;
            case 32:
                rule = "0A BE";
                break;
            case 33:
                rule = "0A DF";
                break;
            case 34:
                rule = "0B 01";
                break;
            case 35:
                rule = "0B 22";
                break;
            case 36:
                rule = "0B 4E";
                break;
            case 37:
                rule = "0B 70";
                break;
            case 38:
                rule = "0B 91";
                break;
            case 39:
                rule = "0B B2";
                break;
            case 40:
                rule = "0B D4";
                break;
            case 41:
                rule = "0B F5";
                break;
            case 42:
                rule = "0C 16";
                break;
            case 43:
                rule = "0C 38";
                break;
            case 44:
                rule = "0C 59";
                break;
            case 45:
                rule = "0C 7A";
                break;
            case 46:
                rule = "0C 9C";
                break;
            case 47:
                rule = "0C A8";
                break;
            case 48:
                rule = "0C BC";
                break;
            case 49:
                rule = "0C C6";
                break;
            case 50:
                rule = "0C D0";
                break;
        }
        return rule;
    }

    /**
     * Zero-pads to four hex digits and uppercases, so 200 gives "00C8". Values above 65535 keep
     * all their digits, and negatives give eight digits, because Integer.toHexString treats them
     * as unsigned.
     */
    private static String int2hex4(int num) {
        String hex = Integer.toHexString(num);
        int length = hex.length();
        if (length == 1) {
            hex = "000" + hex;
        } else if (length == 2) {
            hex = "00" + hex;
        } else if (length == 3) {
            hex = "0" + hex;
        }

        hex = hex.toUpperCase();
        return hex;
    }

    /**
     * Zero-pads to two hex digits and uppercases, so 10 gives "0A". A value above 255 keeps three
     * or more digits, which widens any command it is placed in.
     */
    private static String int2hex2(int num) {
        String hex = Integer.toHexString(num);
        int length = hex.length();
        if (length == 1) {
            hex = "0" + hex;
        }
        hex = hex.toUpperCase();
        return hex;
    }



}
