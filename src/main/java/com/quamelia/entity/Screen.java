/*
 * Supplies the fixed page address for recovering a forgotten password.
 */
package com.quamelia.entity;

public class Screen {

    public static String getForgotPasswordUrl() {
        return "https://www.union.example/index_app.cfm/zone=/portal/forgot_password.cfm";
    }
}
