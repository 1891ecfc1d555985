package com.quaretec.lth.databases;

/**
 * One state, as read from the States table.
 */
public class StateDTO {

    private String stateID, stateName;

    public void setStateID(String stateID) {
        this.stateID = stateID;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }
}
