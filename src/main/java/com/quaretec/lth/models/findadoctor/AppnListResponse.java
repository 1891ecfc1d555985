package com.quaretec.lth.models.findadoctor;

import java.util.List;

/**
 * The user's appointments reply: status ("success" / "no record") and appnList.
 */
public class AppnListResponse {

    private String status;
    private List<AppnList> appnList;

    public String getStatus() {
        return status;
    }

    public List<AppnList> getAppnList() {
        return appnList;
    }
}
