/*
 * A two-field holder whose getter and setter for the phone value keep the spelling phoneNumner, so
 * any mapping by property name must use that spelling.
 */
package com.velrito.efunfunplatformbasesdk.dto;

/**
 * 客户服务电话号码实体类
 *
 */
public class VelritoCsPhoneInfo {

    /**
     * 区服
     */
    private String area;

    /**
     * 客服电话
     */
    private String phoneNumner;

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getPhoneNumner() {
        return phoneNumner;
    }

    public void setPhoneNumner(String phoneNumner) {
        this.phoneNumner = phoneNumner;
    }

}
