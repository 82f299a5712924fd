/*
 * Holds the fields of one medicine record parsed from a JSON object. It has only a constructor and
 * plain accessors. Unlike the other record classes here, it has no database save or load, so it
 * lives in memory only.
 */
package com.nordavex.data;

import org.json.JSONException;
import org.json.JSONObject;

public class Medicina {
	String medicineCode;
	String name;
	String shortName;
	String presentationDetails;
	String laboratory;
	String prescriptionConditions;
	/**
	 * These booleans default to false when the constructor stops early.
	 */
	boolean commercialized;
	boolean orphan;
	boolean drivingAffected;
	boolean blackTriangle;
	boolean ema;
	boolean supplyProblems;
	boolean notes;
	String leafletUrl;
	String technicalInformationUrl;
	String code;
	
	/**
	 * Every key is read with get*, so each one is required. The first missing or badly typed key
	 * throws, and the catch ends parsing there. Fields read before it keep their values; later
	 * ones stay null or false. For example, if "laboratory" is missing, medicineCode, name,
	 * shortName and presentationDetails are set, but prescriptionConditions and everything after
	 * stay unset. getString also turns numbers into text, so a numeric code 12345 is stored as
	 * "12345". getBoolean accepts JSON booleans or the strings "true" and "false".
	 */
	public Medicina(JSONObject med){
		try {
			this.medicineCode= med.getString("medicineCode");
			this.name=med.getString("name");
			this.shortName=med.getString("shortName");
			this.presentationDetails=med.getString("presentationDetails");
			this.laboratory=med.getString("laboratory");
			this.prescriptionConditions=med.getString("prescriptionConditions");
			this.commercialized=med.getBoolean("commercialized");
			this.orphan=med.getBoolean("orphan");
			this.drivingAffected=med.getBoolean("drivingAffected");
			this.blackTriangle=med.getBoolean("blackTriangle");
			this.ema=med.getBoolean("ema");
			this.supplyProblems=med.getBoolean("supplyProblems");
			this.notes=med.getBoolean("notes");
			this.leafletUrl=med.getString("leafletUrl");
			this.technicalInformationUrl=med.getString("technicalInformationUrl");
			this.code=med.getString("code");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	public String getMedicineCode() {
		return medicineCode;
	}
	public void setMedicineCode(String medicineCode) {
		this.medicineCode = medicineCode;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getShortName() {
		return shortName;
	}
	public void setShortName(String shortName) {
		this.shortName = shortName;
	}
	public String getPresentationDetails() {
		return presentationDetails;
	}
	public void setPresentationDetails(String presentationDetails) {
		this.presentationDetails = presentationDetails;
	}
	public String getLaboratory() {
		return laboratory;
	}
	public void setLaboratory(String laboratory) {
		this.laboratory = laboratory;
	}
	public String getPrescriptionConditions() {
		return prescriptionConditions;
	}
	public void setPrescriptionConditions(String prescriptionConditions) {
		this.prescriptionConditions = prescriptionConditions;
	}
	/**
	 * These two accessors read and write the commercialized field.
	 */
	public boolean isCommercialed() {
		return commercialized;
	}
	public void setCommercialed(boolean commercialed) {
		this.commercialized = commercialed;
	}
	public boolean isOrphan() {
		return orphan;
	}
	public void setOrphan(boolean orphan) {
		this.orphan = orphan;
	}
	public boolean isDrivingAffected() {
		return drivingAffected;
	}
	public void setDrivingAffected(boolean drivingAffected) {
		this.drivingAffected = drivingAffected;
	}
	public boolean isBlackTriangle() {
		return blackTriangle;
	}
	public void setBlackTriangle(boolean blackTriangle) {
		this.blackTriangle = blackTriangle;
	}
	public boolean isEma() {
		return ema;
	}
	public void setEma(boolean ema) {
		this.ema = ema;
	}
	public boolean isSupplyProblems() {
		return supplyProblems;
	}
	public void setSupplyProblems(boolean supplyProblems) {
		this.supplyProblems = supplyProblems;
	}
	/**
	 * Holds only a boolean flag, not any text.
	 */
	public boolean isNotes() {
		return notes;
	}
	public void setNotes(boolean notes) {
		this.notes = notes;
	}
	public String getLeafletUrl() {
		return leafletUrl;
	}
	public void setLeafletUrl(String leafletUrl) {
		this.leafletUrl = leafletUrl;
	}
	public String getTechnicalInformationUrl() {
		return technicalInformationUrl;
	}
	public void setTechnicalInformationUrl(String technicalInformationUrl) {
		this.technicalInformationUrl = technicalInformationUrl;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	
}
