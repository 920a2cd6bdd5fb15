package lu.jalvinor.phone.util.weixin;

/**
 * 常量
 *
 */
public class Constants {
    // 商户号
    public static final String MCH_ID = "YOUR_MCH_ID";
    //AppID
    public static final String WXAPP_ID = "YOUR_WX_APP_ID";
    //秘钥
    public static final String WXApp_Secret = "YOUR_WX_APP_SECRET";
    // API密钥
    public static final String API_KEY = "YOUR_API_KEY";
}
