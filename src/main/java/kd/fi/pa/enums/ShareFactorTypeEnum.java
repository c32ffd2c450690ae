/*
 * Lists share factor types with their stored codes; only period, code "2", is declared.
 */
package kd.fi.pa.enums;

/**
 * 分摊因子类型
 */
public enum ShareFactorTypeEnum {
    /** 期间 */
    PERIOD("2");

    private final String code;

    ShareFactorTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
