/*
 * Plain holder for one medicine entry, made of an info id, a name, a slot, a quantity and a row
 * _id, all as strings. The values are reachable both as public fields and through getters and
 * setters.
 */
package com.quaretec.lth.databases;

public class InfoDTO {


	public String infoId;
	public String medicineName;
	public String medicineSlot;
	public String qty;
	public String _id;
	 
	 
	 /**
	  * Each key string equals the name of the field it pairs with.
	  */
	 public static final String KEY_INFOID = "infoId";
	 public static final String KEY_MEDICINENAME = "medicineName";
	 public static final String KEY_MEDICINESLOT = "medicineSlot";
	 public static final String KEY_QTY = "qty";
	 public static final String KEY_ID = "_id";

	 
	 
	
	public String getInfoId() {
		return infoId;
	}

	public void setInfoId(String infoId) {
		this.infoId = infoId;
	}

	public String getMedicineName() {
		return medicineName;
	}

	public void setMedicineName(String medicineName) {
		this.medicineName = medicineName;
	}

	public String getMedicineSlot() {
		return medicineSlot;
	}

	public void setMedicineSlot(String medicineSlot) {
		this.medicineSlot = medicineSlot;
	}

	public String getQty() {
		return qty;
	}

	public void setQty(String qty) {
		this.qty = qty;
	}


	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}
}
