/*
 * Console entry point that prints a line and then requests the GPushManager singleton.
 */
package com.ixdelor.pushclient;

public class Main {

    public static void main(String[] args) throws Exception {
        System.out.println("hello");
        GPushManager.getInstance(null);
    }

}
