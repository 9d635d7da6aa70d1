/*
 * Holds one cart line, with quantity, label, unit price, total price, dish and icon, all as
 * strings. Plat and Icon can only be set by the constructor because their setters do nothing.
 * rebootNbre is a single static int shared by all instances.
 */
package com.android.ksd.tools;

public class Caddie{
	
	public String Qte;
	public String Lib;
	private String PU;
	public String Price;
	public String Plat;
	public String Icon;
	public static int rebootNbre=0;
	
	/**
	 * The icon argument comes before plat here, unlike the field order, so callers must pass them
	 * in this order.
	 */
	public Caddie(String qte, String lib, String PU,
			String price, String icon, String plat) {
		super();
		Qte = qte;
		Lib = lib;
		this.PU = PU;
		Price = price;
		Plat = plat;
		Icon = icon;
	}

	public String getPlat() {
		return Plat;
	}

	public void setPlat(String plat) {
		//sans effet : le plat n'est fixé qu'à la construction
		return;
	}

	public String getIcon() {
		return Icon;
	}

	public void setIcon(String icon) {
		//sans effet : l'icône n'est fixée qu'à la construction
		return;
	}

	public String getQte() {
		return Qte;
	}

	public void setQte(String qte) {
		Qte = qte;
	}

	public String getLib() {
		return Lib;
	}

	public void setLib(String lib) {
		Lib = lib;
	}

	public String getPrice() {
		return Price;
	}

	public void setPrice(String price) {
		Price = price;
	}

	public String getPU() {
		return PU;
	}

	public void setPU(String pU) {
		PU = pU;
	}

	@Override
	public String toString() {
		return "Caddie [Qte=" + Qte + ", Lib=" + Lib + ", PU=" + PU + ", Price="
				+ Price + ", Plat=" + Plat + ", Icon=" + Icon + "]";
	}
	
	
}
