/*
 * Lists amortization modes with their stored codes; only custom, code "2", is declared.
 */
package kd.fi.pa.enums;

/**
 * 摊销方式
 */
public enum AmortizeTypeEnum {
    /** 自定义 */
    CUSTOM("2");

    private final String code;

    AmortizeTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
