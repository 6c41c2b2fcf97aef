package com.lanbetra.chakraopen;

public class Utils {

    /**
     * Turns a time in ms into "mm:ss".
     */
    public static String calculatTime(int ms) {
        int seconds = ms / 1000;
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }
}
