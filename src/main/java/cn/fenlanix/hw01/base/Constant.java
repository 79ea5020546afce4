package cn.fenlanix.hw01.base;

import android.os.Environment;

import java.io.File;

/**
 * 常量
 */
public class Constant {
    /**
     * 站点地址，以"/"结尾。它是一项设置：系统属性 hw01.host，默认本机回环地址。
     */
    public static final String HOST = System.getProperty("hw01.host", "http://127.0.0.1:8080/");
    /**
     * 接口地址
     */
    public static final String API_BASE_URL = HOST + "api/";
    /**
     * 下载的安装包所在目录，以分隔符结尾
     */
    public static final String PATH_DATA = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "hw01" + File.separator;
    /**
     * 谷歌支付订单验证（POST）
     */
    public static final String checkgooglepay = API_BASE_URL + "pay/checkgooglepay";
    /**
     * 手机号登录页
     */
    public static final String PHONE_LOGIN = HOST + "userlogin.do?";
    /**
     * 邀请图片
     */
    public static final String JIFEN_IMAGE = API_BASE_URL + "invite/image";
}
