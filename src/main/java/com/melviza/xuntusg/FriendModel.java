/*
 * Plain data holder for one contact. Each private String field has a matching getter and setter
 * with no validation, defaults or derived values, so every field stays null until its setter runs.
 */
package com.melviza.xuntusg;

/**
 * 通讯录中的一位同事（按拼音首字母排序）
 */
public class FriendModel {

    private String id;
    private String name;
    /**
     * Nothing here computes sortLetters; whatever calls setSortLetters decides its value, and any
     * ordering by it happens outside this class.
     */
    private String sortLetters;
    private String type;
    private String bm;
    private String photo;
    private String sex;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBm() {
        return bm;
    }

    public void setBm(String bm) {
        this.bm = bm;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }
}
