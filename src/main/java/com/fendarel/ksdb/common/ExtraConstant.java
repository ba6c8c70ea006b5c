/*
 * Shared string keys for values passed between screens or saved, plus a few int codes for massager
 * modes and ad categories. Each key is only a name: the code that writes a value and the code that
 * reads it must use the same constant, so the string value, not the Java field name, is what must
 * stay stable. Keys are grouped by feature: splash, per-model device and battery, cycle tracking,
 * alerts and massager settings. The int constants in this interface are codes, not keys.
 */
package com.fendarel.ksdb.common;

/**
 * 常量: intent 传递的关键字
 */
public interface ExtraConstant {


    //时间标签
    String TODAY_IS_PL = "TODAY_IS_PL";

    String TITLE="TITLE";



    //首次使用软件
    String SPLASH_FIRST_USE = "SPLASH_FIRST_USE";
    //校验标签
    String SPLASH_TAG = "SPLASH_TAG";
    //选择的设备
    String SPLASH_FIRST_SELECT="SPLASH_FIRST_SELECT";
    //选择的设备
    String SPLASH_SCAN_DEVICE="SPLASH_SCAN_DEVICE";
    /**
     * Distinct from SPLASH_SCAN_DEVICE, so the completion flag and the scan entry are kept under
     * separate keys and never overwrite each other.
     */
    String SPLASH_SCAN_DEVICE_COMPLETE="SPLASH_SCAN_DEVICE_COMPLETE";

    //体温基础值-体温点-排卵日
    String WOMEN_PL_DAY_FOR_TEMP="WOMEN_PL_DAY_FOR_TEMP";
    /**
     * Lower-case value, unlike most keys here; readers look up this exact string, so it must not
     * be changed to match the field name.
     */
    String WOMEN_IS_SETTING = "women_is_setting";




    //----------------------------------高频使用-----------------------------
    //已选择的设备mac地址
    String KEY_DEVICE = "KEY_DEVICE";
    //已设备1mac地址 --wd11
    String KEY_DEVICE_WD11="KEY_DEVICE_WD11";
    //已设备2mac地址 --wd12
    String KEY_DEVICE_WD12="KEY_DEVICE_WD12";
    String SHARE_USER_LIST="SHARE_USER_LIST";

    //电量
    String BATTERY = "BATTERY";
    //电量  --wd11
    String BATTERY_WD11="BATTERY_WD11";
    //电量  --wd12
    String BATTERY_WD12="BATTERY_WD12";
    //设备style
    String KEY_DEVICE_STYLE = "KEY_DEVICE_STYLE";
    //----------------------------------高频使用-----------------------------




    //电量 -- 上次   WD10
    String LAST_POWER = "LAST_POWER";
    //电量 -- 上次 WD11
    String LAST_POWER_WD11="LAST_POWER_WD11";
    //电量 -  上次 WD12
    String LAST_POWER_WD12="LAST_POWER_WD12";

    //最新的历史数据
    String KEY_MESSAGE_TEMP_HISTORY = "KEY_MESSAGE_TEMP_HISTORY";


    //openid
    String DEVICE_TOKEN = "DEVICE_TOKEN";
    //jpush id
    String DEVICE_TOKEN_JPUSH = "DEVICE_TOKEN_JPUSH";
    //ID
    String ID = "ID";


    //监护人
    String USER_NAME = "USER_NAME";



    //历史记录 -- 最后同步时间
    String SYNC_DATE="SYNC_DATE";
    /**
     * FIRST_DATE and CURRENT_TIME sit beside SYNC_DATE as separate keys, so writing one of them
     * leaves the others unchanged.
     */
    String FIRST_DATE="FIRST_DATE";
    String CURRENT_TIME="CURRENT_TIME";
    //焦点
    String PASTEIMG = "pasteimg";
    //症状
    String SYMPTOMS = "symptoms";


    //温度
    String TEMPERATURE_UINT="TEMPERATURE_UINT";

    //初次同步
    String WOMEN_IS_FIRST="WOMEN_IS_FIRST";
    //第一次连接
    String WOMEN_IS_FIRST_CONNECT="WOMEN_IS_FIRST_CONNECT";

    //新生儿-》是否第一次查看当前天
    String MASSAGE_USE_1="MASSAGE_USE_1";
    //新生儿-》是否第一次查看当前周
    String MASSAGE_USE_2="MASSAGE_USE_2";
    //新生儿-》是否第一次查看当前月
    String MASSAGE_USE_3="MASSAGE_USE_3";
    //新生儿-》是否第一次查看当前年
    String MASSAGE_USE_4="MASSAGE_USE_4";
    /**
     * The three women_jq_* keys use lower-case values; date, week and day are stored under
     * separate keys and must be read back with these same constants.
     */
    String WOMEN_JQ_DATE="women_jq_date";
    String WOMEN_JQ_WEEK="women_jq_week";
    String WOMEN_JQ_DAY="women_jq_day";


    //措施
    String WARN_MUSIC="warn_music";
    /**
     * Like WARN_MUSIC these values are lower case and spelled as written ("shoke"); any stored or
     * passed value is found only by this exact string.
     */
    String WARN_SHOKE="warn_shoke";
    String WARN_DATE="warn_date";
    //警报次数
    String WARNING_TIMES="WARNING_TIMES";

    //按摩器--内容
    String MASSAGER_PROGRAM_DATA="MASSAGER_PROGRAM_DATA";
    //按摩器--程序布尔
    String IS_SYNC_COMPLITE="IS_SYNC_COMPLITE";
    //按摩器--程序等级
    String PROGRAM="PROGRAM";
    //按摩器--程序ID
    String PROGRAM_ID="PROGROM_ID";
    //按摩器--程序标题
    String PROGRAM_TITLE="PROGROM_TITLE";
    //按摩器--程序描述
    String PROGRAM_DESC="PROGROM_DESC";
    //按摩器--暂停关机时间
    String MASSAGER_PAUSE_TIME = "MASSAGER_PAUSE_TIME";
    //按摩器--扫描设备名
    String MASSAGER_LAST_DEVICE = "MASSAGER_LAST_DEVICE";
    //按摩器--程序上次博闻
    String MASSAGER_LAST_PROGRAM = "MASSAGER_LAST_PROGRAM";
    //按摩器--程序上次ID
    String MASSAGER_LAST_ID = "MASSAGER_LAST_ID";
    //按摩器--程序上次Level
    String MASSAGER_LAST_LEVEL = "MASSAGER_LAST_LEVEL";
    //按摩器--双控程序上次1强度
    String MASSAGER_LAST_LEVEL1 = "MASSAGER_LAST_LEVEL1";
    //按摩器--双控程序上次2强度
    String MASSAGER_LAST_LEVEL2 = "MASSAGER_LAST_LEVEL2";
    //按摩器--上次组合模式
    String MASSAGER_LAST_USE = "MASSAGER_LAST_USE";
    //按摩器--DIY
    int MASSAGER_LAST_DIY = 10001;
    //按摩器--默认
    int MASSAGER_LAST_DEFULT = 10002;
    //按摩器--程序上次节目
    String MASSAGER_LAST_INFOS = "MASSAGER_LAST_IINFOS";


    /**
     * One splash key per device family, next to SPLASH_FIRST_SELECT, so each family's flag is kept
     * apart.
     */
    String SPLASH_PRESSURE="SPLASH_PRESSURE";
    String SPLASH_GLUCOSE="SPLASH_GLUCOSE";
    String SPLASH_BABY="SPLASH_BABY";
    String SPLASH_WOMEN="SPLASH_WOMEN";


    /**
     * POSITION and DIY_BEAN, like POSITION_NAME, POSITION_DESC and POSITION_IMG below, carry one
     * selected item's data under separate keys.
     */
    String POSITION="POSITION";
    String DIY_BEAN="DIY_BEAN";


    String POSITION_NAME="POSITION_NAME";
    String POSITION_DESC="POSITION_DESC";
    String POSITION_IMG="POSITION_IMG";

    /**
     * Lower-case value; as with the other keys, the string itself must stay as written for lookups
     * to match.
     */
    String TEMP_DEFAULT_USER_HEAD="temp_default_user_head";

    //蓝牙开启状态
    String BLUETOOTH_ONOFF="BLUETOOTH_ONOFF";
    //宝宝名称
    String BABY_NAME="BABY_NAME";
    //宝宝昵称
    String BABY_NIKENAME="BABY_NIKENAME";



    /**
     * KEY_MESSAGE and KEY_MESSAGE_TYPE differ from the KEY_MESSAGE_POWER, TEMP and BATT keys, so a
     * message and its type can sit side by side with those readings in one Intent or Bundle.
     */
    String KEY_MESSAGE = "KEY_MESSAGE";
    String KEY_MESSAGE_TYPE = "KEY_MESSAGE_TYPE";

    String KEY_MESSAGE_POWER = "KEY_MESSAGE_POWER";
    String KEY_MESSAGE_TEMP = "KEY_MESSAGE_TEMP";
    String KEY_MESSAGE_BATT = "KEY_MESSAGE_BATT";
    String KEY_DEVICE_LIST = "KEY_DEVICE_LIST";


    //轮序排卵日
    String WOMEN_BASE_TEMP_PL = "WOMEN_BASE_TEMP_PL";
    //整个周期所有温度
    String WOMEN_BASE_TEMP_ALL = "WOMEN_BASE_TEMP_ALL";
    //轮序排卵日最小的体温
    String WOMEN_BASE_TEMP = "WOMEN_BASE_TEMP";

    //广告界面
    //广告界面---首页
    int AD_CATEGORY_HOME=1;
    //广告界面---宝宝
    int AD_CATEGORY_BABY=2;
    //广告界面---女性
    int AD_CATEGORY_WOMEN=3;
    /**
     * Pressure and glucose continue the 1 to 3 numbering, so the five ad categories take values 1
     * to 5 with no gaps or repeats.
     */
    int AD_CATEGORY_PRESSURE=4;
    int AD_CATEGORY_GLUCOSE=5;




}
