package mark.via.util;

import java.io.File;

/**
 * 文件工具类
 */
public class FileUtils {

    /**
     * 删除文件，或文件夹及其全部内容；全部删除后返回 true
     */
    public static boolean delete(File file) {
        // listFiles returns null for a plain file, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // A path that is already gone counts as deleted. A child that fails to delete is not
        // reported here.
        return file.delete() || !file.exists();
    }
}
