/*
 * Maps each update resource kind to a string prefix and an int code, so a stored code can be
 * turned back into its prefix.
 */
package org.lanvitia.manager.service.update.mvc.bean;

/**
 * 定义更新前缀
 */
public enum ResType {
    DATA("DATA_", 1),
    SERVICE("SERVICE_", 2);

    private String prefix;
    private int code;

    ResType(String prefix, Integer code) {
        this.prefix = prefix;
        this.code = code;
    }

    /**
     * Scans values() one by one: code 2 gives "SERVICE_", and an unmatched code such as 3 falls
     * through to null.
     */
    public static String getPrefix(int code) {
        for (ResType c : ResType.values()) {
            if (c.getCode() == code) {
                return c.prefix;
            }
        }
        return null;
    }

    public String prefix() {
        return this.prefix;
    }

    private int getCode() {
        return code;
    }
}
