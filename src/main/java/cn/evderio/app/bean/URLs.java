/*
 * Holds fixed server addresses and URL parts as string constants. These include a scheme prefix,
 * bare host names, two path separator characters and the paging parameter name. The rest are full
 * endpoint addresses for pages, login, ads and list feeds. The two login endpoints use https while
 * the others use http.
 */
package cn.evderio.app.bean;

import java.io.Serializable;

/**
 * 地址对象
 */
public class URLs implements Serializable {

    //http://
    public final static String HTTP = "http://";
    // 服务器端地址
    public final static String HOST = "www.newsportal.example";

    /**
     * Ends with a slash, so a relative path appended to it needs none of its own.
     */
    public final static  String IMAGE_TEST_URL = "http://www.forum.example/";

    /* 新闻接口地址start */
    public final static String POST_MESSAGE = "http://www.forum.example/MobileApi.asp";
    public final static String POST_UPLOADIMG = "http://www.forum.example/MobileUpload.asp";
    // 版本更新接口
    public final static String UPDATE_VERSION = "http://www.forum.example/MobileAppVersion.xml";
    // 截取路径部分 /
    public final static String URL_SPLITTER = "/";
    // 截取路径部分 _
    public final static String URL_UNDERLINE = "_";

    /*新闻翻页参数*/
    public final static String URL_PARAM_PAGE = "page";

    /**
     * *  新闻详情，及组图详情参数设置
     * */
    public final static String XWZX_PAGE = "http://www.newsportal.example/zhnews40app/xinweizhongxin_a1.asp";
    /**
     * The detail, recommendation and related-news pages share one path prefix and differ only in
     * the script name.
     */
    public final static String XWZX_RECOMMEND = "http://www.newsportal.example/zhnews40app/xinwei_tui_a.asp";
    public final static String XWZX_XGXW = "http://www.newsportal.example/zhnews40app/xiangguan.asp";

    /**
     * 民生追踪页
     */
    public final static String MSZZ_PAGE = "http://www.newsportal.example/zhnews40app/minshengzhuizong_a.asp";

    /**
     * 在线访谈页
     */
    public final static String ZXFT_PAGE = "http://www.newsportal.example/zhnews40app/zaixianfangtan_a.asp";

    /**
     * 网上发言页
     */
    public final static String WSFY_PAGE = "http://www.newsportal.example/zhnews40app/wangshangfayan_a.asp";
    /**
     * 读图页
     */
    public final static String DUTU_PAGE = "http://www.newsportal.example/zhnews40app/dutu_a.asp";

    /**
     * 登录接口
     */

    public final static String LOGIN = "https://www.forum.example/login_app.asp";

    /**
     * 获取登录信息接口
     */
    public final static String LOGININFO = "https://www.forum.example/indexdl_app.asp";

    /**
     * 幻灯广告地址
     */
    public final static String ZGZH_AD = "http://www.newsportal.example/zhnews40app/gg_a.asp";


    /**
     * 成效视屏管理接口
     */
    // 域名
    public final static String LOGIN_HOST = "http://www.forum.example";
    /**
     * EFFECT_HOST is bare like HOST, while LOGIN_HOST already includes the scheme, so only the
     * bare ones need HTTP prepended.
     */
    public final static String EFFECT_HOST = "www.forum.example";
    /**
     * The three list feeds that follow differ only in their bid value, 3, 2 and 1. The avatar base
     * ends without a slash, so names joined to it need their own separator.
     */
    public final static String EFFECT_MANAGER = "http://wx.forum.example/denglu";
    // 网上发言 影响力
    public final static String EFFECT_WSFY = "http://www.forum.example/list_app.asp?bid=3";
    // 网上发言 见行动
    public final static String EFFECT_XZLT = "http://www.forum.example/list_app.asp?bid=2";
    // 正踩视屏 马上看
    public final static String EFFECT_MSKD = "http://www.forum.example/list_app.asp?bid=1";
    // 头像
    public final static String EFFECT_IMAGE_URL ="http://www.forum.example/uploadface2008";


}
