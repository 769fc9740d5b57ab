package com.quamelia.entity;

public class Screen {

    public static String getForgotPasswordUrl() {
        return "http://www.union.example/index_app.cfm/zone=/portal/forgot_password.cfm";
    }
}
