/*
 * Process-wide static holders for shared values, read and written directly by other classes; every
 * field starts null except Startid, which starts false.
 */
package com.quaretec.lth.activities.connectadoctor;

public class Quick {
    public static String Quick_Id = null;
    public static String Quick_pass = null;
    public static String Quick_login = null;
    public static String name=null;
    public static String Fullname=null;
    public static Integer Doctor_ID=null;
    public static Integer QuickBloxUserID_Second=null;
    public static Boolean Startid=false;
    public static String Changeing = null;
    public static Integer Upcoming_list_size=null;

}
