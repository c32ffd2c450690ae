package kd.fi.pa.period.enums;

/**
 * 期间操作类型
 */
public enum PAOptTypeEnum {
    /** 打开 */
    OPEN,
    /** 关闭 */
    CLOSE
}
