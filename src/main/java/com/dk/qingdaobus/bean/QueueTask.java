package com.dk.qingdaobus.bean;

/**
 * A task of MyApplication's queue; nothing in the app puts one in yet.
 */
public class QueueTask {
}
