package mark.via.util;

import android.text.TextUtils;

/**
 * SQL 工具类，用于处理 SQL 字符串的转义和构建
 *
 */
public class SqlUtils {
    /**
     * 转义 SQL 字符串中的单引号，空字符串返回 null
     */
    public static String escapeSql(String data) {
        // Doubles each single quote, so it's becomes it''s. Null or empty input returns null, not
        // an empty string.
        if (!TextUtils.isEmpty(data)) {
            data = data.replace("'", "''");
        } else {
            data = null;
        }
        return data;
    }

    /**
     * 构建 INSERT SQL 语句
     */
    public static String insertSql(String table, String values) {
        return "INSERT INTO " + table + " " + values + ";";
    }

    /**
     * 构建 DELETE SQL 语句
     */
    public static String deleteSql(String table, String where) {
        // A null or empty where clause deletes every row in the table.
        return "DELETE FROM " + table + (TextUtils.isEmpty(where) ? "" : " WHERE " + where) + ";";
    }
}
