package mark.via.config;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * 应用配置
 */
public class AppConfig {

    /**
     * 提交表单与读取网页所用的字符集
     */
    public static final Charset CHARSET = StandardCharsets.UTF_8;

    /**
     * 网页文本的字符集
     */
    public static final Charset PAGE_CHARSET = StandardCharsets.UTF_8;
}
