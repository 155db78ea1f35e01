/*
 * A mutable name-and-number holder. The manager lists it as name, two spaces, number, and plays
 * the name when exactly one contact matches.
 */
package com.ellaza.wedrive.launcher.view.aitalkpage.model;

/**
 * 通讯录联系人：姓名和号码
 */
public class PhoneContact {
    private String name;
    private String phone;

    public PhoneContact() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
