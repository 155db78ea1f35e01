/*
 * Holds the fixed data for the AITALK voice screens: greeting and hint phrases, help menu tables,
 * module and package names, wake-word ids and integer scene codes. Most members are compile-time
 * constants. The tables that vary by device are built once by private static builders during class
 * initialization, reading GlobalConfig.isPhoneSupport() and the ReleaseChannel checks at that
 * moment. The help title array and the help detail table are chosen by the same two conditions, so
 * their indexes stay aligned. Nothing is recomputed later, so a change in those flags after the
 * class loads does not reach these arrays.
 */
package com.ellaza.wedrive.launcher.view.aitalkpage.service;

import com.ellaza.wedrive.launcher.GlobalConfig;
import com.ellaza.wedrive.launcher.ReleaseChannel;

import java.util.HashMap;

/**
 * AITALK 所用到的常量
 */
public class AitalkConstants {
    /**
     * Type codes 1 to 3 use the same values as SCENE_WX_LOCATION through SCENE_WX_LOCATION_N
     * below, so an int holding one cannot be told apart from the other by value alone.
     */
    public static final int LAUNCHER_TYPE = 3;
    public static final int OTHER_TYPE = 1;
    public static final int MUSIC_TYPE = 2;

    /**
     * Six greeting strings held in one shared array; final fixes only the reference, so the
     * elements themselves can still be changed.
     */
    public static final String[] GUIDE_ANSWER_AITALK = new String[]{
            "有什么需要？",
            "主人，您好",
            "主人我来了？",
            "需要帮忙吗？",
            "有什么可以帮您？",
            "嘿，主人您好"};

    /**
     * Static fields are initialized in textual order, so this builder runs before the fields below
     * and sees the phone-support flag as it is when the class first loads.
     */
    public static final String[][] GUIDE_MESSAGE_AITALK = getGUIDE_MESSAGE_AITALK();


    /**
     * Returns a jagged table of three rows of suggestion phrases. With phone support every row has
     * 5 entries; without it the two dialing phrases are dropped, leaving rows of 4, 4 and 5, so
     * readers must use each row's own length rather than a fixed column count.
     */
    private static String[][] getGUIDE_MESSAGE_AITALK() {
        String[][] str;
        if (GlobalConfig.isPhoneSupport()) {
            str = new String[][]{{"导航去机场", "播放王菲的歌", "打电话给小王", "上海的天气", "讲个笑话"},
                    {"我要回家", "附近的加油站", "呼叫10086", "我要听相声", "空气质量如何"},
                    {"附近的中餐馆", "百科一下牛顿", "播报新闻", "大盘指数", "播放音乐"}};
        } else {
            // Same rows minus the two dialing examples; the third row is identical in both
            // branches.
            str = new String[][]{{"导航去机场", "播放王菲的歌", "上海的天气", "讲个笑话"},
                    {"我要回家", "附近的加油站", "我要听相声", "空气质量如何"},
                    {"附近的中餐馆", "百科一下牛顿", "播报新闻", "大盘指数", "播放音乐"}};
        }
        return str;
    }


    /**
     * Titles of the help groups; the title at index i heads row i of CHILD_HELP_AITALK.
     */
    public static final String[] GROUP_HELP_AITALK = getGROUP_HELP_AITALK();

    /**
     * When the build is on neither the Ap31 nor the 21M channel, all eight groups are returned and
     * phone support is not consulted. Otherwise the list has six groups with phone support or five
     * without, the call group being the one removed.
     */
    private static String[] getGROUP_HELP_AITALK() {
        String[] str;
        // Both channel checks must be false to reach the eight-group list; if either channel check
        // is true, one of the shorter lists is used.
        if (!ReleaseChannel.isAp31Channel() && !ReleaseChannel.is21MChannel()) {
            //小新
            str = new String[]{"全程唤醒语音", "快捷操作", "导航/搜周边", "打电话", "听音乐/FM", "问答", "听新闻", "退出语音"};
        } else {
            if (GlobalConfig.isPhoneSupport()) {
                str = new String[]{"导航/搜周边", "打电话", "听音乐/FM", "问答", "听新闻", "退出语音"};
            } else {
                str = new String[]{"导航/搜周边", "听音乐/FM", "问答", "听新闻", "退出语音"};
            }
        }

        return str;
    }


    /**
     * Built after GROUP_HELP_AITALK but from the same conditions, so its row count matches that
     * array's length: 8, 6 or 5.
     */
    public static final String[][] CHILD_HELP_AITALK = getCHILD_HELP_AITALK();

    /**
     * Each row starts with a heading sentence followed by example utterances, so a row holds its
     * length minus one phrases; for the call row of the full list that is 3 - 1 = 2 phrases.
     */
    private static String[][] getCHILD_HELP_AITALK() {
        String[][] str;
        if (!ReleaseChannel.isAp31Channel() && !ReleaseChannel.is21MChannel()) {
            //小新
            str = new String[][]{{"全程唤醒语音，您可以说：", "你好，小新"},
                    {"您可以直接输入以下指令进行快捷操作：", "音乐/FM：播放上一首、播放下一首、暂停播放、继续播放、播放音乐", "地图：放大地图、缩小地图"},
                    {"启动语音后，进行导航或搜索相关操作，您可以说：", "导航去机场", "我要回家/去公司", "放大地图/缩小地图", "停止导航", "附近的加油站"},
                    {"启动语音后，进行电话相关操作，您可以说：", "打电话给小王", "呼叫10086"},
                    {"启动语音后，进行音乐/FM相关操作，您可以说：", "暂停播放/继续播放", "我要听王菲的歌", "上一首/下一首", "我要听相声", "顺序播放/随机播放/循环播放"},
                    {"启动语音后，进行问答查询操作，您可以说：", "讲个笑话", "查看天气", "空气质量如何", "中秋节是几号", "白羊座本周运势", "大盘指数", "来一首李白的静夜思", "百科一下牛顿"},
                    {"启动语音后，进行新闻播报操作，您可以说：", "播报新闻", "退出新闻", "播报娱乐新闻"},
                    {"启动语音后，想要退出语音，您可以说：", "再见", "拜拜"}};
        } else {
            // The two leading groups of the full list are absent here, so rows start at navigation
            // and the call row is second, matching the title order in GROUP_HELP_AITALK.
            if (GlobalConfig.isPhoneSupport()) {
                str = new String[][]{{"启动语音后，进行导航或搜索相关操作，您可以说：", "导航去机场", "我要回家/去公司", "放大地图/缩小地图", "停止导航", "附近的加油站"},
                        {"启动语音后，进行电话相关操作，您可以说：", "打电话给小王", "呼叫10086"},
                        {"启动语音后，进行音乐/FM相关操作，您可以说：", "暂停播放/继续播放", "我要听王菲的歌", "上一首/下一首", "我要听相声", "顺序播放/随机播放/循环播放"},
                        {"启动语音后，进行问答查询操作，您可以说：", "讲个笑话", "查看天气", "空气质量如何", "中秋节是几号", "白羊座本周运势", "大盘指数", "来一首李白的静夜思", "百科一下牛顿"},
                        {"启动语音后，进行新闻播报操作，您可以说：", "播报新闻", "退出新闻", "播报娱乐新闻"},
                        {"启动语音后，想要退出语音，您可以说：", "再见", "拜拜"}};
            } else {
                // Five rows with the call row omitted, aligned with the five-title list.
                str = new String[][]{{"启动语音后，进行导航或搜索相关操作，您可以说：", "导航去机场", "我要回家/去公司", "放大地图/缩小地图", "停止导航", "附近的加油站"},
                        {"启动语音后，进行音乐/FM相关操作，您可以说：", "暂停播放/继续播放", "我要听王菲的歌", "上一首/下一首", "我要听相声", "顺序播放/随机播放/循环播放"},
                        {"启动语音后，进行问答查询操作，您可以说：", "讲个笑话", "查看天气", "空气质量如何", "中秋节是几号", "白羊座本周运势", "大盘指数", "来一首李白的静夜思", "百科一下牛顿"},
                        {"启动语音后，进行新闻播报操作，您可以说：", "播报新闻", "退出新闻", "播报娱乐新闻"},
                        {"启动语音后，想要退出语音，您可以说：", "再见", "拜拜"}};
            }
        }
        return str;
    }


    /**
     * Replies for commands that were not understood, each pairing the complaint with an example of
     * what to say.
     */
    public static final String[] COMMAND_GIDELANGUAGE_NOSUPPORT = getCOMMAND_GIDELANGUAGE_NOSUPPORT();

    /**
     * Builds four hints with phone support and three without. The three shared hints keep the same
     * relative order, so index 3 exists only in the four-entry version.
     */
    private static String[] getCOMMAND_GIDELANGUAGE_NOSUPPORT() {
        String[] str;
        if (GlobalConfig.isPhoneSupport()) {
            str = new String[]{"没听懂，你可以说打电话给某人", "理解不了，您可以说播放谁谁的歌", "听不懂，您可以说导航到某地", "听不明白，您可以说播放儿童故事"};
        } else {
            str = new String[]{"理解不了，您可以说播放谁谁的歌", "听不懂，您可以说导航到某地", "听不明白，您可以说播放儿童故事"};
        }
        return str;
    }


    /**
     * Four hints for speech that was not captured clearly; their count does not depend on any
     * flag.
     */
    public static final String[] COMMAND_GIDELANGUAGE_NORECORD = new String[]{
            "没听清，在安静环境下再试试",
            "听不清，放开音量再试试",
            "没听清，放慢语速再试试",
            "听不清，用普通话再试试"};

    /**
     * Seven farewell lines, fixed regardless of device or channel.
     */
    public static final String[] COMMAND_GIDELANGUAGE_EXITAITALK = new String[]{
            "拜拜",
            "再见",
            "再见，主人",
            "拜",
            "先走了，拜拜",
            "我先走了，拜",
            "好的，一会见"};

    /**
     * Double-brace initialization: an anonymous HashMap subclass whose instance block adds a
     * single entry mapping the launcher package name to the home module name. The key and value
     * are compile-time constant strings declared below; the compiler inlines them, so they already
     * hold their values here even though their declarations come later. The map stays mutable, as
     * final only fixes the field's reference.
     */
    public static final HashMap<String, String> MODULE_NAME = new HashMap<String, String>() {{
        put(Packagename_WeDriveLauncher, MODULENAME_WeDriveLAUNCHER);
    }};

    // 包名
    public static final String MODULENAME_WeDriveLAUNCHER = "WeDriveHome";
    /**
     * Only MODULENAME_WeDriveLAUNCHER is placed in MODULE_NAME; this name and the navigation and
     * XMLY package names are not entries of that map.
     */
    public static final String MODULENAME_WeDriveNOMAL = "WeDriveNone";
    public static final String Packagename_WeDriveNavi = "com.ellaza.android.carnavi";
    public static final String Packagename_WeDriveXMLY = "com.ximalaya.ting.android.car";
    public static final String Packagename_WeDriveLauncher = "com.wedrive.welink.launcher";

    /**
     * 903 to 905 sit directly after SCENE_RECORD_NONEXTPAGE and SCENE_RECORD_NEXTPAGE (901, 902)
     * and before SCENE_NEWS_PRIPAGE (906), so these start codes share one contiguous run with
     * scene codes.
     */
    public static final int START_AITALK = 903;//已开启aitalk
    public static final int START_AITALK_FILE = 904;//开启离线车载版空引擎
    public static final int START_NAVADDRES_FILE = 905;//开启在线地址

    //唤醒词自定义Id
    public static final String AWAEUPZD = "0";//召唤
    public static final String AWAEUPPRE = "1";//上一首
    public static final String AWAEUPNEXT = "2";//下一首
    public static final String AWAEUPPAUSE = "3";//暂停播放
    public static final String AWAEUPCONTITUE = "4";//继续播放
    public static final String AWAEUPPLAY = "5";//播放音乐
    public static final String AWAEUPZOOMOUT = "6";//缩小地图
    public static final String AWAEUPZOOMIN = "7";//放大地图
    // 组内识别
    public static final int SCENE_NO = 0;
    public static final int SCENE_WX_LOCATION = 1;//微信 分享位置
    public static final int SCENE_WX_LOCATION_Y = 2;//微信 分享位置Y
    public static final int SCENE_WX_LOCATION_N = 3;//微信 分享位置N
    public static final int SCENE_WX_NOSUPPORTCOMMAND = 4;//微信 不支持的命令
    public static final int SCENE_WX_NOSUPPORTCOMMAND_DOUBLE = 5;//微信不支持命令的二次命令
    public static final int SCENE_WX_LOCATION_GROUP = 6;//微信群分享位置
    public static final int SCENE_WX_GROUP_EXIT = 7;//微信组内退出
    //WeChat Answer
    public static final int SCENE_WX_ANSWER = 8;//微信问答
    public static final int SCENE_WX_ANSWER_EXIT = 9;//退出微信问答
    public static final int SCENE_WX_ANSWER_NO_SPEEK = 10;//微信问答未说话


    /**
     * 31 sits next to the record and exit codes 21 to 30 declared further down, not in the 900
     * range that follows.
     */
    public static final int SCENE_CLOSEAITALK = 31;//关闭AITALK
    /**
     * 906 to 926 continue the run started at 901 but are not declared in value order: 925 and 926
     * come before the install codes 919 to 924.
     */
    public static final int SCENE_NEWS_PRIPAGE = 906;//新闻上一页
    public static final int SCENE_NEWS_NOPAGE = 907;//新闻没有上一页
    public static final int SCENE_DRIVING_NOPAGE = 908;//行车记录仪不存在
    public static final int SCENE_DRIVING_ZHUAPAI = 909;//行车记录仪抓拍
    public static final int SCENE_DRIVING_OPEN = 910;//行车记录仪亮屏
    public static final int SCENE_DRIVING_OPEN_VIDEO = 911;//行车记录仪录像
    public static final int SCENE_DRIVING_CLOSE_VIDEO = 912;//停止录像
    public static final int SCENE_DRIVING_JC_VIDEO = 913;//紧急录像
    public static final int SCENE_DRIVING_JJ_VIDEO = 914;//加锁录像
    public static final int SCENE_DRIVING_XH_VIDEO = 915;//循环录像
    public static final int SCENE_DRIVING_XZ_VIDEO = 916;//行车记录仪启动录像
    public static final int SCENE_DRIVING_SETTING = 917;//行车记录仪设置
    public static final int SCENE_DRIVING_CLOSE = 918;//关闭行车记录仪
    public static final int SCENE_GO_COMPANY_NOSUPPORT = 925;//去公司不支持
    public static final int SCENE_GO_HOME_NOSUPPORT = 926;//回家不支持

    //语音启动
    public static final int SCENE_APP_INSTALL = 919;//应用在线安装
    public static final int SCENE_APP_INSTALL_1 = 920;//应用在线安装1
    public static final int SCENE_APP_INSTALL_2 = 921;//应用在线安装2
    public static final int SCENE_APP_INSTALL_3 = 922;//应用在线安装3
    public static final int SCENE_APP_INSTALL_4 = 923;//应用在线安装4
    public static final int SCENE_APP_INSTALL_5 = 924;//应用在线安装5

    //导航
    public static final int SCENE_NAVI_ZOOM_OUT = 1031;//缩小地图
    public static final int SCENE_NAVI_ZOOM_IN = 1030;//放大地图
    public static final int SCENE_ANSWER = 1032;//问答
    /**
     * Values in this block are unrelated to each other (376, 59, 55, 28, 504 and so on), so no
     * range test can select them; each must be matched individually.
     */
    public static final int SCENE_QQMUSIC_START_CONNECT = 376;//qqmusic开始连接
    public static final int SCENE_TELPHONE_MORERESULT_DOUBLE = 59;//拨打电话多个结果二次
    public static final int SCENE_TELPHONE_MORERESULT_OVER_DOUBLE = 55;//拨打电话多个结果最终结果二次
    public static final int SCENE_EXITAITALK = 28;//退出aitalk
    public static final int SCENE_EXITAPP_XMLY = 504;//退出喜马拉雅
    public static final int SCENE_TELPHONE_DOUBLE = 45;//电话拨打二次
    /**
     * News codes 121 to 127 are spread across several blocks of this class; 128 is
     * SCENE_START_XMLYMUSIC, declared with the music codes.
     */
    public static final int SCENE_NEWS_N = 126;
    public static final int SCENE_NEWS_EXIT = 127;//退出新闻
    public static final int SCENE_WEATHER_NORESULT = 81;//天气没有结果
    public static final int SCENE_WEATHER_NORESULT_DOUBLE = 82;//天气没有结果二次
    public static final int SCENE_WEATHER_RESULT = 83;//天气结果
    public static final int SCENE_BAIKE_RESULT = 803;//百科结果
    public static final int SCENE_NEWS_NUMBER = 122;//新闻结果
    public static final int SCENE_NEWS_OVER = 121;//新闻结果
    public static final int SCENE_START_NAVI_Y = 161;//开始导航Y
    public static final int SCENE_START_NAVI_N = 162;//开始导航N
    public static final int SCENE_EXIT_NAVI = 163;//退出导航
    public static final int SCENE_NAVI_TO_MORERESULT_OVER_NOSUPPORTCOMMAND = 179;//导航多个结果结束不支持

    //组内
    public static final int SCENE_WX_MESSAGE_PAGE = 361;//组内微信消息
    public static final int SCENE_WX_MESSAGE_SETTING_PAGE = 363;//设置页面
    public static final int SCENE_WX_MESSAGE_PAGE_NOLOGIN = 362;//微信消息未登录页面
    public static final int SCENE_LOGIN_PAGE = 359;//登录页面
    public static final int SCENE_REGISTER_PAGE = 360;//注册页面
    public static final int SCENE_OPEN_HELP_COMMONPROBLEM = 366;//常见问题
    //in OTHER_TYPE
    public static final int SCENE_OTHERERR = 27;//其它异常
    /**
     * Record and error codes here span 21 to 30; 25 and 29 are not assigned, and 28 is
     * SCENE_EXITAITALK declared earlier.
     */
    public static final int SCENE_RECORD_NOSOUND = 21;//没有说话，请开始听你说
    public static final int SCENE_RECORD_NOSOUND_DOUBLE = 22;//没有说话，请开始听你说2
    public static final int SCENE_RECORD_FAIL = 30;//录音失败
    public static final int SCENE_RECORD_NOSUPPORTCOMMAND = 24;//不支持的命令

    public static final int SCENE_OPEN_MOREPAGE = 367;//打开更多页面


    public static final int SCENE_OPEN_SETTING = 354;//设置界面
    public static final int SCENE_CONTACT_CS = 357;//联系客服
    public static final int SCENE_WX_SETTING = 358;//微信设置

    /**
     * 371 is not assigned between SCENE_WX_NO_DISTURB and SCENE_WX_NO_DISTURB_CLOSE.
     */
    public static final int SCENE_WX_NO_DISTURB = 370;//免打扰模式
    public static final int SCENE_WX_NO_DISTURB_CLOSE = 372;//关闭免打扰模式
    public static final int SCENE_OPEN_AWAKE = 373;
    public static final int SCENE_CLOSE_AWAKE = 374;
    //关闭微信
    public static final int SCENE_WX_EXIT = 375;//微信关闭
    public static final int SCENE_AITALK_SETTING_PAGE = 364;//aitalk设置界面
    //语音启动
    public static final int SCENE_OPEN_HELP = 355;//打开帮助
    public static final int SCENE_OPEN_HELP_ADAPTIONLIST = 365;//打开适配列表
    public static final int SCENE_OPEN_TELPHONE_CALLLOG = 351;//打开通话记录
    public static final int SCENE_OPEN_TELPHONE_MISSCALL = 352;//打开未接来电
    public static final int SCENE_OPEN_TELPHONE_BOOK = 353;//打开电话本
    public static final int SCENE_OPEN_HELP_MY = 356;//打开帮助我的
    public static final int SCENE_OPEN_NAVIGUIDE = 201;//打开导航
    public static final int SCENE_OPEN_NAVIGUIDE_FAIL = 202;//打开导航失败
    public static final int SCENE_OPEN_ROADSIGNAGE = 203;//打开道路标识牌
    public static final int SCENE_OPEN_MAIN = 204;//打开语音
    /**
     * WeChat send codes run 700 to 716 without gaps, in declaration order.
     */
    public static final int SCENE_WECHAT_SEND = 700;//微信发送消息
    public static final int SCENE_WECHAT_SEND_NORESULT = 701;//微信发送消息没有结果
    public static final int SCENE_WECHAT_SEND_NORESULT_NOSUPPORTCOMMAND = 702;//微信发送消息没有结果不支持
    public static final int SCENE_WECHAT_SEND_NORESULT_NOSUPPORTCOMMAND_DOUBLE = 703;//微信发送消息没有结果不支持
    public static final int SCENE_WECHAT_SEND_NORESULT_DOUBLE = 704;//微信发送消息没有结果二次
    public static final int SCENE_WECHAT_SEND_ONERESULT = 705;//微信发送消息一个结果
    public static final int SCENE_WECHAT_SEND_ONERESULT_Y = 706;//微信发送消息一个结果Y
    public static final int SCENE_WECHAT_SEND_ONERESULT_N = 707;//微信发送消息一个结果N
    public static final int SCENE_WECHAT_SEND_ONERESULT_NOSUPPORTCOMMAND = 708;//微信发送消息一个结果不支持
    public static final int SCENE_WECHAT_SEND_ONERESULT_NOSUPPORTCOMMAND_DOUBLE = 709;//微信发送消息一个结果不支持的二次
    public static final int SCENE_WECHAT_SEND_MORERESULT = 710;//微信发送多个结果表
    public static final int SCENE_WECHAT_SEND_MORERESULT_N = 711;//微信发送多个结果表N
    public static final int SCENE_WECHAT_SEND_MORERESULT_Y = 712;//微信发送多个结果表Y
    public static final int SCENE_WECHAT_SEND_MORERESULT_OVER = 713;//微信发送多个结果表结束
    public static final int SCENE_WECHAT_SEND_MORERESULT_OVER_DOUBLE = 714;//微信发送多个结果二次
    public static final int SCENE_WECHAT_SEND_MORERESULT_NOSUPPORTCOMMAND = 715;//微信发送多个结果不支持
    public static final int SCENE_WECHAT_SEND_MORERESULT_NOSUPPORTCOMMAND_DOUBLE = 716;//微信发送多个结果不支持二次


    //wedrive组内 电话
    public static final int SCENE_WEDRIVE_PHONECALL_TOAST = 60;//电话提示
    public static final int SCENE_WEDRIVE_PHONE = 61;//快速拨打电话
    public static final int SCENE_WEDRIVE_TXL = 62;//通讯录
    //救援
    public static final int SCENE_WEDRIVE_RESCUE = 601;//救援
    public static final int SCENE_WEDRIVE_RESCUE_NOSUPPORT = 604;//救援
    public static final int SCENE_WEDRIVE_RESCUE_FIRST = 602;//救援
    public static final int SCENE_WEDRIVE_RESCUE_SECOND = 603;//救援
    public static final int SCENE_WEDRIVE_RESCUE_CANCEL = 605;//救援
    /**
     * 690 to 693 form the group reply set; 691 is declared before 690.
     */
    public static final int SCENE_WEDRIVE_WXREPLY_CANCEL = 691;//组内回复取消
    public static final int SCENE_WXREPLY_OVER = 690;//组内回复结束
    public static final int SCENE_WXREPLY_OVER_NOSUPPORTCOMMAND = 692;//组内回复不支持
    public static final int SCENE_WXREPLY_OVER_NOSUPPORTCOMMAND_DOUBLE = 693;//组内回复二次

    public static final int SCENE_NEWS_OVER_DOUBLE = 123;//新闻结果二次
    public static final int SCENE_NEWS_OVER_NOSUPPORTCOMMAND_DOUBLE = 125;//新闻结果不支持二次
    public static final int SCENE_NEWS_OVER_NOSUPPORTCOMMAND = 124;//新闻结果不支持
    //音乐
    public static final int SCENE_START_QQMUSIC = 120;
    public static final int SCENE_START_XMLYMUSIC = 128;
    public static final int SCENE_MUSIC_LOCAL = 119;
    public static final int SCENE_MUSIC_NO_SOUND_SOURCE = 113;
    public static final int SCENE_MUSIC_ORDER = 101;
    public static final int SCENE_MUSIC_PLAY23 = 102;
    public static final int SCENE_MUSIC_OPENMUSIC = 104;
    public static final int SCENE_MUSIC_SEARCH = 105;
    public static final int SCENE_MUSIC_SEARCH_NORESULT = 112;
    public static final int SCENE_MUSIC_EXIT = 111;
    public static final int SCENE_MUSIC_UNINSTALL = 114;
    /**
     * 23 and 26 belong with the record codes 21 to 30 declared in the OTHER_TYPE block above.
     */
    public static final int SCENE_RECORD_NONET = 23;//没有网络
    public static final int SCENE_RECORD_NORECOGINITION = 26;//语音命令无法识别，请重新说一句
    public static final int SCENE_RECORD_NONEXTPAGE = 901;//没有下一张
    public static final int SCENE_RECORD_NEXTPAGE = 902;//有下一张

    /**
     * All 25 navigation setting codes from 266 to 290 are assigned in this block, but not in
     * numeric order; 266 and 267 appear late in the block.
     */
    public static final int SCENE_MANUAL_NAVI_NOREGISTER = 268;//没有注册，请手动导航
    public static final int SCENE_NAVI_DAYLIGHT = 275;//白天
    public static final int SCENE_NAVI_NIGHT = 276;//夜间
    public static final int SCENE_NAVI_2D_HEADUP = 284;//2D车头朝上
    public static final int SCENE_NAVI_AUTOMATIC_REGULATING_SCALE = 289;//自动调整比例尺
    public static final int SCENE_NAVI_START = 285;//开始导航
    public static final int SCENE_NAVI_REGULATING_SCALE = 288;//调整比例尺
    public static final int SCENE_NAVI_CLOSE_ROAD_CAMERA = 281;//关闭道路监控播报
    public static final int SCENE_NAVI_OPEN_ROAD_CAMERA = 280;//开启道路监控播报
    public static final int SCENE_NAVI_CLOSE_TRAFFIC_BROADCAST = 283;//关闭交通广播
    public static final int SCENE_NAVI_OPEN_TRAFFIC_BROADCAST = 282;//开启交通广播
    public static final int SCENE_NAVI_3D = 277;//开启3D
    public static final int SCENE_NAVI_HEADUP = 278;//开启车头朝上
    public static final int SCENE_NAVI_NORTH_2D = 279;//开启2D北向
    public static final int SCENE_NAVI_FAVORITE = 273;//开启我的收藏
    public static final int SCENE_NAVI_SETTING = 274;//开启我的导航设置
    public static final int SCENE_NAVI_SIMULATION = 286;//开启模拟导航
    public static final int SCENE_NAVI_ALLROUTES = 266;//开启全程路线
    public static final int SCENE_NAVI_OPENROAD = 267;//开启路况
    public static final int SCENE_NAVI_OUT_IN = 269;//开启出入口
    public static final int SCENE_NAVI_DOWN_MAP = 270;//开启地图下载
    public static final int SCENE_NAVI_DOWN_MAP_MANAGER = 290;//地图下载管理
    public static final int SCENE_NAVI_MY_SCHEDULE = 287;//我的日程
    public static final int SCENE_NAVI_HISTORY_DESTINATION = 271;//历史目的地
    public static final int SCENE_NAVI_HISTORY_RECORD = 272;//历史记录

    /**
     * Telephone codes run from 41 to 59; 45, 55 and 59 are declared in earlier blocks, and 50 and
     * 57 are not assigned.
     */
    public static final int SCENE_TELPHONE = 41;//电话拨打


    public static final int SCENE_TELPHONE_NOSUPPORT = 42;//电话拨打不支持
    public static final int SCENE_TELPHONE_NORESULT = 43;//电话拨打没有结果
    public static final int SCENE_TELPHONE_NORESULT_NOSUPPORTCOMMAND = 44;//电话拨打，没有结果，快捷操作不支持
    public static final int SCENE_TELPHONE_ONERESULT = 46;//电话拨打，单个结果
    public static final int SCENE_TELPHONE_ONERESULT_Y = 47;//电话拨打，单个Y
    public static final int SCENE_TELPHONE_ONERESULT_N = 48;//电话拨打，单个N
    public static final int SCENE_TELPHONE_ONERESULT_NOSUPPORTCOMMAND = 49;//电话拨打，单个不支持
    public static final int SCENE_TELPHONE_MORERESULT = 51;//电话拨打，多个结果
    public static final int SCENE_TELPHONE_MORERESULT_N = 52;//电话拨打，多个N
    public static final int SCENE_TELPHONE_MORERESULT_Y = 53;//电话拨打，多个结果Y
    public static final int SCENE_TELPHONE_MORERESULT_OVER = 54;//电话拨打多个结果最终结果
    public static final int SCENE_TELPHONE_MORERESULT_OVER_NOSUPPORTCOMMAND = 56;//电话拨打多个结果最终结果不支持
    public static final int SCENE_TELPHONE_MORERESULT_NOSUPPORTCOMMAND = 58;//电话拨打多个结果不支持

    /**
     * 801 and 802 pair with SCENE_BAIKE_RESULT (803) declared earlier, completing the run 801 to
     * 803.
     */
    public static final int SCENE_BAIKE_NORESULT = 801;//没有结果
    public static final int SCENE_BAIKE_NORESULT_DOUBLE = 802;//没有结果

    /**
     * 180 to 192 continue the navigation codes 161 to 179 declared in other blocks.
     */
    public static final int SCENE_NAVI_TO_HOME = 180;//回家
    public static final int SCENE_NAVI_TO_HOME_NOSET = 181;//回家没有设置
    public static final int SCENE_NAVI_TO_COMPANY = 182;//去公司
    public static final int SCENE_NAVI_TO_COMPANY_NOSET = 183;//去公司没有设置
    public static final int SCENE_NAVI_TO_MYPOSITION = 184;//我的位置支持
    public static final int SCENE_NAVI_TO_PERIPHERY_SUPPORT = 185;//支持周边搜索
    public static final int SCENE_NAVIGROUP_REPLY_MESSAGE = 186;//导航回复消息
    public static final int SCENE_NAVI_EXITSCENE = 187;//组内退出场景
    public static final int SCENE_NAVI_EXIT_NOMAP_PAGE = 192;//没有地图
    //组内识别
    public static final int SCENE_NAVI_EXIT_Y = 188;
    public static final int SCENE_NAVI_EXIT_N = 189;
    public static final int SCENE_NAVI_EXIT_NOSUPPORT = 190;
    public static final int SCENE_NAVI_EXIT_NOSUPPORT_DOUBLE = 191;
    /**
     * Stop codes 261 to 265 form one unbroken run, right after SCENE_NAVI_MYLOCATION at 260.
     */
    public static final int SCENE_NAVI_STOP = 261;
    public static final int SCENE_NAVI_STOP_Y = 262;
    public static final int SCENE_NAVI_STOP_N = 263;
    public static final int SCENE_NAVI_STOP_NOSUPPORT = 264;
    public static final int SCENE_NAVI_STOP_NOSUPPORT_DOUBLE = 265;
    public static final int SCENE_NAVI_DOTTING = 250;
    public static final int SCENE_NAVI_DOTTING_OVER = 251;
    public static final int SCENE_NAVI_DOTTING_OVER_NOSUPPORT = 252;
    public static final int SCENE_NAVI_DOTTING_OVER_NOSUPPORT_DOUBLE = 253;
    public static final int SCENE_NAVI_DOTTING_CANCEL = 254;
    public static final int SCENE_NAVI_MYLOCATION = 260;
    /**
     * Navigate-to result codes use 164 to 179 with 166 unassigned; 177 and 178 are declared in
     * reverse order.
     */
    public static final int SCENE_NAVI_TO_NORESULT = 164;
    public static final int SCENE_NAVI_TO_ONERESULT = 169;
    public static final int SCENE_NAVI_TO_ONERESULT_Y = 170;
    public static final int SCENE_NAVI_TO_ONERESULT_NOSUPPORTCOMMAND = 171;
    public static final int SCENE_NAVI_TO_NORESULT_NOSUPPORTCOMMAND = 165;
    public static final int SCENE_NAVI_TO_DOUBLE = 167;
    public static final int SCENE_NAVI_TO_NORESULT_N = 168;
    public static final int SCENE_NAVI_TO_MORERESULT = 172;
    public static final int SCENE_NAVI_TO_MORERESULT_N = 173;
    public static final int SCENE_NAVI_TO_MORERESULT_Y = 174;
    public static final int SCENE_NAVI_TO_MORERESULT_OVER = 175;
    public static final int SCENE_NAVI_TO_MORERESULT_NOSUPPORTCOMMAND = 176;
    public static final int SCENE_NAVI_TO_MORERESULT_DOUBLE = 178;
    public static final int SCENE_NAVI_TO_MORERESULT_NOSUPPORTCOMMAND_DOUBLE = 177;


    /**
     * 2672 lies far outside the other navigation codes; the next highest value in this class is
     * 1032.
     */
    public static final int SCENE_NAVI_CLOSEROAD = 2672;//关闭路况
    //xmlyMusic
    public static final int SCENE_XMLY_TO_NORESULT = 323;
    public static final int SCENE_XMLY_TO_ONERESULT = 321;
    public static final int SCENE_XMLY_TO_MORERESULT = 322;
    public static final int SCENE_XMLY_TO_MORERESULT_OVER = 325;
    public static final int SCENE_XMLY_TO_MORERESULT_Y = 324;
    public static final int SCENE_XMLY_TO_MORERESULT_N = 328;
    public static final int SCENE_XMLY_TO_MORERESULT_NOSUPPORTCOMMAND = 329;
    public static final int SCENE_XMLY_TO_DOUBLE = 330;
    public static final int SCENE_XMLY_TO_MORERESULT_DOUBLE = 326;

    public static final int SCENE_XMLY_TO_NORESULT_N = 327;
    public static final int SCENE_XMLY_TO_NORESULT_NOSUPPORTCOMMAND = 331;
    /**
     * Periphery codes 222 to 233 form one unbroken run; 228 is declared after 229.
     */
    public static final int SCENE_PERIPHERY_ONERESULT = 222;
    public static final int SCENE_PERIPHERY_ONERESULT_Y = 223;
    public static final int SCENE_PERIPHERY_ONERESULT_N = 224;
    public static final int SCENE_PERIPHERY_ONERESULT_NOSUPPORT = 225;
    public static final int SCENE_PERIPHERY_ONERESULT_NOSUPPORT_DOUBLE = 226;
    public static final int SCENE_PERIPHERY_MORERESULT = 227;
    public static final int SCENE_PERIPHERY_MORERESULT_OVER = 229;
    public static final int SCENE_PERIPHERY_MORERESULT_NOSUPPORTCOMMAND = 228;

    public static final int SCENE_PERIPHERY_MORERESULT_OVER_NOSUPPORTCOMMAND = 230;
    public static final int SCENE_PERIPHERY_MORERESULT_NOSUPPORTCOMMAND_DOUBLE = 231;
    public static final int SCENE_PERIPHERY_MORERESULT_OVER_DOUBLE = 232;
    public static final int SCENE_PERIPHERY_MORERESULT_Y = 233;
    /**
     * Search codes 300 to 313 form one unbroken run; 310 and 311 are declared in reverse order.
     */
    public static final int SCENE_SEARCH_NORESULT = 300;
    public static final int SCENE_SEARCH_N = 301;
    public static final int SCENE_SEARCH_Y = 302;
    public static final int SCENE_SEARCH_NORESULT_NOSUPPORT = 303;

    public static final int SCENE_SEARCH_NORESULT_DOUBLE = 304;
    public static final int SCENE_SEARCH_NORESULT_NOSUPPORT_DOUBLE = 305;
    public static final int SCENE_SEARCH_ONERESULT = 306;
    public static final int SCENE_SEARCH_MORERESULT = 307;
    public static final int SCENE_SEARCH_MORERESULT_Y = 308;
    public static final int SCENE_SEARCH_MORERESULT_NOSUPPORTCOMMAND = 309;

    public static final int SCENE_SEARCH_MORERESULT_OVER_NOSUPPORTCOMMAND = 311;
    public static final int SCENE_SEARCH_MORERESULT_OVER = 310;
    public static final int SCENE_SEARCH_MORERESULT_NOSUPPORTCOMMAND_DOUBLE = 312;
    public static final int SCENE_SEARCH_MORERESULT_OVER_DOUBLE = 313;
}
