// Caisse de test: remplaçant de la caisse, programme séparé qui ne peut pas être obtenu ici.
// Petit serveur HTTP sur 127.0.0.1 qui répond aux requêtes de la tablette (voir SimpleService)
// à partir de son propre état: tablettes (par adresse), vendeurs, comptes ouverts, lignes, messages.
// Au démarrage il construit la base des menus KSD_DB à partir du script livré avec l'application
// (src/main/assets/KSD_DB.sql), qu'il sert à "On"; son poids faible est celui du script plus un,
// comme une base modifiée depuis la livraison.
//
//   java -cp sqlite-jdbc.jar stubs/caisse/Caisse.java <port> [KSD_DB.sql]
//
// Requêtes propres à ce remplaçant: NouveauMessage (idVendeur, titre, texte) ajoute un message
// vendeur à la file de ce vendeur.
// Touches: la fonction 15 annule la ligne lig (la dernière sans ligne choisie). Après un article à
// contrainte d'appel (la cuisson) ou un menu (ses groupes de plats), le ticket porte aussi un
// enregistrement AfficheAide (fic, rubParcours, rubSelect, enreg: DataBaseHelper.getAfficheAide),
// la liste que la tablette affiche, tant que l'article choisi n'y a pas répondu.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Caisse {

	static final Pattern LISTE = Pattern.compile("<list>(.*)</list>", Pattern.DOTALL);
	static final Pattern PARAM = Pattern.compile("<(string|int|float)><value>(.*?)</value></\\1>", Pattern.DOTALL);

	static class Ligne {
		int article;
		String lib;
		double qte, pu;
		int taxe;
		boolean envoyee, annulee;
	}

	// Une liste demandée à la tablette: les composants du menu pour un groupe de plats, ou les
	// articles d'une contrainte (articles.crte).
	static class Aide {
		int menu, groupe, contrainte;

		Aide(int menu, int groupe, int contrainte) {
			this.menu = menu;
			this.groupe = groupe;
			this.contrainte = contrainte;
		}

		// Les numéros sont ceux de sgbd_fic (110 articles, 120 menus) et de sgbd_rub (111 lib_note,
		// 115 crte); pour les menus, rubParcours et rubSelect sont l'article et le groupe de plats.
		String enregistrement() {
			return chaine("AfficheAide") + (menu != 0 ? chaine("120") + chaine("" + menu) + chaine("" + groupe) + chaine("")
					: chaine("110") + chaine("111") + chaine("115") + chaine("" + contrainte));
		}
	}

	static class Compte {
		int id, type, couverts, vendeur, facture, editions;
		String numero, etat = "en cours", creation, client = "", heureReservation = "", rendu = "";
		List<Ligne> lignes = new ArrayList<>();
		LinkedList<Aide> aides = new LinkedList<>();

		double total() {
			double t = 0;
			for (Ligne l : lignes) {
				t += l.annulee ? 0 : l.qte * l.pu;
			}
			return t;
		}
	}

	static class Tablette {
		int vendeur;
		int comptesAutorises;
		String poidsFaible;
		Compte courant;
		String dernierRendu = "";
	}

	final Connection base;
	final byte[] baseOctets;
	final Map<String, Tablette> tablettes = new HashMap<>();
	final List<Compte> comptes = new ArrayList<>();
	final Map<Integer, LinkedList<String[]>> messages = new HashMap<>();
	int prochainCompte = 1, prochaineFacture = 1;

	Caisse(File script) throws Exception {
		File fichier = File.createTempFile("KSD_DB", ".db");
		fichier.delete();
		base = DriverManager.getConnection("jdbc:sqlite:" + fichier.getPath());
		Statement st = base.createStatement();
		for (String sql : new String(Files.readAllBytes(script.toPath()), StandardCharsets.UTF_8).split(";\\s*\n")) {
			if (!sql.replaceAll("(?m)^--.*$", "").trim().isEmpty()) {
				st.execute(sql);
			}
		}
		st.execute("UPDATE ipod SET ck_poids_faible = ck_poids_faible + 1");
		st.close();
		baseOctets = Files.readAllBytes(fichier.toPath());
		Compte reserve = nouveauCompte(2, "5", 0);
		reserve.etat = "réservé";
		reserve.couverts = 4;
		reserve.client = "DUPONT";
		reserve.heureReservation = "20:30";
	}

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args[0]);
		File script = new File(args.length > 1 ? args[1] : "src/main/assets/KSD_DB.sql");
		Caisse caisse = new Caisse(script);
		HttpServer serveur = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		serveur.createContext("/", caisse::repondre);
		serveur.start();
		System.out.println("Caisse de test sur 127.0.0.1:" + port);
	}

	void repondre(HttpExchange echange) {
		try {
			String requete = new String(echange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String adresse = echange.getRemoteAddress().getAddress().getHostAddress();
			byte[] reponse;
			synchronized (this) {
				reponse = traiter(adresse, requete);
			}
			echange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
			echange.sendResponseHeaders(200, reponse.length);
			OutputStream out = echange.getResponseBody();
			out.write(reponse);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			echange.close();
		}
	}

	byte[] traiter(String adresse, String requete) throws Exception {
		List<String> p = new ArrayList<>();
		Matcher liste = LISTE.matcher(requete);
		if (liste.find()) {
			Matcher m = PARAM.matcher(liste.group(1));
			while (m.find()) {
				p.add(m.group(2).trim());
			}
		}
		if (p.isEmpty()) {
			return xml(new ArrayList<>());
		}
		String commande = p.get(0);
		System.out.println(adresse + " " + p);
		if (commande.equals("NouveauMessage")) {
			messages.computeIfAbsent(entier(p.get(1)), k -> new LinkedList<>()).add(new String[] { p.get(2), p.get(3) });
			return info("Message ajouté");
		}
		Tablette t = tablette(adresse);
		if (t == null) {
			return info("Tablette inconnue: " + adresse);
		}
		switch (commande) {
		case "On":
			if (!t.poidsFaible.equals(p.size() > 1 ? p.get(1) : "")) {
				return baseOctets;
			}
			return ecranPrincipal(t);
		case "Off":
			// La tablette abandonne le compte qu'elle vient d'ouvrir, s'il est encore vide.
			if (t.courant != null && t.courant.lignes.isEmpty()) {
				comptes.remove(t.courant);
				t.courant = null;
			}
			return ecranPrincipal(t);
		case "ComptesCours":
			return ouvrirCompte(t, entier(p.get(1)), p.size() > 2 ? p.get(2) : "");
		case "EnvoiTouche":
			return touche(t, p);
		case "APPEL_COMPTE_PAR_ID":
			for (Compte c : comptes) {
				if (c.id == entier(p.get(2))) {
					t.courant = c;
					return ticket(c);
				}
			}
			return info("Compte inconnu");
		case "Reponse":
			return payer(t, p.get(1));
		case "Recup":
			return t.courant == null ? info("Aucun compte à récupérer") : ticket(t.courant);
		case "Compil":
			return compilation(t);
		case "Badge":
			return badge(t, p.get(1));
		case "MessageVendeur":
			List<String> records = new ArrayList<>();
			LinkedList<String[]> file = messages.getOrDefault(entier(p.get(1)), new LinkedList<>());
			while (!file.isEmpty()) {
				String[] msg = file.poll();
				records.add(chaine(msg[0]) + chaine(msg[1]));
			}
			return xml(records);
		default:
			return info("Requête inconnue: " + commande);
		}
	}

	Tablette tablette(String adresse) throws Exception {
		Tablette t = tablettes.get(adresse);
		if (t == null) {
			PreparedStatement ps = base.prepareStatement("SELECT clef, statut_cpt, ck_poids_faible FROM ipod WHERE adr_ip = ?");
			ps.setString(1, adresse);
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				t = new Tablette();
				t.vendeur = rs.getInt(1);
				t.comptesAutorises = rs.getInt(2);
				t.poidsFaible = "" + rs.getInt(3);
				tablettes.put(adresse, t);
			}
			ps.close();
		}
		return t;
	}

	// Ecran principal: vendeur, compilation possible, masques des types de comptes, compte à
	// récupérer et dernier rendu.
	byte[] ecranPrincipal(Tablette t) {
		boolean compil = false;
		for (Compte c : comptes) {
			compil |= c.vendeur == t.vendeur && c.etat.equals("en cours") && !c.lignes.isEmpty();
		}
		Compte r = t.courant;
		String rec = chaine("EcranPrincipal") + entier(t.vendeur) + entier(compil ? 1 : 0) + entier(t.comptesAutorises)
				+ entier(t.comptesAutorises) + entier(t.comptesAutorises & 2) + entier(r == null ? 0 : r.type)
				+ chaine(r == null ? "0" : r.numero) + chaine(t.dernierRendu);
		return xml(List.of(rec));
	}

	// Ouvre ou reprend le compte de ce type et de ce numéro; une table neuve demande les couverts.
	byte[] ouvrirCompte(Tablette t, int type, String numero) {
		if (type == 2 && numero.isEmpty()) {
			return info("Entrer le numéro de la table");
		}
		for (Compte c : comptes) {
			if (c.type == type && c.numero.equals(numero) && !c.etat.equals("clos")) {
				c.etat = "en cours";
				t.courant = c;
				return ticket(c);
			}
		}
		Compte c = nouveauCompte(type, numero, t.vendeur);
		t.courant = c;
		if (type == 2) {
			return xml(List.of(chaine("SaisieEnteteCompte")));
		}
		return ticket(c);
	}

	Compte nouveauCompte(int type, String numero, int vendeur) {
		Compte c = new Compte();
		c.id = prochainCompte++;
		c.type = type;
		c.numero = numero.isEmpty() ? "" + c.id : numero;
		c.vendeur = vendeur;
		c.creation = new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm").format(new java.util.Date());
		comptes.add(c);
		return c;
	}

	// EnvoiTouche: lig, fonction, fichier, enreg, qté, pu, ascii.
	byte[] touche(Tablette t, List<String> p) throws Exception {
		int fonction = entier(p.get(2));
		int fichier = entier(p.get(3));
		int enreg = entier(p.get(4));
		if (fonction == 13 || fonction == 14 || fonction == 16) {
			return listeComptes(fonction == 13 ? "clos" : fonction == 14 ? "en cours" : "réservé", enreg);
		}
		Compte c = t.courant;
		if (c == null || c.etat.equals("clos")) {
			return info("Aucun compte ouvert");
		}
		if (fonction == 9999) {
			c.couverts = entier(p.get(5));
		} else if (fonction == 12) {
			for (Ligne l : c.lignes) {
				l.envoyee = true;
			}
		} else if (fonction == 11) {
			c.facture = c.facture == 0 ? prochaineFacture++ : c.facture;
			c.editions++;
		} else if (fonction == 15) {
			int lig = entier(p.get(1));
			if (c.lignes.isEmpty()) {
				return info("Aucune ligne à annuler");
			}
			c.lignes.get(lig >= 0 && lig < c.lignes.size() ? lig : c.lignes.size() - 1).annulee = true;
		} else if (fonction == 0 && fichier == 110) {
			PreparedStatement ps = base.prepareStatement("SELECT a.lib_note, a.taxe1, t.pu, a.crte, a.crte_appel FROM articles a"
					+ " LEFT JOIN tarifs t ON t.val_rub = a.id WHERE a.id = ?");
			ps.setInt(1, enreg);
			ResultSet rs = ps.executeQuery();
			if (!rs.next()) {
				ps.close();
				return info("Article inconnu: " + enreg);
			}
			Ligne l = new Ligne();
			l.article = enreg;
			l.lib = rs.getString(1);
			l.taxe = rs.getInt(2);
			l.qte = p.get(5).isEmpty() ? 1 : decimal(p.get(5));
			l.pu = p.get(6).isEmpty() ? rs.getDouble(3) : decimal(p.get(6));
			// L'article choisi dans la liste demandée y répond; un composant est compris dans le
			// prix du menu. Ses propres listes (cuisson, groupes d'un menu) viennent avant les autres.
			Aide aide = c.aides.peek();
			if (aide != null && (aide.menu != 0 ? composant(aide, enreg) : aide.contrainte == rs.getInt(4))) {
				c.aides.poll();
				if (aide.menu != 0) {
					l.pu = 0;
				}
			}
			List<Aide> suite = new ArrayList<>();
			if (rs.getInt(5) != 0) {
				suite.add(new Aide(0, 0, rs.getInt(5)));
			}
			ps.close();
			ps = base.prepareStatement("SELECT DISTINCT groupe_plat FROM menus WHERE article = ? ORDER BY groupe_plat");
			ps.setInt(1, enreg);
			rs = ps.executeQuery();
			while (rs.next()) {
				suite.add(new Aide(enreg, rs.getInt(1), 0));
			}
			ps.close();
			c.aides.addAll(0, suite);
			c.lignes.add(l);
		}
		return ticket(c);
	}

	boolean composant(Aide aide, int article) throws Exception {
		PreparedStatement ps = base.prepareStatement("SELECT 1 FROM menus WHERE article = ? AND groupe_plat = ? AND composant = ?");
		ps.setInt(1, aide.menu);
		ps.setInt(2, aide.groupe);
		ps.setInt(3, article);
		boolean oui = ps.executeQuery().next();
		ps.close();
		return oui;
	}

	byte[] listeComptes(String etat, int type) {
		List<String> records = new ArrayList<>();
		for (Compte c : comptes) {
			if (c.type == type && c.etat.equals(etat)) {
				if (etat.equals("réservé")) {
					records.add(entier(c.id) + chaine(c.numero) + chaine("" + c.couverts) + chaine(c.heureReservation)
							+ chaine(c.client) + chaine("") + chaine("") + chaine("") + chaine("") + chaine(""));
				} else {
					records.add(entier(c.id) + chaine(c.numero) + chaine(c.etat) + chaine(montant(c.total()))
							+ chaine(etat.equals("clos") ? montant(c.total()) : "0.00") + chaine(c.creation.substring(0, 10))
							+ chaine(c.creation.substring(11)) + chaine(nomVendeur(c.vendeur)) + chaine(c.rendu));
				}
			}
		}
		return records.isEmpty() ? info("Aucun compte") : xml(records);
	}

	// Règlement du compte courant: le montant est en centimes; le compte est clos et le rendu
	// affiché sur l'écran principal.
	byte[] payer(Tablette t, String montant) {
		Compte c = t.courant;
		if (c == null) {
			return info("Aucun compte ouvert");
		}
		c.rendu = montant(decimal(montant) / 100 - c.total());
		c.etat = "clos";
		t.courant = null;
		t.dernierRendu = "Rendu " + c.rendu;
		return info("Rendu: " + c.rendu);
	}

	// Compilation des commandes: les lignes de tous les comptes en cours du vendeur, par article.
	byte[] compilation(Tablette t) {
		Compte compil = new Compte();
		compil.numero = "Compilation";
		Map<Integer, Ligne> parArticle = new HashMap<>();
		for (Compte c : comptes) {
			if (c.vendeur == t.vendeur && c.etat.equals("en cours")) {
				for (Ligne l : c.lignes) {
					if (l.annulee) {
						continue;
					}
					Ligne somme = parArticle.get(l.article);
					if (somme == null) {
						somme = new Ligne();
						somme.article = l.article;
						somme.lib = l.lib;
						somme.pu = l.pu;
						somme.taxe = l.taxe;
						parArticle.put(l.article, somme);
						compil.lignes.add(somme);
					}
					somme.qte += l.qte;
				}
			}
		}
		return compil.lignes.isEmpty() ? info("Aucune commande à compiler") : ticket(compil);
	}

	// Badge (texte en hexadécimal): celui d'un vendeur, qui devient celui de la tablette, ou le
	// numéro d'un compte en cours.
	byte[] badge(Tablette t, String hex) throws Exception {
		StringBuilder texte = new StringBuilder();
		for (int i = 0; i + 1 < hex.length(); i += 2) {
			texte.append((char) Integer.parseInt(hex.substring(i, i + 2), 16));
		}
		PreparedStatement ps = base.prepareStatement("SELECT id FROM vendeurs WHERE mot_passe = ?");
		ps.setString(1, texte.toString());
		ResultSet rs = ps.executeQuery();
		if (rs.next()) {
			t.vendeur = rs.getInt(1);
			ps.close();
			return ecranPrincipal(t);
		}
		ps.close();
		for (Compte c : comptes) {
			if (c.numero.equals(texte.toString()) && c.etat.equals("en cours")) {
				t.courant = c;
				return ticket(c);
			}
		}
		return info("Badge inconnu: " + texte);
	}

	// Le ticket d'un compte: un en-tête, ses lignes (lig, Qte, Lib, PU, Price, Icon, Plat), ses
	// taxes (lib, ht, taxe, ttc) et la liste qu'il attend.
	byte[] ticket(Compte c) {
		List<String> records = new ArrayList<>();
		String typeLib = "";
		Map<Integer, double[]> taxes = new HashMap<>();
		try {
			PreparedStatement ps = base.prepareStatement("SELECT lib_cpt FROM types_comptes WHERE id = ?");
			ps.setInt(1, c.type);
			ResultSet rs = ps.executeQuery();
			typeLib = rs.next() ? rs.getString(1) : "";
			ps.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		records.add(chaine("Ticket") + chaine(c.numero) + chaine(typeLib) + chaine(montant(c.total()))
				+ chaine(c.facture == 0 ? "" : "" + c.facture) + chaine(c.editions == 0 ? "" : "" + c.editions) + chaine("")
				+ entier(c.id) + entier(c.type) + entier(c.couverts));
		for (int i = 0; i < c.lignes.size(); i++) {
			Ligne l = c.lignes.get(i);
			records.add(chaine("Ligne") + entier(i) + chaine(montant(l.qte)) + chaine(l.lib) + chaine(montant(l.pu))
					+ chaine(montant(l.qte * l.pu)) + chaine((l.annulee ? "Anl" : "") + (l.envoyee ? "Imp" : "")) + chaine(""));
			if (!l.annulee) {
				taxes.computeIfAbsent(l.taxe, k -> new double[1])[0] += l.qte * l.pu;
			}
		}
		for (Map.Entry<Integer, double[]> e : taxes.entrySet()) {
			try {
				PreparedStatement ps = base.prepareStatement("SELECT lib, taux FROM taxes WHERE id = ?");
				ps.setInt(1, e.getKey());
				ResultSet rs = ps.executeQuery();
				if (rs.next()) {
					double ttc = e.getValue()[0];
					double ht = ttc / (1 + rs.getDouble(2) / 100);
					records.add(chaine("Taxe") + chaine(rs.getString(1)) + chaine(montant(ht)) + chaine(montant(ttc - ht))
							+ chaine(montant(ttc)));
				}
				ps.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		if (!c.aides.isEmpty()) {
			records.add(c.aides.peek().enregistrement());
		}
		return xml(records);
	}

	String nomVendeur(int id) {
		try {
			PreparedStatement ps = base.prepareStatement("SELECT nom FROM vendeurs WHERE id = ?");
			ps.setInt(1, id);
			ResultSet rs = ps.executeQuery();
			String nom = rs.next() ? rs.getString(1) : "";
			ps.close();
			return nom;
		} catch (Exception e) {
			return "";
		}
	}

	static byte[] info(String message) {
		return xml(List.of(chaine("Info") + chaine(message)));
	}

	static byte[] xml(List<String> records) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><list><value><tuple>");
		for (String r : records) {
			sb.append("<value>").append(r).append("</value>");
		}
		return sb.append("</tuple></value></list>").toString().getBytes(StandardCharsets.UTF_8);
	}

	static String chaine(String s) {
		return "<string><value>" + s.replace("&", "&amp;").replace("<", "&lt;") + "</value></string>";
	}

	static String entier(int i) {
		return "<int><value>" + i + "</value></int>";
	}

	static int entier(String s) {
		try {
			return Integer.parseInt(s.replace(";", "").trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static double decimal(String s) {
		return Double.parseDouble(s.replace(',', '.'));
	}

	static String montant(double d) {
		return String.format(Locale.ROOT, "%.2f", d);
	}
}
