/*
 * An immutable holder for one raw string. toString returns it unchanged, so logging or
 * concatenating a Reward shows the page's text.
 */
package com.dalteren.yunbao.plugin;

/**
 * A reward as the page sent it: the raw text of its bridge call.
 */
public class Reward {

    public final String data;

    public Reward(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return data;
    }
}
