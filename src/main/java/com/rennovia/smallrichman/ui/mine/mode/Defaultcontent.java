/*
 * Supplies default share content: a download link, promotional text, a title, and sample image,
 * video and music links.
 */
package com.rennovia.smallrichman.ui.mine.mode;

/**
 * All fields are public, static and not final, so any code can reassign them and every later
 * reader sees the change.
 */
public class Defaultcontent {

    public static String url = "www.carapp.example/mobile/download_app.html";
    public static String text = "小财主：省钱又省心（为车服务，为您服务）业务点：车贷还款、车险、车生活利益点：车贷——极速低息贷款，每月还款提醒车险——车险省心购，在线价更低车生活——宅家一键解决，畅享便捷生活立即下载\n" +
            "------来自小财主分享------";
    public static String title = "小财主APP下载|车贷、车险、车生活，一键畅享便捷！";
    public static String imageurl = "http://dev.umeng.com/images/tab2_1.png";

    public static String videourl = "http://video.sina.com.cn/p/sports/cba/v/2013-10-22/144463050817.html";

    public static String musicurl = "http://music.huoxing.com/upload/20130330/1364651263157_1085.mp3";

}
