package com.dalteren.yunbao;

public class LogMessage {

    public static StringBuilder builder(String text) {
        return new StringBuilder(text);
    }
}
