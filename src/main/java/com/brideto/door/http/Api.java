/*
 * Builds the full request URLs of the server API as string constants. Each URL appends an endpoint
 * name to URL_SERVER, which itself appends "api/" to the configurable SERVER_HOST. All values are
 * computed once when the class initializes, so the door.server property must be set before Api is
 * first used, and later changes have no effect.
 */
package com.brideto.door.http;

public class Api {
    // the server's address is a setting (system property "door.server"); the given address is its default
    public static final String SERVER_HOST = System.getProperty("door.server", "http://203.0.113.10:8080/pingzhi/");
    /**
     * No separator is added, so SERVER_HOST must end with a slash; a host ending in /pingzhi/
     * gives URL_LOGIN as that host followed by api/login.
     */
    public static final String URL_SERVER = SERVER_HOST + "api/";
    public static final String URL_LOGIN = URL_SERVER + "login";
    public static final String URL_CODE = URL_SERVER + "verifyCode";
    public static final String URL_REGIST = URL_SERVER + "regist";
    public static final String URL_ACCESS = URL_SERVER + "accessPage";
    public static final String URL_FORGET_PWD = URL_SERVER + "resetPassword";
    public static final String URL_BIGDOOR = URL_SERVER + "doorPage";
    public static final String URL_QRCODE = URL_SERVER + "qrcode";
    /**
     * 首页轮播图列表
     */
    public static final String URL_HOME_VP = URL_SERVER + "bannerList";
    /**
     * Resolves to the same notePage URL as URL_NOTEPAGE; the two are separate constants, so
     * editing one leaves the other unchanged.
     */
    public static final String URL_HOME_Announcement = URL_SERVER + "notePage";
    public static final String URL_HOME_Announcement_LIST = URL_SERVER + "noteList";
    public static final String URL_HOME_MESSAGEPAGE = URL_SERVER + "messagePage";
    public static final String URL_HOME_MESSAGELIST = URL_SERVER + "messageList";
    public static final String URL_RESERVE = URL_SERVER + "addOrder";
    /**
     * 预约停车的页面
     */
    public static final String URL_PARKPAGE = URL_SERVER + "parkPage";
    /**
     * 找车
     */
    public static final String URL_FIND_CAR = URL_SERVER + "parkList";
    /**
     * 优惠券链接
     */
    public static final String URL_TICKET = URL_SERVER + "ticketPage";
    /**
     * 支付宝接口
     */
    public static final String URL_ALIPAY = URL_SERVER + "alipay";
    /**
     * 订单接口
     */
    public static final String URL_ORDERPAGE = URL_SERVER + "orderPage";
    /**
     * 预约列表接口
     */
    public static final String URL_appointmentPage = URL_SERVER + "appointmentPage";
    /**
     * 更新用户信息接口
     */
    public static final String URL_WRITEPERSONAL=URL_SERVER+"updateUser";
    // 公告页面接口
    public static final String URL_NOTEPAGE = URL_SERVER + "notePage";
    // 反馈接口
    public static final String URL_FEEDBACK=URL_SERVER+"feedback";

    public static final String URL_GETUSER = URL_SERVER+"getUser";

    public static final String URL_COMMUNITYPAGE = URL_SERVER+"communityPage";

    /**
     * Resolves to the same updateUser URL as URL_WRITEPERSONAL, again as an independent constant.
     */
    public static final String URL_UPDATEUSER = URL_SERVER+"updateUser";
}
