/*
 * Gson model of one shop product from the shop list. Gson fills the fields by their JSON names,
 * and the code only reads them through getters. discount_price is an int count of cents, while
 * money stays a string.
 */
package com.belnofen.downloadtools.ui.user.m;

/** A product of the shop; discount_price in cents. */
public class Shop {
    private int id;
    private String name;
    private String description;
    private String money;
    private int discount_price;
    private String fakaLink;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getMoney() {
        return money;
    }

    public int getDiscount_price() {
        return discount_price;
    }

    public String getFakaLink() {
        return fakaLink;
    }
}
