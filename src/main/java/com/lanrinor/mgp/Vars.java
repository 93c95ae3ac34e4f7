/*
 * Holds public static values: an integer version and two name strings.
 */
package com.lanrinor.mgp;

public class Vars {

    public static int version = 7;

    public static String bd = "Taller";
    public static String table = "alarma";

}
