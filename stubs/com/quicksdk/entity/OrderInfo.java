/*
 * Stand-in for the channel SDK's order (a sign-in and payment service that no registry serves).
 */
package com.quicksdk.entity;

import java.util.LinkedHashMap;
import java.util.Map;

/** One order that the game asks the SDK to charge; it holds what its setters are given. */
public class OrderInfo {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void setGoodsID(String value) {
        values.put("goodsID", value);
    }

    public void setGoodsName(String value) {
        values.put("goodsName", value);
    }

    public void setCpOrderID(String value) {
        values.put("cpOrderID", value);
    }

    public void setCount(int value) {
        values.put("count", value);
    }

    public void setAmount(int value) {
        values.put("amount", value);
    }

    public void setExtrasParams(String value) {
        values.put("extrasParams", value);
    }

    public void setGoodsDesc(String value) {
        values.put("goodsDesc", value);
    }

    public String getCpOrderID() {
        return (String) values.get("cpOrderID");
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
