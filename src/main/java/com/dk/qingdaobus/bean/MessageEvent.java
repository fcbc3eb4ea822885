package com.dk.qingdaobus.bean;

/**
 * An EventBus message: what happened (code) and its text.
 */
public class MessageEvent {

    public enum Code {
        Home_ScanCode
    }

    public Code code;
    public String message;
}
