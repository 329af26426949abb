/*
 * Console logger with one process-wide flag: d prints only in debug mode, which is the default
 * because isRelease starts false, while e and i always print.
 */
package com.ixdelor.pushclient;

public class Log {
    private static boolean isRelease = false;

    public static boolean isDebug() {
        return !isRelease;
    }

    public static void setDebug(boolean debug){
        isRelease = !debug;
    }


    public static void d(String tag,String msg){
        if(!isRelease){
            System.out.println(tag +"    " + msg);
        }
    }

    public static void e(String tag,String msg) {
        System.out.println("error:  " + tag + "    " + msg);
    }

    public static void i(String tag,String msg) {
        System.out.println(tag +"    " + msg);
    }
}
