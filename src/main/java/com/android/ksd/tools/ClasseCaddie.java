package com.android.ksd.tools;

import com.android.ksd.activity.Ticket;

public class ClasseCaddie{
	/**
	 * Number of lines added through these methods. With compteur 3, lig 1 replaces the second
	 * line, while lig 3 inserts a line and raises compteur to 4.
	 */
	public static int compteur=0;
	
	public static void addCaddie(int lig, String Qte, String Lib, String PU, String Price, String Icon, String Plat) {
		//j'écrase la ligne existante
		if (compteur > lig) {
			Ticket.listCad.remove(lig);
			Ticket.listCad.add(lig, new Caddie(Qte, Lib, PU, Price, Icon, Plat));
		} else {
			//j'ajoute une ligne
			Ticket.listCad.add(lig, new Caddie(Qte, Lib, PU, Price, Icon, Plat));
			compteur ++;
		}
	}
	
	public static void InsertCaddie(int lig) {
		//je crée une ligne vide à l'index indiqué  
		Ticket.listCad.add(lig, new Caddie("", "", "", "", "", ""));
		compteur++;
	}
	
	public static void SuppresionCaddie(int lig) {
		//je supprime la ligne 'lig'  
		Ticket.listCad.remove(lig);
		compteur--;
	}
}
