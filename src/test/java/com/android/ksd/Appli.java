package com.android.ksd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.android.ksd.activity.EcranPrincipale;
import com.android.ksd.tools.Const;

import android.content.Intent;
import android.widget.Button;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.ksd.activity.SimpleServiceController;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/** Aide des tests: une installation neuve de l'application et une tablette connectée au WiFi. */
public class Appli {

	public static final File DOSSIER = new File("/data/data/com.android.ksd");

	/** Efface les fichiers de l'application, remet son état statique et recrée sa base. */
	public static Application installationNeuve() {
		effacer(DOSSIER);
		DOSSIER.mkdirs();
		EcranPrincipale.isAnyDialogShowing = false;
		Const.initPools();
		Application app = RuntimeEnvironment.getApplication();
		app.onCreate();
		return app;
	}

	/** La tablette est connectée au réseau ssid avec l'adresse 127.0.0.1. */
	public static void connecterWifi(String ssid) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf(wifi).setConnectionInfo(info);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Démarre la caisse de test (stubs/caisse/Caisse.java) sur un port libre, arrêtée avec les tests. */
	public static int demarrerCaisse() throws Exception {
		String base = System.getProperty("basedir");
		return demarrer(base + "/target/caisse/sqlite-jdbc.jar", base + "/stubs/caisse/Caisse.java",
				base + "/src/main/assets/KSD_DB.sql");
	}

	/** Démarre l'imprimante de test (stubs/imprimante), qui écrit ce qu'elle reçoit dans le fichier. */
	public static int demarrerImprimante(File fichier) throws Exception {
		return demarrer("", System.getProperty("basedir") + "/stubs/imprimante/Imprimante.java", fichier.getPath());
	}

	/** Un port où rien n'écoute. */
	public static int portLibre() throws Exception {
		try (ServerSocket libre = new ServerSocket(0)) {
			return libre.getLocalPort();
		}
	}

	/** KSD_CONFIG.xml, tel que le dialogue d'installation l'écrit. */
	public static void configurerCaisse(String ip, int port) throws Exception {
		Files.write(new File(DOSSIER, "KSD_CONFIG.xml").toPath(),
				("<config><ip>" + ip + "</ip><port>" + port + "</port></config>").getBytes());
	}

	static int demarrer(String classpath, String source, String argument) throws Exception {
		int port = portLibre();
		Process stub = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", classpath, source,
				"" + port, argument).redirectErrorStream(true)
				.redirectOutput(new File(System.getProperty("basedir") + "/target/stub-" + port + ".log")).start();
		Runtime.getRuntime().addShutdownHook(new Thread(stub::destroy));
		for (int i = 0; i < 300; i++) {
			try (Socket s = new Socket("127.0.0.1", port)) {
				return port;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		throw new AssertionError(source + " ne démarre pas");
	}

	/**
	 * La tablette est configurée pour la caisse de test (KSD_CONFIG.xml et son adresse d'origine),
	 * puis l'application démarre: rend l'Intent de l'écran principal qu'elle ouvre.
	 */
	public static Intent demarrerApplication(int port) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		configurerCaisse("127.0.0.1", port);
		app.getSharedPreferences(Const.IP_CONFIG, Context.MODE_PRIVATE).edit()
				.putString(Const.ORIGINAL_IP_ADDRESS, "127.0.0.1").commit();
		Robolectric.buildActivity(SimpleServiceController.class).setup();
		Intent[] ecran = new Intent[1];
		attendre(() -> (ecran[0] = shadowOf(app).getNextStartedActivity()) != null
				&& ecran[0].getStringExtra("g") != null);
		return ecran[0];
	}

	/** L'écran principal ouvert avec cet Intent, une fois ses boutons affichés. */
	public static EcranPrincipale ecranPrincipal(Intent intent) throws Exception {
		EcranPrincipale ecran = Robolectric.buildActivity(EcranPrincipale.class, intent).setup().get();
		LinearLayout boutons = ecran.findViewById(R.id.llButtonsTypesComptes);
		attendre(() -> boutons.getChildCount() > 0);
		return ecran;
	}

	/** Textes des boutons de l'écran principal. */
	public static List<String> boutons(EcranPrincipale ecran) {
		return boutons(ecran, R.id.llButtonsTypesComptes);
	}

	/** Textes des boutons d'une rangée de l'écran. */
	public static List<String> boutons(Activity ecran, int rangee) {
		ViewGroup boutons = ecran.findViewById(rangee);
		List<String> textes = new ArrayList<String>();
		for (int i = 0; i < boutons.getChildCount(); i++) {
			textes.add(((Button) boutons.getChildAt(i)).getText().toString().trim());
		}
		return textes;
	}

	/** Envoie à la caisse de test une requête comme celles de la tablette; rend sa réponse. */
	public static String envoyer(int port, String parametres) throws Exception {
		HttpURLConnection connexion = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/").openConnection();
		connexion.setDoOutput(true);
		connexion.getOutputStream().write(("<list><value>" + parametres + "</value></list>").getBytes("UTF-8"));
		return new String(connexion.getInputStream().readAllBytes(), "UTF-8");
	}

	/** Fait tourner la boucle principale jusqu'à ce que la condition soit vraie. */
	public static void attendre(BooleanSupplier condition) throws Exception {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("condition jamais remplie");
	}

	/** Vrai tant qu'un fil exécute encore du code de cette classe (ou de ses classes internes). */
	public static boolean filEnVie(Class<?> classe) {
		for (Thread fil : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement appel : fil.getStackTrace()) {
				if (appel.getClassName().startsWith(classe.getName())) {
					return true;
				}
			}
		}
		return false;
	}

	static void effacer(File f) {
		File[] fils = f.listFiles();
		if (fils != null) {
			for (File fil : fils) {
				effacer(fil);
			}
		}
		f.delete();
	}
}
