/*
 * Holds one bill setting row: a label, an optional value, and flags marking the row as a
 * separator, a checkbox or an editable text field.
 */
package com.android.ksd.tools;

public class BillParam {

	private String Lib;
	private String value;
	private Boolean separate = false;
	private Boolean checkBox = false;
	private Boolean ediTxt = false;
	
	/**
	 * Builds a separator row with no label or value.
	 */
	public BillParam(Boolean separate) {
		super();
		this.separate = separate;
	}

	/**
	 * Builds a checkbox row; its value stays null.
	 */
	public BillParam(String lib, Boolean checkBox) {
		super();
		Lib = lib;
		this.checkBox = checkBox;
	}

	/**
	 * Builds a text-field row: the current input becomes the value, and the checkBox and separate
	 * flags stay false.
	 */
	public BillParam(String lib, String currentInput, Boolean ediTxt) {
		super();
		Lib = lib;
		this.setValue(currentInput);
		this.setEdiTxt(ediTxt);
	}

	public String getLib() {
		return Lib;
	}

	public void setLib(String lib) {
		Lib = lib;
	}

	public Boolean isSeparate() {
		return separate;
	}

	public void setSeparate(Boolean separate) {
		this.separate = separate;
	}

	public Boolean isCheckBox() {
		return checkBox;
	}

	public void setCheckBox(Boolean checkBox) {
		this.checkBox = checkBox;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public Boolean getEdiTxt() {
		return ediTxt;
	}

	public void setEdiTxt(Boolean ediTxt) {
		this.ediTxt = ediTxt;
	}

}
