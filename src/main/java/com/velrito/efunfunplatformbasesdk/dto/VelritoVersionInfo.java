/*
 * A mutable holder for nine version-related values: eight Strings and one long updateTime, each
 * with a plain getter and setter. No setter checks or converts its argument, and the getters
 * return what was last set. Until set, updateTime reads 0 and every String reads null. isForce is
 * kept as a String, so callers that need a flag must compare its text themselves. No value is ever
 * derived from another one.
 */
package com.velrito.efunfunplatformbasesdk.dto;

/**版本升级实体类*/
public class VelritoVersionInfo {
    private String code;
    private String updateContent;
    private String addContent;
    private long updateTime;
    private String version;
    private String isForce;
    private String message;
    private String gameParkage;
    private String realVersion;

    public String getGameParkage() {
        return gameParkage;
    }
    public void setGameParkage(String gameParkage) {
        this.gameParkage = gameParkage;
    }
    public String getCode() {
        return code;
    }
    public void setCode(String code) {
        this.code = code;
    }
    public String getUpdateContent() {
        return updateContent;
    }
    public void setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
    }
    public String getAddContent() {
        return addContent;
    }
    public void setAddContent(String addContent) {
        this.addContent = addContent;
    }
    public long getUpdateTime() {
        return updateTime;
    }
    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
    public String getVersion() {
        return version;
    }
    public void setVersion(String version) {
        this.version = version;
    }
    public String getIsForce() {
        return isForce;
    }
    public void setIsForce(String isForce) {
        this.isForce = isForce;
    }
    public String getMessage() {
        return message;
    }
    public void setMessage(String message) {
        this.message = message;
    }
    public String getRealVersion() {
        return realVersion;
    }
    public void setRealVersion(String realVersion) {
        this.realVersion = realVersion;
    }
}
