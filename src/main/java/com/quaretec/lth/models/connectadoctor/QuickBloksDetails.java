package com.quaretec.lth.models.connectadoctor;

/*
Description : setter and getter method for the quick bloks login (q_login, q_password)

 */
public class QuickBloksDetails {

    private String q_login;
    private String q_password;

    public String getQ_login() {
        return q_login;
    }

    public void setQ_login(String q_login) {
        this.q_login = q_login;
    }

    public String getQ_password() {
        return q_password;
    }

    public void setQ_password(String q_password) {
        this.q_password = q_password;
    }
}
