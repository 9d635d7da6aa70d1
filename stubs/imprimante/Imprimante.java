// Imprimante de test: remplaçant de l'imprimante réseau des notes (un appareil). Ecoute sur
// 127.0.0.1 et écrit ce qu'elle reçoit de chaque connexion à la suite du fichier donné, ou sur la
// sortie standard.
//
//   java stubs/imprimante/Imprimante.java <port> [fichier]
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class Imprimante {

	public static void main(String[] args) throws Exception {
		ServerSocket serveur = new ServerSocket(Integer.parseInt(args[0]), 5, InetAddress.getByName("127.0.0.1"));
		System.out.println("Imprimante de test sur 127.0.0.1:" + args[0]);
		while (true) {
			try (Socket s = serveur.accept()) {
				byte[] recu = s.getInputStream().readAllBytes();
				OutputStream sortie = args.length > 1 ? new FileOutputStream(args[1], true) : System.out;
				sortie.write(recu);
				sortie.flush();
				if (sortie != System.out) {
					sortie.close();
				}
			}
		}
	}
}
