/*
 * Builds a sales receipt from the static cart in Ticket.listCad, the company table and the tax
 * rows, and sends it to a receipt printer over Bluetooth or a TCP socket. printNote is the entry
 * point: it stores its arguments in fields, then ByteFinale renders the receipt in a single pass
 * as two outputs, a raw byte stream of printer commands and text, and a list of text lines that
 * may carry alignment markers. The byte stream goes to socket printers: Wi-Fi, and the
 * pre-Honeycomb Bluetooth path through findBT, openBT, sendData and closeBT. The text lines feed
 * either the BxlService path (printBixolon) or the JavaPOS path (savePrinterJPOS, then print).
 * textsToPrint is reset only in printNote and filled only by ByteFinale, so ByteFinale must run
 * before either text printer.
 */
package com.android.ksd.tools;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.android.ksd.R;
import com.android.ksd.activity.EcranPrincipale;
import com.android.ksd.activity.Ticket;
import com.bixolon.android.library.BxlService;
import com.bxl.config.editor.BXLConfigLoader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import jpos.JposException;
import jpos.POSPrinter;
import jpos.POSPrinterConst;
import jpos.config.JposEntry;
import jpos.events.DirectIOEvent;
import jpos.events.DirectIOListener;
import jpos.events.ErrorEvent;
import jpos.events.ErrorListener;
import jpos.events.OutputCompleteEvent;
import jpos.events.OutputCompleteListener;
import jpos.events.StatusUpdateEvent;
import jpos.events.StatusUpdateListener;

/**
 * Implements the four JavaPOS listener interfaces so that getPOSPrinter can register this instance
 * for error, output-complete, status and direct-IO events. Per-print state lives in instance
 * fields, so overlapping calls on one instance would share and overwrite that state.
 */
public class Facture implements ErrorListener, OutputCompleteListener, StatusUpdateListener, DirectIOListener {
	private Ticket ticketActivity;
	private Context context;
	/**
	 * Company details keyed by field name (nom, adresse, localite, cp, ville, pays, tel, fax,
	 * mobile, mail, the two footer texts, code_ape, no_siret, no_tva); a value is printed only
	 * when the flag with the same key in mobilePrinterParams is "1".
	 */
	private Hashtable<String, String> company;
	/**
	 * Last status code from BxlService: set by GetStatus in printNote, then overwritten by each
	 * PrintText call in printBixolon; printNote treats zero as success.
	 */
	private int returnValue;
	/**
	 * Receipt as text lines for the BxlService and JavaPOS paths; a line may end with LEFT_ALIGNE
	 * or RIGHT_ALIGNE, which the printers strip and turn into alignment.
	 */
	private ArrayList<String> textsToPrint;
	/**
	 * Print options as strings: layout flags hold "1" or "0", "largeur" equal to "0" selects the
	 * narrow layout, and "nbr_sauts" holds the count of trailing blank lines. Every key that is
	 * read must be present, because Hashtable.get returns null for a missing key and the equals
	 * call that follows would then throw.
	 */
	private Hashtable<String, String> mobilePrinterParams;
	/**
	 * Element 0 carries receipt header values (numCpt, numFacture, noEdition, nbDupli); elements
	 * from 1 on are tax rows with lib, ht, taxe and ttc strings, which may use a comma as the
	 * decimal separator.
	 */
	private List<Hashtable<String, String>> tvs;
	/**
	 * Plain-text markers appended to a line in textsToPrint; printBixolon and print test for them
	 * before any other styling rule, remove them, and print the line left or right aligned.
	 */
	static final String LEFT_ALIGNE = "LEFT_ALIGNE";
	static final String RIGHT_ALIGNE = "RIGHT_ALIGNE";
	/**
	 * Static, so the service object created by the latest printNote on the BxlService branch is
	 * shared by every instance, and printBixolon uses whichever one was stored last.
	 */
	static BxlService mBxlService = null;//bixolon
	// android built in classes for bluetooth operations
	BluetoothAdapter mBluetoothAdapter;
	/**
	 * RFCOMM socket and the device it connects to: findBT sets mmDevice, openBT opens mmSocket
	 * from it, and closeBT closes it.
	 */
	BluetoothSocket mmSocket;
	BluetoothDevice mmDevice;

	// needed for communication to bluetooth device / network
	OutputStream mmOutputStream;
	/**
	 * Streams of mmSocket: sendData writes to the output stream, and the worker thread started by
	 * beginListenForData reads the input stream until closeBT closes both.
	 */
	InputStream mmInputStream;
	Thread workerThread;

	/**
	 * Holds the bytes received since the last newline, with room for 1024; readBufferPosition is
	 * the next free index and goes back to zero each time a newline completes a line.
	 */
	byte[] readBuffer;
	int readBufferPosition;
	int counter;
	/**
	 * volatile because closeBT sets it on the caller's thread while the worker thread reads it in
	 * its loop condition; an IOException inside the loop also sets it.
	 */
	volatile boolean stopWorker;
	/**
	 * True once an earlier printNote on this instance connected and printed through BxlService;
	 * while it is true and the status is zero, printNote prints without calling Connect again.
	 */
	private boolean conn=false;
	public static final String TAG="Facture";
	/**
	 * Copy of printNote's deviceType; ByteFinale reads it to add the logo command and the extra
	 * line feeds only for ID_WIFI.
	 */
	int typeDevice;
    /**
     * deviceType values handled by printNote; any other value matches no case, and nothing is
     * built or printed.
     */
    static final int ID_BLUETOOTH = 0;
    static final int ID_WIFI = 1;
	static final int MESSAGE_START_WORK=2147483645;
	static final int MESSAGE_END_WORK=2147483644;
	/**
	 * JavaPOS escape sequences built on Const.ESCAPE_CHARACTERS; print puts them in front of a
	 * line to set alignment, size, bold or reverse, and ends every line with NORMALE_FONT_NEW so
	 * the style does not carry into the next line.
	 */
	static final String NORMALE_FONT_NEW = Const.ESCAPE_CHARACTERS + "N";
    static final String LEFT_ALIGNE_NEW = Const.ESCAPE_CHARACTERS + "lA";
    static final String RIGHT_ALIGNE_NEW = Const.ESCAPE_CHARACTERS + "rA";
    static final String DOUBLE_HIGHT_AND_WIDTH_NEW = Const.ESCAPE_CHARACTERS + "4C";
    static final String CENTER_NEW = Const.ESCAPE_CHARACTERS + "cA";
    static final String DOUBLE_HIGHT_NEW = Const.ESCAPE_CHARACTERS + "3C";
    static final String REVERSE_COLORS_NEW = Const.ESCAPE_CHARACTERS + "rvC";
    static final String DISABLE_REVERSE_COLORS_NEW = Const.ESCAPE_CHARACTERS + "!rvC";
    static final String BOLD_TEXT_NEW = Const.ESCAPE_CHARACTERS + "bC";

    /**
     * Set to a new POSPrinter by savePrinterJPOS and used by print; getPOSPrinter creates one only
     * while this is still null.
     */
    protected POSPrinter posPrinter;
    BXLConfigLoader bxlConfigLoader;


    /**
     * Stores the arguments in the fields that ByteFinale and the printers read, clears
     * textsToPrint, then dispatches on deviceType. For ID_BLUETOOTH on Honeycomb or later,
     * printerVar0 is the printer name and chooses between the BxlService and JavaPOS paths; below
     * Honeycomb it is the name of a paired device that receives a raw RFCOMM write. For ID_WIFI,
     * printerVar0 is the host and printerVar1 the port.
     */
    public void printNote(Ticket ticketActivity,final int deviceType, String printerVar0, String printerVar1,String ticket,final Hashtable<String, String> company,final List<Hashtable<String, String>> tvs,final Hashtable<String, String> mobilePrinterParams    )
	   throws Exception {
    typeDevice = deviceType;
		this.ticketActivity=ticketActivity;
		context = ticketActivity;
		this.company = company;
		this.mobilePrinterParams = mobilePrinterParams;
		this.tvs = tvs;
		// Reset here and nowhere else; ByteFinale only appends, so a second ByteFinale call
		// without this reset would duplicate every line.
		textsToPrint = new ArrayList<>();
		Log.e(TAG, "deviceType=" + deviceType);

		switch (deviceType) {
		case ID_BLUETOOTH://Bluetooth
			returnValue = 0;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				//versions post honeycomb
				//si Bixolon
				if ("SPP-R200".equalsIgnoreCase(printerVar0)) {//BIXOLON
					mBxlService = new BxlService();
					// get printer status and update except erroneous status.
					CheckGC("Connect_Start");
					// The status is read before connecting and is used below both to decide
					// whether to call Connect and as a condition for printing.
					returnValue = mBxlService.GetStatus();
					// Called to fill textsToPrint; the returned byte array is not sent on this
					// path.
					ByteFinale(ticket);

					// Connect is tried when this instance has not connected yet or the status is
					// non-zero. Printing then needs both Connect and the earlier GetStatus to
					// return 0, so a non-zero status always ends in the toast, even when Connect
					// succeeds.
					if (!conn || returnValue != 0) {
						if (mBxlService.Connect() == 0 && returnValue == 0) {
							printBixolon();
							conn = true;
						} else {
							Toast.makeText(context, "Vérifiez l'imprimante et le bluetooth ", Toast.LENGTH_SHORT).show();
							conn=false;
						}
					} else {
						printBixolon();
					}
				} else {//Others
					// ByteFinale fills textsToPrint first; savePrinterJPOS then finds the paired
					// device, rewrites the JavaPOS config and creates the posPrinter that print
					// opens, so the three calls must stay in this order.
					ByteFinale(ticket);

					savePrinterJPOS(printerVar0);

					print(printerVar0);
				}
			} else {
				//versions pre honeycomb
				findBT(printerVar0);
				Log.e(TAG, "Bluetooth findBT");
				openBT();
				Log.e(TAG, "Bluetooth openBT");
				sendData(ByteFinale(ticket));
				Log.e(TAG, "Bluetooth sendData");
				closeBT();
				Log.e(TAG, "Bluetooth closeBT");
			}
			break;
		case ID_WIFI://WIFI
			Log.e(TAG, "WIFI");
			// Raw TCP send: connect with a 10000 ms timeout, write the full byte receipt, close.
			// Integer.parseInt throws NumberFormatException for a non-numeric port, and connection
			// or write failures propagate to the caller through the throws clause.
			Socket s = new Socket();
			s.connect(new InetSocketAddress(printerVar0, Integer.parseInt(printerVar1)), 10000);
			s.getOutputStream().write(ByteFinale(ticket));
			s.close();
			Log.e(TAG, "Fin WIFI");
			break;
		}
	}

	/**
	 * Prints textsToPrint through mBxlService, which printNote has connected. A failure while
	 * printing the stored logo is caught on its own, so the text still prints; an exception in the
	 * text loop skips the final line feed and Disconnect.
	 */
	public void printBixolon() {
		try {
			// Stored image 0 is printed only when the logo flag is "1"; the byte stream adds its
			// logo command only for Wi-Fi.
			if (mobilePrinterParams.get("logo").equals("1")) {
				Log.e(TAG, "Print nv image: " + mBxlService.PrintNVImage(0));
			} else {
				Log.e(TAG, "Don't print logo ");
			}

		} catch (Exception e) {
			Log.e(TAG, "problem Print nv image");
			e.printStackTrace();
		}
		try {

			for (int i = 0; i < textsToPrint.size(); i++) {
				String line = textsToPrint.get(i);
				if (i == 0) {
					returnValue = mBxlService.PrintText(line, 1, 2, 17);
				} else {
					if (line.contains(RIGHT_ALIGNE)) {
						line = line.replace(RIGHT_ALIGNE, "");
						returnValue = mBxlService.PrintText(line, 2, 0, 0);
					} else if (line.contains(LEFT_ALIGNE)) {
						line = line.replace(LEFT_ALIGNE, "");
						returnValue = mBxlService.PrintText(line, 0, 0, 0);
					} else {
						if (line.contains("" + Const.currentContext.getResources().getString(R.string.NetAPayer_ticket))) {
							returnValue = mBxlService.PrintText(line, 1, 8, 1);
						} else if (line.contains(Const.currentContext.getResources().getString(R.string.Qte_ticket) + " ") || line.contains("Tickets") || line.contains("Tables")) {
							returnValue = mBxlService.PrintText(line, 0, 0, 1);
						} else if (line.contains("" + Const.currentContext.getResources().getString(R.string.Taxe_ticket)) || line.contains("TVA") || line.contains("Total")) {
							returnValue = mBxlService.PrintText(line, 0, 2, 0);
						} else if (i == 8) {//Sub title
							returnValue = mBxlService.PrintText(line, 0, 0, 0);
						} else {
							returnValue = mBxlService.PrintText(line, 1, 0, 0);
						}
					}
				}
			}
			// One line feed, then Disconnect: on this path the connection is closed after every
			// receipt.
			mBxlService.LineFeed(1, true);
			// Disconnect to Bluetooth Printer.
			mBxlService.Disconnect();

		} catch (Exception e) {
			Log.d(TAG, "Problème d'imprimante");
			e.printStackTrace();
		}

	}

	/**
	 * Renders the receipt once into two outputs kept in step: listeFinaleTabBytes, a list of byte
	 * arrays of commands and encoded text, and the field textsToPrint. The sections are header,
	 * date, account line, column titles, article lines, subtotal rule, net to pay, tax table with
	 * totals, footer fields, document numbers, trailing feeds and cut. Column and centering widths
	 * follow the "largeur" flag, and typeDevice adds the logo and extra feeds for ID_WIFI. Returns
	 * the flattened bytes.
	 */
	public byte[] ByteFinale(String ticket) throws Exception {
		// Any "largeur" value other than "0" selects the wide layout; "0" selects the narrow
		// layout with its smaller columns and centering widths.
		boolean largeTicket = true;
		if (mobilePrinterParams.get("largeur").equals("0")) {
			largeTicket = false;
		}

		// Full weekday and month names in the default locale, with accents then replaced by
		// StringSansAccents.
		String date = StringSansAccents(new SimpleDateFormat("EEEEEEE dd MMMMMMM yyyy").format(new Date()));
		String societe = "";
		// The articles come from the static Ticket.listCad rather than from the arguments, so the
		// cart must be filled before printNote runs.
		List<Caddie> Articles = Ticket.listCad;

		List<String> Admissions;
		BigDecimal nouveau_solde = BigDecimal.ZERO;
		Admissions = new ArrayList<>();

		byte[] init = { 0x1B, 0X40, 0x1B, 0X32 };//ESC @ initialise, ESC 2 espace entre les lignes
		byte[] FontA_relief = { 0x1B, 0x21, 0x08 };
		byte[] FontB_relief_dblHauteur_dblLargeur = { 0x1B, 0x21, 0x38 };
		byte[] FontNormale = { 0x1B, 0x21, 0 };
		byte[] interLignes = { 0x1B, 0X33, 10 };
		byte[] FontMoyen = { 0x1B, 0x21, 16 };
		byte[] FontB = { 0x1B, 0x21, 33 };
		byte[] Noire_Blanc = { 0x1D, 0x42, 0x01 };
		byte[] Noire_Blanc_desactiv = { 0x1D, 0x42, 0x00 };
		byte[] sautDeLigne = { 0x0A };
		byte[] couper = { 0x1D, 0x56, 0x00, 0x05 };//couper le papier

		// Each entry is one command or one encoded text line, in print order; the list is
		// flattened into a single array at the end.
		List<byte[]> listeFinaleTabBytes = new ArrayList<>();
		listeFinaleTabBytes.add(init);

		listeFinaleTabBytes.add(interLignes);
		String logo = new String(new byte[] { 0x1c, 0x70, 0x01, 0x30 });
		// The logo command is added only when the logo flag is "1" and the target is Wi-Fi; both
		// width branches add the same bytes.
		if (mobilePrinterParams.get("logo").equals("1") && typeDevice == ID_WIFI) {
			if (largeTicket) {
				listeFinaleTabBytes.add( StringToBytes(logo));
			} else {
				listeFinaleTabBytes.add( StringToBytes(logo));

			}
		}
		listeFinaleTabBytes.add(FontB_relief_dblHauteur_dblLargeur);

		// In the byte stream the company name follows the command named for double height and
		// width and is padded by Centrer80 or Centrer58, whose widths are smaller than the footer
		// widths; textsToPrint gets the unpadded name.
		if (mobilePrinterParams.get("nom").equals("1")) {
			if (largeTicket) {
				listeFinaleTabBytes.add(StringToBytes(Centrer80(company.get("nom"))));
				textsToPrint.add(company.get("nom") + "\n");
			} else {
				listeFinaleTabBytes.add(StringToBytes(Centrer58(company.get("nom"))));
				textsToPrint.add(company.get("nom") + "\n");
			}
		}
		listeFinaleTabBytes.add(FontNormale);
		if (mobilePrinterParams.get("adresse").equals("1")) {

			if (largeTicket) {
				listeFinaleTabBytes.add(StringToBytes(CentrerPied80(company.get("adresse"))));
				textsToPrint.add(company.get("adresse") + "\n");
			} else {
				listeFinaleTabBytes.add(StringToBytes(CentrerPied58(company.get("adresse"))));
				textsToPrint.add(company.get("adresse") + "\n");
			}
		}
		if (mobilePrinterParams.get("localite").equals("1")) {
			if (largeTicket) {
				listeFinaleTabBytes.add(StringToBytes(CentrerPied80(StringSansAccents(company.get("localite")))));
				textsToPrint.add(StringSansAccents(company.get("localite")) + "\n");
			} else {
				listeFinaleTabBytes.add(StringToBytes(CentrerPied58(StringSansAccents(company.get("localite")))));
				textsToPrint.add(StringSansAccents(company.get("localite")) + "\n");
			}
		}
		String cp_ville = "";
		// Each of the seven combinations of the cp, ville and pays flags that has at least one "1"
		// joins the chosen parts with ", "; for example cp and pays on with ville off gives "<cp>,
		// <pays>". When all three are "0", or a flag holds any other value, cp_ville stays empty
		// and the line is skipped.
		if (mobilePrinterParams.get("cp").equals("1") && mobilePrinterParams.get("ville").equals("1") && mobilePrinterParams.get("pays").equals("1")) {
			cp_ville = (company.get("cp") + ", " + company.get("ville") + ", " + company.get("pays"));
		} else if (mobilePrinterParams.get("cp").equals("1") && mobilePrinterParams.get("ville").equals("1") && mobilePrinterParams.get("pays").equals("0")) {
			cp_ville = (company.get("cp") + ", " + company.get("ville"));
		} else if (mobilePrinterParams.get("cp").equals("1") && mobilePrinterParams.get("ville").equals("0") && mobilePrinterParams.get("pays").equals("1")) {
			cp_ville = (company.get("cp") + ", " + company.get("pays"));
		} else if (mobilePrinterParams.get("cp").equals("0") && mobilePrinterParams.get("ville").equals("1") && mobilePrinterParams.get("pays").equals("1")) {
			cp_ville = (company.get("ville") + ", " + company.get("pays"));
		} else if (mobilePrinterParams.get("cp").equals("1") && mobilePrinterParams.get("ville").equals("0") && mobilePrinterParams.get("pays").equals("0")) {
			cp_ville = (company.get("cp"));
		} else if (mobilePrinterParams.get("cp").equals("0") && mobilePrinterParams.get("ville").equals("1") && mobilePrinterParams.get("pays").equals("0")) {
			cp_ville = (company.get("ville"));
		} else if (mobilePrinterParams.get("cp").equals("0") && mobilePrinterParams.get("ville").equals("0") && mobilePrinterParams.get("pays").equals("1")) {
			cp_ville = (company.get("pays"));
		}
		if (!cp_ville.equals("")) {
			if (largeTicket) {
				listeFinaleTabBytes.add(StringToBytes(CentrerPied80(cp_ville)));
				textsToPrint.add(cp_ville + "\n");
			} else {
				listeFinaleTabBytes.add(StringToBytes(CentrerPied58(cp_ville)));
				textsToPrint.add(cp_ville + "\n");
			}
		}

		if (mobilePrinterParams.get("tel").equals("1")) {
			if (largeTicket) {
				listeFinaleTabBytes.add(StringToBytes(CentrerPied80("Tel:" + company.get("tel"))));
				textsToPrint.add("Tel:" + company.get("tel") + "\n");
			} else {
				listeFinaleTabBytes.add(StringToBytes(CentrerPied58("Tel:" + company.get("tel"))));
				textsToPrint.add("Tel:" + company.get("tel") + "\n");
			}
		}
		if (mobilePrinterParams.get("fax").equals("1")) {
			if (largeTicket) {
				listeFinaleTabBytes.add(StringToBytes(CentrerPied80("Fax:" + company.get("fax"))));
				textsToPrint.add("Fax:" + company.get("fax") + "\n");
			} else {
				listeFinaleTabBytes.add(StringToBytes(CentrerPied58("Fax:" + company.get("fax"))));
				textsToPrint.add("Fax:" + company.get("fax") + "\n");
			}
		}
		if (mobilePrinterParams.get("mobile").equals("1")) {
			if (largeTicket) {
				listeFinaleTabBytes.add(StringToBytes(CentrerPied80("Mobile:" + company.get("mobile"))));
				textsToPrint.add("Mobile:" + company.get("mobile") + "\n");
			} else {
				listeFinaleTabBytes.add(StringToBytes(CentrerPied58("Mobile:" + company.get("mobile"))));
				textsToPrint.add("Mobile:" + company.get("mobile") + "\n");
			}
		}
		if (mobilePrinterParams.get("mail").equals("1")) {
			if (largeTicket) {
				listeFinaleTabBytes.add(StringToBytes(CentrerPied80("email:" + company.get("mail"))));
				// The e-mail text line ends with two newlines, leaving a blank line before the
				// date in the text output.
				textsToPrint.add("email:" + company.get("mail") + "\n\n");
			} else {
				listeFinaleTabBytes.add(StringToBytes(CentrerPied58("email:" + company.get("mail"))));
				textsToPrint.add("email:" + company.get("mail") + "\n\n");
			}
		}

		// Feed counts differ by transport: Bluetooth gets one line feed here where Wi-Fi gets two,
		// and after the date one against five. These feeds exist only in the byte stream;
		// textsToPrint uses embedded newlines instead.
		if (typeDevice == ID_BLUETOOTH) {
			listeFinaleTabBytes.add(sautDeLigne);
		} else {
			listeFinaleTabBytes.add(sautDeLigne);
			listeFinaleTabBytes.add(sautDeLigne);
		}

		listeFinaleTabBytes.add(FontNormale);

		listeFinaleTabBytes.add(StringToBytes(date));
		textsToPrint.add(date + "\n\n");
		if (typeDevice == ID_BLUETOOTH) {
			listeFinaleTabBytes.add(sautDeLigne);
		} else {
			listeFinaleTabBytes.add(sautDeLigne);
			listeFinaleTabBytes.add(sautDeLigne);
			listeFinaleTabBytes.add(sautDeLigne);
			listeFinaleTabBytes.add(sautDeLigne);
			listeFinaleTabBytes.add(sautDeLigne);
		}
		listeFinaleTabBytes.add(FontMoyen);
		if (societe.length() != 0) {
			listeFinaleTabBytes.add(StringToBytes("Societe  " + societe));
			textsToPrint.add("Societe  " + societe + "\n");
		}

		// Joins EcranPrincipale.typeCptLib with numCpt from tvs element 0, parsed as a double and
		// truncated to int, so "12.0" prints as 12; a non-numeric value throws
		// NumberFormatException.
		listeFinaleTabBytes.add(StringToBytes(EcranPrincipale.typeCptLib+" " + (int) Double.parseDouble(tvs.get(0).get("numCpt"))));
		textsToPrint.add(EcranPrincipale.typeCptLib+" " + (int) Double.parseDouble(tvs.get(0).get("numCpt")) + "\n");

        if(typeDevice == ID_WIFI) {
            listeFinaleTabBytes.add(sautDeLigne);
            listeFinaleTabBytes.add(sautDeLigne);
            listeFinaleTabBytes.add(sautDeLigne);
            listeFinaleTabBytes.add(sautDeLigne);
            listeFinaleTabBytes.add(sautDeLigne);
        }
		textsToPrint.add("\n");
		listeFinaleTabBytes.add(FontNormale);
		if (largeTicket) {
			listeFinaleTabBytes.add(StringToBytes("----------------------------------------"));
			textsToPrint.add("----------------------------------------" + "\n");
		} else {
			listeFinaleTabBytes.add(StringToBytes("-----------------------------"));
			textsToPrint.add("-----------------------------" + "\n");
		}
		listeFinaleTabBytes.add(FontMoyen);
		// With unit prices on, the wide header uses columns of 5, 20 and 8 characters plus a
		// 7-character right-aligned amount, and the narrow one 4, 13, 6 and 6. fixedLengthString
		// pads but never cuts, so a longer localized label pushes the following columns right.
		if (mobilePrinterParams.get("PU").equals("1")) {
			if (largeTicket) {
				listeFinaleTabBytes.add(StringToBytes(fixedLengthString(Const.currentContext.getResources().getString(R.string.Qte_ticket), 5)
						+ fixedLengthString(Const.currentContext.getResources().getString(R.string.Article_ticket), 20)
						+ fixedLengthString("Pu", 8)
						+ String.format("%1$7s", Const.currentContext.getResources().getString(R.string.Mnt_ticket))));
				textsToPrint.add(fixedLengthString(Const.currentContext.getResources().getString(R.string.Qte_ticket), 5)
						+ fixedLengthString(Const.currentContext.getResources().getString(R.string.Article_ticket), 20)
						+ fixedLengthString("Pu", 8)
						+ String.format("%1$7s", Const.currentContext.getResources().getString(R.string.Mnt_ticket)));  
			} else {
				listeFinaleTabBytes.add(StringToBytes(fixedLengthString(Const.currentContext.getResources().getString(R.string.Qte_ticket), 4)
						+ fixedLengthString(Const.currentContext.getResources().getString(R.string.Article_ticket), 13)
						+ fixedLengthString("Pu", 6)
						+ fixedLengthString(Const.currentContext.getResources().getString(R.string.Mnt_ticket), 6)+" "));
				textsToPrint.add(fixedLengthString(Const.currentContext.getResources().getString(R.string.Qte_ticket), 4)
						+ fixedLengthString(Const.currentContext.getResources().getString(R.string.Article_ticket), 13)
						+ fixedLengthString("Pu", 6)
						+ fixedLengthString(Const.currentContext.getResources().getString(R.string.Mnt_ticket), 6)+" "+"\n");
			}

		} else {
			// Without unit prices the titles are separated by fixed runs of spaces instead of
			// padded columns.
			if (largeTicket) {//78
				listeFinaleTabBytes
						.add(StringToBytes(" " + Const.currentContext.getResources().getString(R.string.Qte_ticket) + "  " + Const.currentContext.getResources().getString(R.string.Article_ticket) + "                        " + Const.currentContext.getResources().getString(R.string.Mnt_ticket)));
				textsToPrint.add(" " + Const.currentContext.getResources().getString(R.string.Qte_ticket) + "  " + Const.currentContext.getResources().getString(R.string.Article_ticket) + "                        " + Const.currentContext.getResources().getString(R.string.Mnt_ticket) + "\n");
			} else {//46
				listeFinaleTabBytes.add(StringToBytes(" " + Const.currentContext.getResources().getString(R.string.Qte_ticket) + "  " + Const.currentContext.getResources().getString(R.string.Article_ticket) + "            " + Const.currentContext.getResources().getString(R.string.Mnt_ticket)));
				textsToPrint.add(" " + Const.currentContext.getResources().getString(R.string.Qte_ticket) + "  " + Const.currentContext.getResources().getString(R.string.Article_ticket) + "            " + Const.currentContext.getResources().getString(R.string.Mnt_ticket) + "\n");
			}
		}

		listeFinaleTabBytes.add(FontNormale);
		if (largeTicket) {
			listeFinaleTabBytes.add(StringToBytes("----------------------------------------"));
			textsToPrint.add("----------------------------------------" + "\n");
		} else {
			listeFinaleTabBytes.add(StringToBytes("-----------------------------"));
			textsToPrint.add("-----------------------------" + "\n");
		}

		int i;
		String espace;
		String trimed_article;
		int j, b;
		// Each article adds its price to nouveau_solde through Double.parseDouble and
		// BigDecimal.valueOf, so the net total is the sum of the price strings as parsed, not of
		// the two-decimal text shown on each line.
		if (largeTicket) {
			for (int a = 0; a < Articles.size(); a++) {
				nouveau_solde = nouveau_solde.add(BigDecimal.valueOf(Double.parseDouble(Articles.get(a).getPrice())));
				// Names longer than libWidth are cut and end with ".. "; the width is 16 with unit
				// prices and 28 without. Shorter names are padded by 24 minus formatted unit-price
				// length minus name length when the price has fewer than 7 characters, otherwise
				// by 18 minus name length. Example: "Cafe" at 1.50 gets 24-4-4 = 16 spaces, 20
				// characters in all; a zero or negative count adds none.
				int libWidth=16;
				if(mobilePrinterParams.get("PU").equals("0")){
					libWidth+=12;
				}
				if (Articles.get(a).getLib().length() > libWidth) {
					trimed_article = Articles.get(a).getLib().substring(0, libWidth) + ".. ";
				}
				else {
					String pu=new DecimalFormat("0.00").format(Double.parseDouble(Articles.get(a).getPU())) ;
					String espaces="";
					if(pu.length()<7){
						for (j = 0; j < 24-pu.length() - Articles.get(a).getLib().length(); j++) {
							espaces += " ";
						}
					} else {
						for (j = 0; j < 18 - Articles.get(a).getLib().length(); j++) {
							espaces += " ";
						}
					}
					trimed_article = Articles.get(a).getLib() + espaces ;
				}


				espace = "";
				// The gap before the amount is 12 minus the length of the formatted amount, so
				// amounts end on the same column: "1.50" gets 8 spaces and "125.00" gets 6.
				String mnt = new DecimalFormat("0.00").format(Double.parseDouble(Articles.get(a).getPrice()));
				//12
				for (j = 0; j < 12 - mnt.length(); j++) {
					espace += " ";
				}
				if(mobilePrinterParams.get("PU").equals("1")){
					// Quantity uses format "0", which drops the decimals with DecimalFormat's
					// default half-even rounding: "2.0" prints as 2 and "2.5" as 2.
					listeFinaleTabBytes.add(StringToBytes("  "+new DecimalFormat("0").format(Double.parseDouble(Articles.get(a).getQte().trim()))+" "
							+trimed_article
							+new DecimalFormat("0.00").format(Double.parseDouble(Articles.get(a).getPU()))
							+espace
							+new DecimalFormat("0.00").format(Double.parseDouble(Articles.get(a).getPrice()))));//77
					textsToPrint.add("  "+new DecimalFormat("0").format(Double.parseDouble(Articles.get(a).getQte()))+" "
							+trimed_article
							+new DecimalFormat("0.00").format(Double.parseDouble(Articles.get(a).getPU()))
							+espace
							+new DecimalFormat("0.00").format(Double.parseDouble( Articles.get(a).getPrice()))
							+LEFT_ALIGNE+"\n");
				}
				else{
					//77
					int space=37-(Articles.get(a).getPrice().trim()).length()-(""+Articles.get(a).getQte()).length()-trimed_article.length();


					espace="";
					for (b = 0; b < space; b++) {
						espace += " ";
					}
					listeFinaleTabBytes.add(StringToBytes("  "+new DecimalFormat("0").format(Double.parseDouble(Articles.get(a).getQte()))+" "+trimed_article
							+espace
							+new DecimalFormat("0.00").format(Double.parseDouble(Articles.get(a).getPrice()))));//77
					textsToPrint.add("  "+new DecimalFormat("0").format(Double.parseDouble(Articles.get(a).getQte()))+" "+trimed_article
							+new DecimalFormat("0.00").format(Double.parseDouble(Articles.get(a).getPrice()))
							+LEFT_ALIGNE+"\n");
				}
			}
		}
		else{

			//46
			if(mobilePrinterParams.get("PU").equals("1")){

				for (int a = 0; a < Articles.size(); a++) {

					// Same running total as in the wide layout.
					nouveau_solde = nouveau_solde.add(BigDecimal.valueOf(Double.parseDouble(Articles.get(a).getPrice())));
					//16
					int libWidth=16;
					if (Articles.get(a).getLib().length() > libWidth) {
						trimed_article = Articles.get(a).getLib().substring(0, libWidth) + ".. ";
					}
					else {
						String pu=new DecimalFormat("0.00").format(Double.parseDouble(Articles.get(a).getPU())) ;
						String espaces="";
						if(pu.length()<7){
							for (j = 0; j < 24-pu.length() - Articles.get(a).getLib().length(); j++) {
								espaces += " ";
							}
						} else {
							for (j = 0; j < 18 - Articles.get(a).getLib().length(); j++) {
								espaces += " ";
							}
						}
						trimed_article = Articles.get(a).getLib() + espaces ;
					}

					espace = "";
					String mnt = new DecimalFormat("0.00").format(Double.parseDouble(Articles.get(a).getPrice()));
					//12
					for (j = 0; j < 12 - mnt.length(); j++) {
						espace += " ";
					}
					// A unit-price string containing "1.0" keeps the article on one line. Any
					// other value splits it: quantity and name on one line, then unit price and
					// amount on a second line, right aligned in the text output and indented in
					// the byte output by 25 minus the raw lengths of the unit-price and price
					// strings; "2.5" and "5.0" give 25-3-3 = 19 spaces.
					if(!Articles.get(a).getPU().contains("1.0")){
						int space=25-(Articles.get(a).getPU().trim()).length()- (Articles.get(a).getPrice().trim()).length();
						listeFinaleTabBytes.add(StringToBytes(" "+new DecimalFormat("0").format(Double.parseDouble(Articles.get(a).getQte()))
								+" "+trimed_article));
						textsToPrint.add(" "+new DecimalFormat("0").format(Double.parseDouble(Articles.get(a).getQte()))
								+" "+trimed_article
								+LEFT_ALIGNE+"\n");
						espace="";
						for (b = 0; b < space; b++) {
							espace += " ";
						}
						listeFinaleTabBytes.add(StringToBytes(espace+new DecimalFormat("0.00").format(Double.parseDouble(Articles.get(a).getPU()))+"   "
								+new DecimalFormat("0.00").format(Double.parseDouble(Articles.get(a).getPrice()))));
						textsToPrint.add(new DecimalFormat("0.00").format(Double.parseDouble(Articles.get(a).getPU()))
								+"   "+
								new DecimalFormat("0.00").format(Double.parseDouble(Articles.get(a).getPrice()))+"   "+RIGHT_ALIGNE+"\n");

					} else {//77
						listeFinaleTabBytes.add(StringToBytes(" "+new DecimalFormat("0").format(Double.parseDouble(Articles.get(a).getQte()))+" "+trimed_article
								+new DecimalFormat("0.00").format(Double.parseDouble(Articles.get(a).getPrice()))));
						textsToPrint.add(" "+new DecimalFormat("0").format(Double.parseDouble(Articles.get(a).getQte()))+" "+trimed_article
								+new DecimalFormat("0.00").format(Double.parseDouble(Articles.get(a).getPrice()))
								+LEFT_ALIGNE+"\n");
							}
				}
			}
			else{

				// Same truncation and padding rules as above; the text line adds two spaces on
				// each side of the name that the byte line does not have.
				for (i = 0; i < Articles.size(); i++) {
					nouveau_solde = nouveau_solde.add(BigDecimal.valueOf(Double.parseDouble(Articles.get(i).getPrice())));
					int libWidth=16;
					if (Articles.get(i).getLib().length() > libWidth) {
						trimed_article = Articles.get(i).getLib().substring(0, libWidth) + ".. ";
					}
					else {
						String pu=new DecimalFormat("0.00").format(Double.parseDouble(Articles.get(i).getPU())) ;
						String espaces="";
						if(pu.length()<7){
							for (j = 0; j < 24-pu.length() - Articles.get(i).getLib().length(); j++) {
								espaces += " ";
							}
						} else {
							for (j = 0; j < 18 - Articles.get(i).getLib().length(); j++) {
								espaces += " ";
							}
						}
						trimed_article = Articles.get(i).getLib() + espaces;
					}
					espace = "";
					String mnt = new DecimalFormat("0.00").format(Double.parseDouble(Articles.get(i).getPrice()));
					//12
					for (j = 0; j < 12 - mnt.length(); j++) {
						espace += " ";
					}

					listeFinaleTabBytes.add(StringToBytes("  " + new DecimalFormat("0").format(Double.parseDouble(Articles.get(i).getQte())) + " " + trimed_article + new DecimalFormat("0.00").format(Double.parseDouble(Articles.get(i).getPrice()))));//77
					textsToPrint.add("  " + new DecimalFormat("0").format(Double.parseDouble(Articles.get(i).getQte())) +"  "+ trimed_article +"  "+ new DecimalFormat("0.00").format(Double.parseDouble(Articles.get(i).getPrice()))
							+ LEFT_ALIGNE + "\n");

				}
			}

		}
		// The wide layout writes the rule twice in bytes and once in text; the narrow layout adds
		// a second byte copy only for Wi-Fi. The text copy carries RIGHT_ALIGNE.
		if (largeTicket) {
			listeFinaleTabBytes.add(StringToBytes("                       -----------------"));
			textsToPrint.add("                     -----------------  " + RIGHT_ALIGNE + "\n");
			listeFinaleTabBytes.add(StringToBytes("                       -----------------"));
		} else {
			listeFinaleTabBytes.add(StringToBytes("            -----------------"));
			textsToPrint.add("            -----------------  " + RIGHT_ALIGNE + "\n");
			if(typeDevice == ID_WIFI) {
				listeFinaleTabBytes.add(StringToBytes("            -----------------"));
			}

		}

		// Admissions is created empty above, so as the code stands this loop adds nothing.
		for (i = 0; i < Admissions.size(); i++) {
			espace = "";
			for (j = 0; j < 27 - (Admissions.get(i) + "").length(); j++) {
				espace += " ";
			}
			listeFinaleTabBytes.add(FontMoyen);
			listeFinaleTabBytes.add(StringToBytes("  Admission" + espace + Admissions.get(i).replace(".", ",")));
			textsToPrint.add("  Admission" + espace + Admissions.get(i).replace(".", ",") + "\n");
		}

		if(typeDevice == ID_WIFI) {
			listeFinaleTabBytes.add(sautDeLigne);
			listeFinaleTabBytes.add(sautDeLigne);
		}
		// Padding before the total is 23 (wide) or 14 (narrow) minus the length of the formatted
		// total: 15.30 in the wide layout gets 18 spaces, and a total as long as the width gets
		// none.
		espace = "";
		if (largeTicket) {
			for (j = 0; j < 23 - ("" + new DecimalFormat("0.00").format(nouveau_solde)).length(); j++) {
				espace += " ";
			}
		} else {
			for (j = 0; j < 14 - ("" + new DecimalFormat("0.00").format(nouveau_solde)).length(); j++) {
				espace += " ";
			}
		}
		// In bytes, the net line sits between the commands named for reverse colors on and off, in
		// the medium font; in text, the localized net-to-pay label is what makes both printers
		// highlight it.
		listeFinaleTabBytes.add(Noire_Blanc);

		listeFinaleTabBytes.add(FontMoyen);
		listeFinaleTabBytes.add(StringToBytes(" "+Const.currentContext.getResources().getString(R.string.NetAPayer_ticket)+"  "+espace+new DecimalFormat("0.00").format(nouveau_solde)+" "));
		textsToPrint.add(" "+Const.currentContext.getResources().getString(R.string.NetAPayer_ticket)+"  "+espace+new DecimalFormat("0.00").format(nouveau_solde)+" "+"\n");
		listeFinaleTabBytes.add(FontNormale);

        if(typeDevice == ID_WIFI) {
            listeFinaleTabBytes.add(sautDeLigne);
            listeFinaleTabBytes.add(sautDeLigne);
            listeFinaleTabBytes.add(sautDeLigne);
            listeFinaleTabBytes.add(sautDeLigne);
        }
		textsToPrint.add( "\n");
		listeFinaleTabBytes.add(Noire_Blanc_desactiv);
		listeFinaleTabBytes.add(FontB);
		// After FontB the byte rule has 27 or 20 dashes, while the text rule has 40 or 30.
		if (largeTicket) {
			listeFinaleTabBytes.add(StringToBytes("---------------------------"));
			textsToPrint.add("----------------------------------------" + "\n");
		} else {
			listeFinaleTabBytes.add(StringToBytes("--------------------"));
			textsToPrint.add("------------------------------" + "\n");
		}
		listeFinaleTabBytes.add(FontA_relief);
		// The tax header indents 16 characters, then pads the HT and tax labels to 8 and 9
		// characters; the narrow one indents 10 and pads to 8 and 7, so the labels sit over the
		// tax-row columns below.
		if (largeTicket) {
			listeFinaleTabBytes
					.add(StringToBytes("                " + fixedLengthString(Const.currentContext.getResources().getString(R.string.HT_ticket), 8) + fixedLengthString(Const.currentContext.getResources().getString(R.string.Taxe_ticket), 9) + Const.currentContext.getResources().getString(R.string.ttc_ticket) + " "));//78
			textsToPrint.add("                " + fixedLengthString(Const.currentContext.getResources().getString(R.string.HT_ticket), 8) + fixedLengthString(Const.currentContext.getResources().getString(R.string.Taxe_ticket), 9) + Const.currentContext.getResources().getString(R.string.ttc_ticket) + " " + "\n");
		} else {
			listeFinaleTabBytes
					.add(StringToBytes("          " + fixedLengthString(Const.currentContext.getResources().getString(R.string.HT_ticket), 8) + fixedLengthString(Const.currentContext.getResources().getString(R.string.Taxe_ticket), 7) + Const.currentContext.getResources().getString(R.string.ttc_ticket) + " ")); //46
			textsToPrint.add("          " + fixedLengthString(Const.currentContext.getResources().getString(R.string.HT_ticket), 8) + fixedLengthString(Const.currentContext.getResources().getString(R.string.Taxe_ticket), 7) + Const.currentContext.getResources().getString(R.string.ttc_ticket) + "" + "\n");
		}

        // Rows start at index 1 because element 0 of tvs holds header values. Each row prints lib,
        // ht, taxe and ttc padded to 16, 8, 9 and 4 characters in the wide layout, or 10, 8, 7 and
        // 4 in the narrow one.
        if(largeTicket) {
            for (i = 1; i < tvs.size(); i++) {
                espace = "";
                for (j = 0; j < 16 - tvs.get(i).get("lib").length(); j++) {
                    espace += " ";
                }
                espace = "";
                for (j = 0; j < 8 - (tvs.get(i).get("ht") + "").length(); j++) {
                    espace += " ";
                }
                espace = "";
                for (j = 0; j < 7 - (tvs.get(i).get("taxe") + "").length(); j++) {
                    espace += " ";
                }

                listeFinaleTabBytes.add(StringToBytes(fixedLengthString(tvs.get(i).get("lib"), 16) +
                        fixedLengthString(tvs.get(i).get("ht"), 8) +
                        fixedLengthString(tvs.get(i).get("taxe"), 9)+
                        fixedLengthString(tvs.get(i).get("ttc"), 4)));
                textsToPrint.add(fixedLengthString(tvs.get(i).get("lib"), 16) +
                        fixedLengthString(tvs.get(i).get("ht"), 8) +
                        fixedLengthString(tvs.get(i).get("taxe"), 9)+
                        fixedLengthString(tvs.get(i).get("ttc"), 4)+ "\n");
            }
        } else {
            for (i = 1; i < tvs.size(); i++) {
                espace = "";

                for (j = 0; j < 10 - tvs.get(i).get("lib").length(); j++) {
                    espace += " ";
                }
                espace = "";
                for (j = 0; j < 8 - (tvs.get(i).get("ht") + "").length(); j++) {
                    espace += " ";
                }
                espace = "";
                for (j = 0; j < 7 - (tvs.get(i).get("taxe") + "").length(); j++) {
                    espace += " ";
                }
                listeFinaleTabBytes.add(StringToBytes(fixedLengthString(tvs.get(i).get("lib"), 10)+
                        fixedLengthString(tvs.get(i).get("ht"), 8) +
                        fixedLengthString(tvs.get(i).get("taxe"), 7) +
                        fixedLengthString(tvs.get(i).get("ttc"), 4)));
                textsToPrint.add(fixedLengthString(tvs.get(i).get("lib"), 10)+
                        fixedLengthString(tvs.get(i).get("ht"), 8) +
                        fixedLengthString(tvs.get(i).get("taxe"), 7) +
                        fixedLengthString(tvs.get(i).get("ttc"), 4)+ "\n");
            }

        }

		// Totals add rows 1 onward after turning commas into dots, so "12,50" counts as 12.50;
		// each value goes through BigDecimal.valueOf of a double and is printed with format
		// "0.00". A missing ht, taxe or ttc key throws at the replaceAll call.
		BigDecimal ht_total=BigDecimal.ZERO;
		for (i = 1; i < tvs.size(); i++) {
			ht_total =ht_total.add(BigDecimal.valueOf(Double.parseDouble(tvs.get(i).get("ht").replaceAll(",", "."))));
		}
		espace = "";
		for (j = 0; j < 8 - (ht_total + "").length(); j++) {
			espace += " ";
		}
		String espace_apres_taxe_total = "";
		BigDecimal taxe_total=BigDecimal.ZERO;
		for (i = 1; i < tvs.size(); i++) {
			taxe_total =taxe_total.add(BigDecimal.valueOf(Double.parseDouble("" + tvs.get(i).get("taxe").replaceAll(",", "."))));
		}
		BigDecimal ttc_total=BigDecimal.ZERO;
		for (i = 1; i < tvs.size(); i++) {

			ttc_total=ttc_total.add(BigDecimal.valueOf(Double.parseDouble("" + tvs.get(i).get("ttc").replaceAll(",", "."))));
		}
		for (j = 0; j < 7 - (taxe_total + "").length(); j++) {
			espace_apres_taxe_total += " ";
		}
		if (largeTicket) {

			// The Total row reuses the tax-row column widths with a 6-character TTC column; since
			// it contains "Total", both printers style it the same way as the tax label lines.
			listeFinaleTabBytes.add(StringToBytes(fixedLengthString("Total",16)
					+ fixedLengthString(new DecimalFormat("0.00").format(ht_total),8)
					+ fixedLengthString(new DecimalFormat("0.00").format(taxe_total),9)
					+ fixedLengthString(new DecimalFormat("0.00").format(ttc_total),6)));
			textsToPrint.add(fixedLengthString("Total",16)
					+ fixedLengthString(new DecimalFormat("0.00").format(ht_total),8)
					+ fixedLengthString(new DecimalFormat("0.00").format(taxe_total),9)
					+ fixedLengthString(new DecimalFormat("0.00").format(ttc_total),6)+ "\n");
		} else {
			listeFinaleTabBytes.add(StringToBytes(fixedLengthString("Total",10)
					+ fixedLengthString(new DecimalFormat("0.00").format(ht_total),8)
					+ fixedLengthString(new DecimalFormat("0.00").format(taxe_total),7)
					+ fixedLengthString(new DecimalFormat("0.00").format(ttc_total),6)));
			textsToPrint.add(fixedLengthString("Total",10)
					+ fixedLengthString(new DecimalFormat("0.00").format(ht_total),8)
					+ fixedLengthString(new DecimalFormat("0.00").format(taxe_total),7)
					+ fixedLengthString(new DecimalFormat("0.00").format(ttc_total),6)+ "\n");
		}
		listeFinaleTabBytes.add(FontNormale);
		if (largeTicket) {
			listeFinaleTabBytes.add(StringToBytes("----------------------------------------"));
			textsToPrint.add("----------------------------------------" + "\n");
		} else {
			listeFinaleTabBytes.add(StringToBytes("-----------------------------"));
			textsToPrint.add("------------------------------" + "\n");
		}
		// Footer texts, time, code_ape, no_siret, no_tva and seller key follow one pattern:
		// printed only when their flag is "1", centered with CentrerPied80 or CentrerPied58 in
		// bytes and left unpadded in text.
		if (mobilePrinterParams.get("texte_pied_fact1").equals("1")) {
			if (largeTicket) {
				listeFinaleTabBytes.add(StringToBytes(CentrerPied80(company.get("texte_pied_fact1"))));
				textsToPrint.add(company.get("texte_pied_fact1") + "\n");
			} else {
				listeFinaleTabBytes.add(StringToBytes(CentrerPied58(company.get("texte_pied_fact1"))));
				textsToPrint.add(company.get("texte_pied_fact1") + "\n");
			}
		}

		if (mobilePrinterParams.get("texte_pied_fact2").equals("1")) {
			if (largeTicket) {
				listeFinaleTabBytes.add(StringToBytes(CentrerPied80(company.get("texte_pied_fact2"))));
				textsToPrint.add(company.get("texte_pied_fact2") + "\n");
			} else {
				listeFinaleTabBytes.add(StringToBytes(CentrerPied58(company.get("texte_pied_fact2"))));
				textsToPrint.add(company.get("texte_pied_fact2") + "\n");
			}
		}

		if (mobilePrinterParams.get("heure").equals("1")) {
			// HH:mm on a 24-hour clock, read from the clock separately from the date at the start
			// of the method.
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			String currentDateandTime = sdf.format(new Date());

			if (largeTicket) {
				listeFinaleTabBytes.add(StringToBytes(CentrerPied80(currentDateandTime)));
				textsToPrint.add(currentDateandTime + "\n");
			} else {
				listeFinaleTabBytes.add(StringToBytes(CentrerPied58(currentDateandTime)));
				textsToPrint.add(currentDateandTime + "\n");
			}
		}

		if (mobilePrinterParams.get("code_ape").equals("1")) {

			if (largeTicket) {
				listeFinaleTabBytes.add(StringToBytes(CentrerPied80(company.get("code_ape"))));
				textsToPrint.add(company.get("code_ape") + "\n");
			} else {
				listeFinaleTabBytes.add(StringToBytes(CentrerPied58(company.get("code_ape"))));
				textsToPrint.add(company.get("code_ape") + "\n");
			}
		}

		if (mobilePrinterParams.get("no_siret").equals("1")) {
			if (largeTicket) {
				listeFinaleTabBytes.add(StringToBytes(CentrerPied80(company.get("no_siret"))));
				textsToPrint.add(company.get("no_siret") + "\n");
			} else {
				listeFinaleTabBytes.add(StringToBytes(CentrerPied58(company.get("no_siret"))));
				textsToPrint.add(company.get("no_siret") + "\n");
			}
		}

		if (mobilePrinterParams.get("no_tva").equals("1")) {

			if (largeTicket) {
				listeFinaleTabBytes.add(StringToBytes(CentrerPied80(company.get("no_tva"))));
				textsToPrint.add(company.get("no_tva") + "\n");
			} else {
				listeFinaleTabBytes.add(StringToBytes(CentrerPied58(company.get("no_tva"))));
				textsToPrint.add(company.get("no_tva") + "\n");
			}
		}

		// The seller key comes from Const.nomClefvendeur, not from company.
		if (mobilePrinterParams.get("nom_clef").equals("1")) {
			if (largeTicket) {
				listeFinaleTabBytes.add(StringToBytes(CentrerPied80(Const.nomClefvendeur)));
				textsToPrint.add(Const.nomClefvendeur + "\n");
			} else {
				listeFinaleTabBytes.add(StringToBytes(CentrerPied58(Const.nomClefvendeur)));
				textsToPrint.add(Const.nomClefvendeur + "\n");
			}
		}

		listeFinaleTabBytes.add(StringToBytes(" "));

		// Document numbers from tvs element 0 are added only when non-empty: numFacture "12",
		// noEdition "1" and an empty nbDupli give "Fact N 12 * Edit N 1". When all three are
		// empty, a line of spaces is still printed; a missing key throws because length() is
		// called on the value.
		String inf = "";
		if (tvs.get(0).get("numFacture").length() != 0) {

			inf = inf + "Fact N " + tvs.get(0).get("numFacture");
		}
		if (tvs.get(0).get("noEdition").length() != 0) {
			inf = inf + " * Edit N " + tvs.get(0).get("noEdition");
		}
		if (tvs.get(0).get("nbDupli").length() != 0) {
			inf = inf + " * Dupl N " + tvs.get(0).get("nbDupli");

		}
		if (largeTicket) {
			listeFinaleTabBytes.add(StringToBytes(CentrerPied80(inf)));
			textsToPrint.add(inf + "\n");
		} else {
			listeFinaleTabBytes.add(StringToBytes(CentrerPied58(inf)));
			textsToPrint.add(inf + "\n");
		}

		// Integer.valueOf throws NumberFormatException for a non-numeric value, and then no
		// receipt is returned.
		int nbrSauts = Integer.valueOf(mobilePrinterParams.get("nbr_sauts"));

		Log.v(TAG, "nbrSauts=" + nbrSauts);

		// Wi-Fi gets four blank text entries plus nbrSauts more; Bluetooth gets nbrSauts line
		// feeds and the same number of blank lines in textsToPrint.
		if (typeDevice == ID_WIFI) {

			Log.v(TAG, "Build.VERSION.SDK_INT =" + Build.VERSION.SDK_INT);
			Log.v(TAG, "Build.VERSION_CODES.HONEYCOMB =" + Build.VERSION_CODES.HONEYCOMB);

			listeFinaleTabBytes.add(StringToBytes(" "));
			listeFinaleTabBytes.add(StringToBytes(" "));
			listeFinaleTabBytes.add(StringToBytes(" "));
			listeFinaleTabBytes.add(StringToBytes(" "));

		}
		if (typeDevice == ID_WIFI) {
			for (i = 0; i < nbrSauts; i++) {
				Log.v(TAG, "Add Space ID_WIFI=" + i);
				listeFinaleTabBytes.add(StringToBytes(" "));
			}
			// The init command is sent again just before the cut, on both transports.
			listeFinaleTabBytes.add(init);
		} else {
			for (i = 0; i < nbrSauts; i++) {
				Log.v(TAG, "Add Space bluetooth=" + i);
				textsToPrint.add("    \n");
				listeFinaleTabBytes.add(sautDeLigne);
			}
			listeFinaleTabBytes.add(init);
		}

		// The cut command is always the last entry.
		listeFinaleTabBytes.add(couper);

		// Flattens in two passes: every byte of every array, in list order, into a List<Byte>,
		// then into a primitive array of the same size. For example init (4 bytes) and interLignes
		// (3 bytes) fill indices 0 to 6.
		List<Byte> listeFinaleBytes = new ArrayList<Byte>();
		for (i = 0; i < listeFinaleTabBytes.size(); i++) {
			for (int j2 = 0; j2 < listeFinaleTabBytes.get(i).length; j2++) {
				listeFinaleBytes.add(listeFinaleTabBytes.get(i)[j2]);
			}
		}
		byte[] tabFinalBytes = new byte[listeFinaleBytes.size()];
		for (i = 0; i < listeFinaleBytes.size(); i++) {
			tabFinalBytes[i] = listeFinaleBytes.get(i).byteValue();
		}
		return tabFinalBytes;
	}

	/**
	 * Left-justifies with "%1$-Ns": fixedLengthString("Pu", 8) gives "Pu" followed by 6 spaces. A
	 * longer string is returned whole and never cut, and null becomes "null".
	 */
	public static String fixedLengthString(String string, int length) {
		return String.format("%1$-" + length + "s", string);
	}

	/**
	 * Replaces each listed accented letter with its plain letter, æ and Æ with ae and AE, and
	 * single quote, double quote and backtick with spaces, so "l'été" becomes "l ete". The
	 * patterns hold no regex metacharacters, so replaceAll acts as a plain replace; unlisted
	 * letters pass through unchanged.
	 */
	public String StringSansAccents(String chaine) throws Exception {
		chaine = chaine.replaceAll("à", "a");
		chaine = chaine.replaceAll("á", "a");
		chaine = chaine.replaceAll("â", "a");
		chaine = chaine.replaceAll("ã", "a");
		chaine = chaine.replaceAll("ä", "a");
		chaine = chaine.replaceAll("å", "a");
		chaine = chaine.replaceAll("æ", "ae");
		chaine = chaine.replaceAll("À", "A");
		chaine = chaine.replaceAll("Á", "A");
		chaine = chaine.replaceAll("Â", "A");
		chaine = chaine.replaceAll("Ã", "A");
		chaine = chaine.replaceAll("Ä", "A");
		chaine = chaine.replaceAll("Å", "A");
		chaine = chaine.replaceAll("Æ", "AE");
		chaine = chaine.replaceAll("é", "e");
		chaine = chaine.replaceAll("è", "e");
		chaine = chaine.replaceAll("ê", "e");
		chaine = chaine.replaceAll("ë", "e");
		chaine = chaine.replaceAll("È", "E");
		chaine = chaine.replaceAll("É", "E");
		chaine = chaine.replaceAll("Ê", "E");
		chaine = chaine.replaceAll("Ë", "E");
		chaine = chaine.replaceAll("ì", "i");
		chaine = chaine.replaceAll("í", "i");
		chaine = chaine.replaceAll("î", "i");
		chaine = chaine.replaceAll("ï", "i");
		chaine = chaine.replaceAll("Ì", "I");
		chaine = chaine.replaceAll("Í", "I");
		chaine = chaine.replaceAll("Ï", "I");
		chaine = chaine.replaceAll("Î", "I");
		chaine = chaine.replaceAll("ò", "o");
		chaine = chaine.replaceAll("ó", "o");
		chaine = chaine.replaceAll("ô", "o");
		chaine = chaine.replaceAll("õ", "o");
		chaine = chaine.replaceAll("õ", "o");
		chaine = chaine.replaceAll("Ò", "O");
		chaine = chaine.replaceAll("Ó", "O");
		chaine = chaine.replaceAll("Ô", "O");
		chaine = chaine.replaceAll("Õ", "O");
		chaine = chaine.replaceAll("Ö", "O");
		chaine = chaine.replaceAll("ù", "u");
		chaine = chaine.replaceAll("ú", "u");
		chaine = chaine.replaceAll("û", "u");
		chaine = chaine.replaceAll("ü", "u");
		chaine = chaine.replaceAll("Ù", "U");
		chaine = chaine.replaceAll("Ú", "U");
		chaine = chaine.replaceAll("Û", "U");
		chaine = chaine.replaceAll("Ü", "U");
		chaine = chaine.replaceAll("ý", "y");
		chaine = chaine.replaceAll("ÿ", "y");
		chaine = chaine.replaceAll("Ý", "Y");
		chaine = chaine.replaceAll("ÿ", "Y");
		chaine = chaine.replaceAll("ç", "c");
		chaine = chaine.replaceAll("Ç", "C");
		chaine = chaine.replaceAll("'", " ");

		chaine = chaine.replaceAll("\"", " ");
		chaine = chaine.replaceAll("`", " ");
		return chaine;
	}

	/**
	 * Encodes with the platform default charset through getBytes() and appends the same fixed
	 * six-byte command suffix, so every text entry in the byte stream is followed by those
	 * commands; "AB" gives 2 + 6 = 8 bytes.
	 */
	public byte[] StringToBytes(String chaine) throws Exception {
		byte[] b = chaine.getBytes();
		byte[] bFinal = new byte[b.length + 6];
        for (int i = 0; i < bFinal.length - 6; i++) {
			bFinal[i] = b[i];
		}
		bFinal[bFinal.length - 6] = 0x1B;
		bFinal[bFinal.length - 5] = 0x7A;
		bFinal[bFinal.length - 4] = 0x00;
		bFinal[bFinal.length - 3] = 0x1B;
		bFinal[bFinal.length - 2] = 0x64;
		bFinal[bFinal.length - 1] = 0x02;

		return bFinal;
	}

	/**
	 * Pads both sides with (21 - length) / 2 spaces using integer division: "CAFE" gets 8 on each
	 * side, 20 characters in all. At length 20 or more the count is zero or negative and the
	 * string is returned unchanged.
	 */
	public String Centrer80(String chaine) throws Exception {
		String chaineEspace = "";
		int largeur = 21;
		int espace = (largeur - chaine.length()) / 2;
		if (espace > 0) {
			for (int i = 0; i < espace; i++) {
				chaineEspace += " ";
			}
			chaine = chaineEspace + chaine + chaineEspace;
		}
		return chaine;
	}

	/**
	 * Same as Centrer80 with width 15: "CAFE" gets 5 spaces on each side, 14 characters in all.
	 */
	public String Centrer58(String chaine) throws Exception {
		String chaineEspace = "";
		int largeur = 15;
		int espace = (largeur - chaine.length()) / 2;
		if (espace > 0) {
			for (int i = 0; i < espace; i++) {
				chaineEspace += " ";
			}
			chaine = chaineEspace + chaine + chaineEspace;
		}
		return chaine;
	}

	/**
	 * Same centering with width 42: a 10-character value gets 16 spaces on each side, and an empty
	 * string becomes 42 spaces.
	 */
	public String CentrerPied80(String chaine) throws Exception {

		String chaineEspace = "";
		int largeur = 42;
		int espace = (largeur - chaine.length()) / 2;
		if (espace > 0) {
			for (int i = 0; i < espace; i++) {
				chaineEspace += " ";
			}
			chaine = chaineEspace + chaine + chaineEspace;
		}
		return chaine;
	}

	/**
	 * Same centering with width 30: a 10-character value gets 10 spaces on each side, 30
	 * characters in all.
	 */
	public String CentrerPied58(String chaine) throws Exception {
		String chaineEspace = "";
		int largeur = 30;
		int espace = (largeur - chaine.length()) / 2;

		if (espace > 0) {

			for (int i = 0; i < espace; i++) {
				chaineEspace += " ";
			}

			chaine = chaineEspace + chaine + chaineEspace;
		}

		return chaine;
	}


	// This will find a bluetooth printer device
	void findBT(String printerVar0) {

		// Looks up printerVar0 by exact, case-sensitive name among the paired devices and stores
		// the first match in mmDevice; with no match mmDevice keeps its earlier value, null on a
		// new instance. When Bluetooth is off it only starts the system enable request and
		// continues at once without waiting for the answer.
		try {

			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (mBluetoothAdapter == null) {
				Log.e(TAG, "4064 No bluetooth adapter available");
				Toast.makeText(context, "No bluetooth adapter available", Toast.LENGTH_SHORT).show();
			}

			if (!mBluetoothAdapter.isEnabled()) {
				Log.e(TAG, "4064 findBT, mBluetoothAdapter not enabled");
				Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				ticketActivity.startActivityForResult(enableBluetooth, 0);
			}

			Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
			Log.e(TAG, "4064 printerVar0=" + printerVar0 + "  size=" + printerVar0.length());
			if (pairedDevices.size() > 0) {
				for (BluetoothDevice device : pairedDevices) {
					Log.e(TAG, "4064 device=" + device.getName() + "  size=" + device.getName().length());

					if (device.getName().equals(printerVar0)) {
						Log.e(TAG, "4064 device found=" + device.getName() + "  size=" + device.getName().length());

						mmDevice = device;
						Toast.makeText(context, "Appareil bluetooth trouvé", Toast.LENGTH_SHORT).show();
						return;
					}
				}
			}
			Toast.makeText(context, "Appareil bluetooth non trouvé", Toast.LENGTH_SHORT).show();

		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Open bluetooth connection
	void openBT() throws Exception {

		// Creates an RFCOMM socket on mmDevice for the serial-port UUID, connects, takes both
		// streams and starts the reader thread. Every exception, including one from a null
		// mmDevice, is logged and not rethrown, and the stream fields then keep their previous
		// values.
		try {

			// Standard SerialPortService ID
			UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");

			mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
			mmSocket.connect();
			mmOutputStream = mmSocket.getOutputStream();
			mmInputStream = mmSocket.getInputStream();

			beginListenForData();

			Toast.makeText(context, "Bluetooth Opened", Toast.LENGTH_SHORT).show();

		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// After opening a communication channel we can transfer data
	// to and from bluetooth device
	void sendData(byte[] msg) throws IOException {
		// Writes the whole receipt in one call; failures are only logged, so printNote still calls
		// closeBT afterwards.
		try {
			mmOutputStream.write(msg);//Message send to printer
			Toast.makeText(context, "Data sent", Toast.LENGTH_SHORT).show();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Close bluetooth connection
	void closeBT() throws IOException {
		// Sets stopWorker first so the reader loop ends at its next check, then closes output,
		// input and socket in that order; an exception at one close skips the closes after it.
		try {
			stopWorker = true;
			mmOutputStream.close();
			mmInputStream.close();
			mmSocket.close();
			Toast.makeText(context, "Bluetooth Closed", Toast.LENGTH_SHORT).show();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void beginListenForData() {
		try {
			// Handler() binds to the calling thread's looper, so the toasts posted by the worker
			// run on the thread that called openBT.
			final Handler handler = new Handler();

			// this is the ASCII code for a newline character
			final byte delimiter = 10;

			stopWorker = false;
			readBufferPosition = 0;
			readBuffer = new byte[1024];

			workerThread = new Thread(new Runnable() {
				public void run() {
					// Polls available() without blocking, so the loop keeps running until
					// stopWorker is set or the thread is interrupted. The bytes before each
					// newline (10) become one string in the default charset and are shown as a
					// toast; the newline itself is not stored.
					while (!Thread.currentThread().isInterrupted() && !stopWorker) {
						try {
							int bytesAvailable = mmInputStream.available();
							if (bytesAvailable > 0) {
								byte[] packetBytes = new byte[bytesAvailable];
								mmInputStream.read(packetBytes);
								for (int i = 0; i < bytesAvailable; i++) {
									byte b = packetBytes[i];
									if (b == delimiter) {
										byte[] encodedBytes = new byte[readBufferPosition];
										System.arraycopy(readBuffer, 0, encodedBytes, 0,
												encodedBytes.length);
										final String data = new String(encodedBytes);
										readBufferPosition = 0;

										handler.post(new Runnable() {
											public void run() {
												Toast.makeText(context, data, Toast.LENGTH_SHORT).show();
											}
										});
									} else {
										readBuffer[readBufferPosition++] = b;
									}
								}
							}
						} catch (IOException ex) {
							stopWorker = true;
						}
					}
				}
			});
			workerThread.start();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Logs heap use as a percentage of the current total heap before and after runFinalization and
	 * gc: 100 MB total with 25 MB free logs 75%. The figures are only logged.
	 */
	void CheckGC(String FunctionName) {
		long VmfreeMemory = Runtime.getRuntime().freeMemory();
		long VmmaxMemory = Runtime.getRuntime().maxMemory();
		long VmtotalMemory = Runtime.getRuntime().totalMemory();
		long Memorypercentage = ((VmtotalMemory - VmfreeMemory) * 100) / VmtotalMemory;


		Log.i(TAG, FunctionName + "Before Memorypercentage" + Memorypercentage + "% VmtotalMemory[" + VmtotalMemory
				+ "] VmfreeMemory[" + VmfreeMemory + "] VmmaxMemory[" + VmmaxMemory + "] ");

		System.runFinalization();
		System.gc();
		VmfreeMemory = Runtime.getRuntime().freeMemory();
		VmmaxMemory = Runtime.getRuntime().maxMemory();
		VmtotalMemory = Runtime.getRuntime().totalMemory();
		Memorypercentage = ((VmtotalMemory - VmfreeMemory) * 100) / VmtotalMemory;
		Log.i(TAG, FunctionName + "_After Memorypercentage" + Memorypercentage + "% VmtotalMemory[" + VmtotalMemory
				+ "] VmfreeMemory[" + VmfreeMemory + "] VmmaxMemory[" + VmmaxMemory + "] ");
	}

	/**
	 * Logs and toasts the status label from getSUEMessage; all four listeners toast through
	 * Const.currentContext rather than the context field.
	 */
	public void statusUpdateOccurred(StatusUpdateEvent e) {
		try {
			Log.d(TAG, "SUE: " + getSUEMessage(e.getStatus()) + "\n");
			Toast.makeText(Const.currentContext, "SUE: " + getSUEMessage(e.getStatus()) + "\n", Toast.LENGTH_LONG).show();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Logs and toasts the id of the finished output.
	 */
	public void outputCompleteOccurred(OutputCompleteEvent e) {
		Log.d(TAG, "OCE: " + e.getOutputID() + "\n");
		Toast.makeText(Const.currentContext, "OCE: " + e.getOutputID() + "\n", Toast.LENGTH_LONG).show();

	}

	/**
	 * Logs and toasts the error event as text.
	 */
	public void errorOccurred(ErrorEvent e) {
		Log.d(TAG, "Error: " + e + "\n");
		Toast.makeText(Const.currentContext, "Error: " + e + "\n", Toast.LENGTH_LONG).show();

	}

	/**
	 * Reads e.getData() as a battery code through getBatterStatusString and, when the event
	 * carries an object, shows it as a byte array decoded to text.
	 */
	public void directIOOccurred(DirectIOEvent e) {
		Log.d(TAG, "DirectIO: " + e + "(" + getBatterStatusString(e.getData()) + ")\n");
		Toast.makeText(Const.currentContext, "DirectIO: " + e + "(" + getBatterStatusString(e.getData()) + ")\n", Toast.LENGTH_LONG).show();
		if (e.getObject() != null) {
			Toast.makeText(Const.currentContext, (new String((byte[]) e.getObject())) + "\n", Toast.LENGTH_LONG).show();

			Log.d(TAG, (new String((byte[]) e.getObject())) + "\n");
		}
	}
	/**
	 * Creates the printer on first use and registers this instance for all four event kinds at
	 * that moment, so the listeners are attached once per created printer.
	 */
	POSPrinter getPOSPrinter() {
		if (posPrinter == null) {
			posPrinter =
					new POSPrinter();

			posPrinter.addErrorListener(this);
			posPrinter.addOutputCompleteListener(this);
			posPrinter.addStatusUpdateListener(this);
			posPrinter.addDirectIOListener(this);
		}

		return posPrinter;
	}
	/**
	 * Maps the seven status codes listed to labels; any other code gives "Unknown".
	 */
	private  String getSUEMessage(int nStatus) {
		String sMessage = null;

		switch ( nStatus ) {
			case 11:                     sMessage = "Cover Open"; break;
			case 12:                     sMessage = "Cover OK"; break;
			case 24:                     sMessage = "Receipt Paper Empty"; break;
			case 25:                     sMessage = "Receipt Paper Near Empty"; break;
			case 26:                     sMessage = "Receipt Paper OK"; break;
			case 1001:                   sMessage = "Printer Idle" ;   break;
			case 2004:                   sMessage = "Power off";      break;
			default:                     sMessage = "Unknown"; break;
		}

		return sMessage;
	}

	/**
	 * Maps four data values to battery-level labels; any other value gives the default label.
	 */
	private String getBatterStatusString(int battery)	{
		String sStatus = null;
		switch ( battery ) {
			case 0x30:	sStatus = "Full"; break;
			case 0x31:	sStatus = "High"; break;
			case 0x32:	sStatus = "Middle"; break;
			case 0x33:	sStatus = "Low"; break;
			default:	sStatus = "Unknwon"; break;
		}
		return sStatus;
	}

	/**
	 * Returns the logical name for the JavaPOS entry. A name containing the first model string
	 * returns it, or the III variant when the character at index 10 is "I", which holds for a name
	 * equal to that 11-character variant. Names containing one of the four other model strings map
	 * to that string, checked in order; any other name falls back to the default.
	 */
	private String getProductName(String printerName) {
		String sProductName = "SPP-R200II";
		if ( printerName.indexOf("SPP-R200II") >= 0) {
			if (printerName.length() > 10) {
				if (printerName.substring(10, 11).equals("I")) sProductName = "SPP-R200III";
			}
		} else if ( printerName.indexOf("SPP-R210") >= 0) {
			sProductName = "SPP-R210";
		} else if ( printerName.indexOf("SPP-R310") >= 0) {
			sProductName = "SPP-R310";
		}else if ( printerName.indexOf("SPP-R300") >= 0) {
			sProductName = "SPP-R300";
		}else if ( printerName.indexOf("SPP-R400") >= 0) {
			sProductName = "SPP-R400";
		}
		return sProductName;
	}
	/**
	 * open expects a logical name present in the JPOS config. savePrinterJPOS stores
	 * getProductName(name), so the open finds an entry only when printerVar0 equals that product
	 * name. close runs in finally whether or not printing failed.
	 */
	private void print(String printerVar0) {
		// Uses the JavaPOS order open, claim, enable before any output; claim(0) makes a single
		// attempt without waiting, and any JposException stops the remaining lines.
		try {
			posPrinter.open(printerVar0);
			posPrinter.claim(0);
			posPrinter.setDeviceEnabled(true);

			// Resets reverse colors and font before the first line.
			posPrinter.printNormal(POSPrinterConst.PTR_S_RECEIPT, DISABLE_REVERSE_COLORS_NEW + NORMALE_FONT_NEW);
			// Same line classification and order as printBixolon, expressed as escape prefixes
			// with NORMALE_FONT_NEW at the end of every line.
			for (int i = 0; i < textsToPrint.size(); i++) {
				String line = textsToPrint.get(i);
				if (i == 0) {
					posPrinter.printNormal(POSPrinterConst.PTR_S_RECEIPT, CENTER_NEW + DOUBLE_HIGHT_AND_WIDTH_NEW + BOLD_TEXT_NEW + line + NORMALE_FONT_NEW);
				} else {
					if (line.contains(RIGHT_ALIGNE)) {
						line = line.replace(RIGHT_ALIGNE, "");
						posPrinter.printNormal(POSPrinterConst.PTR_S_RECEIPT, RIGHT_ALIGNE_NEW + line + NORMALE_FONT_NEW);
					} else if (line.contains(LEFT_ALIGNE)) {
						line = line.replace(LEFT_ALIGNE, "");
						posPrinter.printNormal(POSPrinterConst.PTR_S_RECEIPT, LEFT_ALIGNE_NEW + line + NORMALE_FONT_NEW);
					} else {
						if (line.contains("" + Const.currentContext.getResources().getString(R.string.NetAPayer_ticket))) {
							posPrinter.printNormal(POSPrinterConst.PTR_S_RECEIPT, REVERSE_COLORS_NEW + DOUBLE_HIGHT_NEW + line + DISABLE_REVERSE_COLORS_NEW + NORMALE_FONT_NEW);
						} else if (line.contains(Const.currentContext.getResources().getString(R.string.Qte_ticket) + " ") || line.contains("Tickets") || line.contains("Tables")) {
							posPrinter.printNormal(POSPrinterConst.PTR_S_RECEIPT, DOUBLE_HIGHT_NEW + line + NORMALE_FONT_NEW);
						} else if (line.contains("" + Const.currentContext.getResources().getString(R.string.Taxe_ticket)) || line.contains("TVA") || line.contains("Total")) {
							posPrinter.printNormal(POSPrinterConst.PTR_S_RECEIPT, BOLD_TEXT_NEW + line + NORMALE_FONT_NEW);
						} else if (i == 8) {//Sub title
							posPrinter.printNormal(POSPrinterConst.PTR_S_RECEIPT, line + NORMALE_FONT_NEW);
						} else {
							posPrinter.printNormal(POSPrinterConst.PTR_S_RECEIPT, CENTER_NEW + line + NORMALE_FONT_NEW);
						}
					}
				}
			}
		} catch (JposException e) {
			e.printStackTrace();
		} finally {
			try {
				posPrinter.close();
			} catch (JposException ex) {
				ex.printStackTrace();
			}

		}
	}
	/**
	 * Rebuilds the JavaPOS configuration so it holds one printer entry for the paired device named
	 * printerVar0: findBT sets mmDevice, the config file is opened or created, every existing
	 * entry is removed, and one entry is added under getProductName's result with the device's
	 * Bluetooth address, then saved. It also replaces posPrinter with a new POSPrinter for print.
	 */
	void savePrinterJPOS(String printerVar0){

		// Start by grabbing the device
		findBT(printerVar0);

		// use JPOS config loader to save changes
		bxlConfigLoader = new BXLConfigLoader(context);


		try {
			bxlConfigLoader.openFile();
		} catch (Exception e) {
			e.printStackTrace();
			bxlConfigLoader.newFile();
		}

		// Create new POS Printer
		posPrinter = new POSPrinter();
		// get device name

		String name=printerVar0;

		Log.w("onItemClick", "22222 apeared name: " + name);

		//start with a clean file
		try {
			// An exception during removal stops the loop and is logged; the entry below is still
			// added.
			for (Object entry : bxlConfigLoader.getEntries()) {
				JposEntry jposEntry = (JposEntry) entry;
				bxlConfigLoader.removeEntry(jposEntry.getLogicalName());
			}
		}catch (Exception e){
			e.printStackTrace();
		}

		// If findBT found no device, mmDevice is null and getAddress throws; the exception is
		// logged and saveFile is not called.
		try {

			// get product name from device name
			String logicalName = getProductName(name);

			Log.w("onItemClick", "22222 logical name: " + name);
			// store data into bxl config loader (category 2: POS printer)

			bxlConfigLoader.addEntry( logicalName, 2,
					logicalName, 0,
					mmDevice.getAddress());

			// save bxlConfigLoader
			bxlConfigLoader.saveFile();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
