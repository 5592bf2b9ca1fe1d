package com.example.moregraves.util;

public final class MessageUtil {
    // Turns '&' colour codes into the server's section-sign codes.
    public static String colorize(String text) {
        return text.replaceAll("&([0-9a-fk-orA-FK-OR])", "\u00A7$1");
    }
}
