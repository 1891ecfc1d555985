/*
 * Plain holder for one record: an int _id, strings remId and remSlot, and an int isRepeate,
 * exposed both as public fields and through getters and setters that only read or assign.
 */
package com.quaretec.lth.databases;

public class RemDTO {

    public int _id;
    public String remId;
    public String remSlot;
    public int isRepeate;

    /**
     * Key strings equal to the field names; KEY_INFOID holds "remId" and KEY_MEDICINESLOT holds
     * "remSlot".
     */
    public static final String KEY_ID = "_id";
    public static final String KEY_INFOID = "remId";
    public static final String KEY_MEDICINESLOT = "remSlot";
    public static final String KEY_ISREPEATE = "isRepeate";

    public String getRemId() {
        return remId;
    }

    public void setRemId(String remId) {
        this.remId = remId;
    }

    public String getRemSlot() {
        return remSlot;
    }

    public void setRemSlot(String remSlot) {
        this.remSlot = remSlot;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public int getIsRepeate() {
        return isRepeate;
    }

    public void setIsRepeate(int isRepeate) {
        this.isRepeate = isRepeate;
    }
}
