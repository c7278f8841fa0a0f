/*
 * Holds the title and body of the latest push message, shared statically.
 */
package com.pelritix.citat.Firebase.Config;

public class Config {

    public static String title = "";
    public static String message = "";

}
