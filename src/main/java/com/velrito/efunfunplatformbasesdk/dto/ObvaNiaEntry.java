/*
 * A plain mutable holder with one int field and six String fields, each read and written through
 * its own getter and setter. No setter checks its argument, so values are stored exactly as given.
 * Until set, type reads 0 and every String field reads null. Nothing here parses or formats the
 * values.
 */
package com.velrito.efunfunplatformbasesdk.dto;

/**支付方式查询实体类*/
public class ObvaNiaEntry {
    private int type;
    private String language;
    private String pic_url;
    private String skip_url;
    private String gold_code;
    private String areacode;
    private String goldname;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getPic_url() {
        return pic_url;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public String getSkip_url() {
        return skip_url;
    }

    public void setSkip_url(String skip_url) {
        this.skip_url = skip_url;
    }

    public String getGold_code() {
        return gold_code;
    }

    public void setGold_code(String gold_code) {
        this.gold_code = gold_code;
    }

    public String getAreacode() {
        return areacode;
    }

    public void setAreacode(String areacode) {
        this.areacode = areacode;
    }

    public String getGoldname() {
        return goldname;
    }

    public void setGoldname(String goldname) {
        this.goldname = goldname;
    }
}
