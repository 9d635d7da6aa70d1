package com.android.ksd.tools;

import java.util.Hashtable;

/**
 * 
 *         Listener sur adapteur des comptes client
 *         
 */
public interface ComptesAdapterListener 
{
	/**
	 * Called on a click on an account row, with that account's fields and its position.
	 */
	public void onClickComptes(Hashtable<String, String> infosCompte, int position) ; 
}
