/*
 * Reports a fixed channel name, and whether it is the coolapk channel, as hard-coded constants.
 */
package mark.via.util;

/**
 * 下载渠道工具
 */
public class ChannelUtil {

    /**
     * @return 是否酷安渠道
     */
    public static boolean isCoolapkChannel() {
        return "google".equals("coolapk");
    }

    /**
     * @return 当前应用渠道
     */
    public static String getChannelName() {
        return "coolapk";
    }
}
