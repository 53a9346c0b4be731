/*
 * Adds a user id to the inherited server fields and converts between three forms: a
 * VelritoServerInfo, a JSON-like string and a JSONObject. The copying constructor and
 * getServerInfo move the same eleven inherited fields in opposite directions; userid stays only on
 * this class. toJsonString writes those eleven fields plus userid under twelve keys, and
 * getServerByString reads back the same twelve key names. The no-argument constructor leaves every
 * field unset, and getServerByString fills it through setters.
 */
package com.velrito.efunfunplatformbasesdk.dto;

import org.json.JSONException;
import org.json.JSONObject;

/**服务器实体类*/
public class VelritoUserService extends VelritoServerInfo {

    /**用户ID*/
    private String userid;

    public VelritoUserService() {

    }

    /**
     * 构造函数
     *
     * @param userId 用户ID
     * @param server 服务器实体类
     */
    public VelritoUserService(String userId, VelritoServerInfo server) {
        this.userid = userId;
        this.setPort(server.getPort());
        this.setServerid(server.getServerid());
        this.setStatus(server.getStatus());
        this.setGame(server.getGame());
        this.setType(server.getType());
        this.setIswalled(server.getIswalled());
        this.setInfo(server.getInfo());
        this.setName(server.getName());
        this.setAddress(server.getAddress());
        this.setMd5(server.getMd5());
        this.setVers(server.getVers());
    }

    /**
     * Returns a new object, so later changes to it do not reach this instance; the user id is not
     * carried over.
     */
    public VelritoServerInfo getServerInfo() {
        VelritoServerInfo server = new VelritoServerInfo();
        server.setPort(this.getPort());
        server.setServerid(this.getServerid());
        server.setStatus(this.getStatus());
        server.setGame(this.getGame());
        server.setType(this.getType());
        server.setIswalled(this.getIswalled());
        server.setInfo(this.getInfo());
        server.setName(this.getName());
        server.setAddress(this.getAddress());
        server.setMd5(this.getMd5());
        server.setVers(this.getVers());
        return server;
    }

    public String getUserId() {
        return userid;
    }

    public void setUserId(String userId) {
        this.userid = userId;
    }

    /**
     * Keys are wrapped in single quotes while values go through JSONObject.quote, which adds
     * double quotes and escapes special characters; the result is therefore not strict JSON.
     */
    public String toJsonString() {
        return "{'userid':" + JSONObject.quote(userid) + ",'port':" + JSONObject.quote(getPort())
                + ",'serverid':" + JSONObject.quote(getServerid()) + ",'status':" + JSONObject.quote(getStatus())
                + ",'game':" + JSONObject.quote(getGame()) + ",'type':" + JSONObject.quote(getType())
                + ",'iswalled':" + JSONObject.quote(getIswalled()) + ",'info':" + JSONObject.quote(getInfo())
                + ",'name':" + JSONObject.quote(getName()) + ",'address':" + JSONObject.quote(getAddress())
                + ",'md5':" + JSONObject.quote(getMd5()) + ",'vers':" + JSONObject.quote(getVers()) + "}";
    }

    /**
     * 从JSON字符串获取服务器
     *
     * @param jsonString servers对象的字符串
     * @return 服务器实体类
     */
    public static VelritoUserService getServerByString(String jsonString) throws JSONException {
        // Throws JSONException when the text is not a JSON object; after that, optString yields an
        // empty string for any missing key, so absent fields become "" rather than null.
        JSONObject json = new JSONObject(jsonString);
        VelritoUserService server = new VelritoUserService();
        server.setUserId(json.optString("userid"));
        server.setPort(json.optString("port"));
        server.setStatus(json.optString("status"));
        server.setGame(json.optString("game"));
        server.setType(json.optString("type"));
        server.setIswalled(json.optString("iswalled"));
        server.setInfo(json.optString("info"));
        server.setName(json.optString("name"));
        server.setServerid(json.optString("serverid"));
        server.setAddress(json.optString("address"));
        server.setMd5(json.optString("md5"));
        server.setVers(json.optString("vers"));
        return server;
    }
}
