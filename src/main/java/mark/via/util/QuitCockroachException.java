package mark.via.util;

/**
 * 结束 CrashHandler 的主线程消息循环
 */
public class QuitCockroachException extends RuntimeException {
}
