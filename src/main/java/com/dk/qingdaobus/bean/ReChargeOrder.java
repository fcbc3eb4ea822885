/*
 * A mutable holder for one recharge; nothing here parses JSON, so its fields hold only what the
 * setters put in, with null strings and a zero amount until then.
 */
package com.dk.qingdaobus.bean;

/**
 * The recharge being paid: amount, type ("1" WeChat, "0" Alipay) and the payment's number.
 */
public class ReChargeOrder {

    private double Amount;
    private String RechargeType;
    private String ZfNo;

    public double getAmount() {
        return Amount;
    }

    public void setAmount(double amount) {
        Amount = amount;
    }

    public String getRechargeType() {
        return RechargeType;
    }

    public void setRechargeType(String rechargeType) {
        RechargeType = rechargeType;
    }

    public String getZfNo() {
        return ZfNo;
    }

    public void setZfNo(String zfNo) {
        ZfNo = zfNo;
    }
}
