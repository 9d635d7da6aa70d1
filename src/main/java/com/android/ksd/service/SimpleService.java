package com.android.ksd.service;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class SimpleService implements ServiceConnection {

private String TAG = "SimpleService";
public String ip=FileConfig();

public SimpleService service1;

private final IBinder binder = new MyBinder();

public IBinder onBind(Intent intent) {
	Log.v(TAG, TAG + " Here is Onbind ...");
	return binder;
}


public class MyBinder extends Binder {
SimpleService getService() {
	return SimpleService.this;
}
}
@Override
public void onServiceConnected(ComponentName name, IBinder service) {
	((SimpleService.MyBinder) service).getService();
}

@Override
public void onServiceDisconnected(ComponentName name) {
}

public  List Ping(){
	 HttpURLConnection connection = null;
	 String Erreur=null;
	 String test="false";
	 String config="";
	 List liste= new ArrayList();
	
	 if(FileConfig().equals("false"))
		 config="false";
	 else {
		 config="true";
		 try {
			
		URL u = new URL("http://" + ip );
		URLConnection uc = u.openConnection();
		connection = (HttpURLConnection) uc;
		connection.setDoOutput(true);
		connection.setDoInput(true);
		connection.connect();
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
			Erreur=e.getMessage();
			test="true";
		} catch (NoRouteToHostException e) {                   //Adresse ip injoignable via Internet ...
			Erreur=e.getMessage();
			test="true";
		} catch (UnknownHostException e) {             // Le serveur est injoignable via Internet ...

			Erreur=e.getMessage(); 
			test="true";
		} catch (ConnectException e) {
			e.printStackTrace();
			Erreur=e.getMessage();
			test="true";

		} catch (Exception e) {
			e.printStackTrace();
			Erreur=e.getMessage();
			test="true";

		} 
	 }
		liste.add(0,Erreur);
		liste.add(1,connection);
		liste.add(2,test);    
		liste.add(3,config); 
		return liste;  
}

public  List Connect(){
	HttpURLConnection connection = null;
	 String Erreur=null;
	 String test="false";
	 String config="";
	 List liste= new ArrayList();
	
	 if(FileConfig().equals("false"))
		 config="false";
	 else {
		 config="true";
		 try {
			
		URL u = new URL("http://" + ip );
		URLConnection uc = u.openConnection();
		connection = (HttpURLConnection) uc;
		connection.setDoOutput(true);
		connection.setDoInput(true);
		connection.getOutputStream();                     // connecté.
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
			Erreur=e.getMessage();
			test="true";
		} catch (NoRouteToHostException e) {                   //Adresse ip injoignable via Internet ...
			Erreur="La caisse est injoignable";  
			test="true";
		} catch (UnknownHostException e) {             // Le serveur est injoignable via Internet ...

			Erreur=e.getMessage(); 
			test="true";
		} catch (ConnectException e) {
			e.printStackTrace();
			Erreur=e.getMessage();
			test="true";
		} catch (Exception e) {
			e.printStackTrace();
			Erreur=e.getMessage();
			test="true";

		} 
	 }
		liste.add(0,Erreur);
		liste.add(1,connection);
		liste.add(2,test);    
		liste.add(3,config); 
		return liste;  
}

public List ping(int timeOut){
	 HttpURLConnection connection = null;
	 String Erreur=null;
	 String test="false";
	 String config="";
	 List liste= new ArrayList();

	 if(FileConfig().equals("false"))
		 config="false";
	 else {
		 config="true";
		 try {
			URL u = new URL("http://" + ip );
			URLConnection uc = u.openConnection();
			connection = (HttpURLConnection) uc;
			
			connection.setRequestMethod("POST");
			connection.setRequestProperty("SOAPAction", "http://" + ip);
		     connection.setConnectTimeout(timeOut);
		     connection.setReadTimeout(timeOut);
			connection.connect();
			connection.getContent();
				
			} catch (MalformedURLException e) {
				e.printStackTrace();
				Erreur=e.getMessage();
				test="true";
			} catch (NoRouteToHostException e) {                   //Adresse ip injoignable via Internet ...
				Erreur="La caisse est injoignable";  
				test="true";
			} catch (UnknownHostException e) {             // Le serveur est injoignable via Internet ...

				Erreur=e.getMessage(); 
				test="true";
			} catch (ConnectException e) {
				e.printStackTrace();
				Erreur=e.getMessage();
				test="true";
			}  catch (SocketTimeoutException e) {
				e.printStackTrace();
				Erreur="La caisse est injoignable";  
				test="true";
			}catch (Exception e) {
				e.printStackTrace();
				Erreur=e.getMessage();
				test="true";

			} 
	 }
		liste.add(0,Erreur);
		liste.add(1,connection);
		liste.add(2,test);
		liste.add(3,config); 
		return liste;  
}

public Element GetRacineDocument(File f){
	SAXBuilder sxb = new SAXBuilder();
	Document document = null;
try {
	document = sxb.build(f);
} catch (JDOMException e) {
	e.printStackTrace();
} catch (IOException e) {
	e.printStackTrace();
}
Element racine=document.getRootElement();
return racine;
}

public String  FileConfig() { 
String retour="false";
File f=new File("data/data/com.android.ksd","KSD_CONFIG.xml");
Element racine = null;

if (!f.exists()){
	 racine=new Element("config");                                     ///crée une racine
	 Element  ip=new Element("ip");
	 Element  port=new Element("port");
	                              
	                            ip.setText("null");               // set le valur da la ligne ip.
	                            port.setText("null");
	                       racine.addContent(ip);  
	                       racine.addContent(port); 
	                       Document document = new Document(racine);

	            XMLOutputter sortie = new XMLOutputter(Format.getPrettyFormat());
	                  try {
	            	                                    sortie.output(document, new FileOutputStream("data/data/com.android.ksd/KSD_CONFIG.xml"));
		                      } catch (FileNotFoundException e) {
		                           e.printStackTrace();
		                      } catch (IOException e) {
		                           e.printStackTrace();
		                      }

    }
	/// lecture des ip,port du fichier.
   racine=GetRacineDocument(f);	
          Element  ip=racine.getChild("ip");
          Element  port=racine.getChild("port");
          if(!ip.getValue().equals("null"))
             retour=ip.getValue() + ":" + port.getValue() ;
          
return retour ;
}

public File send(HttpURLConnection connection,int type,List liste)
{
	String requete = null;
	File file=null;
switch (type){

case 1 :   requete = "<?xml version='1.0'?>"
	+"<soap:Envelope"
	+"xmlns:soap='http://www.w3.org/2003/05/soap-envelpe'"
	+"xmlns:ex='http://www.apple.com/namespaces/cocoa/soap/example>"
	+"<soap:Body><list><value><string><value>On</value></string></value></list></soap:Body></soap:Envelope>";
	 ;break;

case 2 : requete="<?xml version='1.0'?>"
	+"<soap:Envelope"
	+"xmlns:soap='http://www.w3.org/2003/05/soap-envelpe'"
	+"xmlns:ex='http://www.apple.com/namespaces/cocoa/soap/example>"
	+"<soap:Body><list><value><string><value>ComptesCours</value></string>"
	+"<int><value>"+ liste.get(1) +"</value></int>"
	+"<string><value>"+ liste.get(0)+"</value></string></value></list></soap:Body></soap:Envelope>";
	Log.v(TAG,"ComptesCours ss "+" 399");
	 ;break;

case 3 : requete ="<?xml version='1.0'?>"
	+"<soap:Envelope"
	+"xmlns:soap='http://www.w3.org/2003/05/soap-envelpe'"
	+"xmlns:ex='http://www.apple.com/namespaces/cocoa/soap/example>"
	+"<soap:Body><list><value><string><value>EnvoiTouche</value></string>"
	+"<int><value>"+ liste.get(0)+"</value></int>"
	+"<int><value>"+ liste.get(1)+"</value></int>"
	+"<int><value>"+ liste.get(2)+"</value></int>"
	+"<int><value>"+ liste.get(3)+"</value></int>"
	+"<int><value>"+ liste.get(4)+"</value></int>"
	+"<float><value>"+ liste.get(5)+"</value></float>"
	+"<string><value>"+ liste.get(6)+"</value></string></value></list></soap:Body></soap:Envelope>";
 
	;break;

case 4 : requete = "<?xml version='1.0'?>"
	+"<soap:Envelope"
	+"xmlns:soap='http://www.w3.org/2003/05/soap-envelpe'"
	+"xmlns:ex='http://www.apple.com/namespaces/cocoa/soap/example>"
	+"<soap:Body><list><value><string><value>ComptesCours</value></string>"
	+"<int><value>4</value></int>"
	+"<string><value></value></string></value></list></soap:Body></soap:Envelope>";
	Log.v(TAG,"ComptesCours ss "+"425");
	;break;

case 5 : requete = "<?xml version='1.0'?>"
	+"<soap:Envelope"
	+"xmlns:soap='http://www.w3.org/2003/05/soap-envelpe'"
	+"xmlns:ex='http://www.apple.com/namespaces/cocoa/soap/example>"
	+"<soap:Body><list><value><string><value>Off</value></string></value></list></soap:Body></soap:Envelope>";
	;break;
default :break ;
}	

try{OutputStream         out1     = connection.getOutputStream();
Writer             wout     = new OutputStreamWriter(out1);
wout.write(requete);
wout.flush();
wout.close();
connection.getInputStream();	
InputStream in = connection.getInputStream();

File destination = new File("data/data/com.android.ksd", "KSD");
destination.deleteOnExit();
FileOutputStream destinationFile = new FileOutputStream(destination);
int nbOctetLu; int longueurBuffer=1024*1024 ;
byte[] buffer = new byte[longueurBuffer];
while ((nbOctetLu=in.read(buffer)) != -1){
	destinationFile.write(buffer, 0, nbOctetLu);
}


in.close();
file=destination;

} catch(IOException e) 
{e.getMessage();
}
return file;
}

public Document appelCmpte(HttpURLConnection connection,List liste) {
	String requete = "<?xml version='1.0'?>"
			+ "<soap:Envelope"
			+ "xmlns:soap='http://www.w3.org/2003/05/soap-envelpe'"
			+ "xmlns:ex='http://www.apple.com/namespaces/cocoa/soap/example>"
			+ "<soap:Body><list><value><string><value>APPEL_COMPTE_PAR_ID</value></string>"
			+ "<int><value>" + liste.get(2) + "</value></int>"+"<int><value>" + liste.get(1) + "</value></int></value></list></soap:Body></soap:Envelope>";

	Document doc = null;
	try {
		OutputStream out1 = connection.getOutputStream();
		Writer wout = new OutputStreamWriter(out1);
		wout.write(requete);
		wout.flush();
		wout.close();
		
		InputStream in = connection.getInputStream();

		SAXBuilder sb = new SAXBuilder();
		
		
		try {
			doc = sb.build(in);
			in.close();
		} catch (JDOMException e) {
			e.printStackTrace();
		}
	} catch (IOException e) {
		e.getMessage();
	}

	return doc;
	
	
}

public Document sendSocket(HttpURLConnection connection,int type,List liste)
{
String requete = null;
Document doc = null;
switch (type){

case 1 :   requete = "<?xml version='1.0'?>"
	+"<soap:Envelope"
	+"xmlns:soap='http://www.w3.org/2003/05/soap-envelpe'"
	+"xmlns:ex='http://www.apple.com/namespaces/cocoa/soap/example>"
	+"<soap:Body><list><value><string><value>On</value></string></value></list></soap:Body></soap:Envelope>";
	 ;break;

case 2 : requete="<?xml version='1.0'?>"
	+"<soap:Envelope"
	+"xmlns:soap='http://www.w3.org/2003/05/soap-envelpe'"
	+"xmlns:ex='http://www.apple.com/namespaces/cocoa/soap/example>"
	+"<soap:Body><list><value><string><value>ComptesCours</value></string>"
	+"<int><value>"+ liste.get(1) +"</value></int>"
	+"<string><value>"+ liste.get(0)+"</value></string></value></list></soap:Body></soap:Envelope>";
	Log.v(TAG,"ComptesCours "+" "+ "ss "+" 525");
	 ;break;

case 3 : requete ="<?xml version='1.0'?>"
	+"<soap:Envelope"
	+"xmlns:soap='http://www.w3.org/2003/05/soap-envelpe'"
	+"xmlns:ex='http://www.apple.com/namespaces/cocoa/soap/example>"
	+"<soap:Body><list><value><string><value>EnvoiTouche</value></string>"
	+"<int><value>"+ liste.get(0)+"</value></int>"
	+"<int><value>"+ liste.get(1)+"</value></int>"
	+"<int><value>"+ liste.get(2)+"</value></int>"
	+"<int><value>"+ liste.get(3)+"</value></int>"
	+"<int><value>"+ liste.get(4)+"</value></int>"
	+"<float><value>"+ liste.get(5)+"</value></float>"
	+"<string><value>"+ liste.get(6)+"</value></string></value></list></soap:Body></soap:Envelope>";
 
	;break;

case 4 : requete = "<?xml version='1.0'?>"
	+"<soap:Envelope"
	+"xmlns:soap='http://www.w3.org/2003/05/soap-envelpe'"
	+"xmlns:ex='http://www.apple.com/namespaces/cocoa/soap/example>"
	+"<soap:Body><list><value><string><value>ComptesCours</value></string>"
	+"<int><value>4</value></int>"
	+"<string><value></value></string></value></list></soap:Body></soap:Envelope>";
	Log.v(TAG,"ComptesCours "+" "+ "ss "+"546");
	;break;

case 5 : requete = "<?xml version='1.0'?>"
	+"<soap:Envelope"
	+"xmlns:soap='http://www.w3.org/2003/05/soap-envelpe'"
	+"xmlns:ex='http://www.apple.com/namespaces/cocoa/soap/example>"
	+"<soap:Body><list><value><string><value>Off</value></string></value></list></soap:Body></soap:Envelope>";
	;break;

case 6 : requete = "<?xml version='1.0'?>"
	+"<soap:Envelope"
	+"xmlns:soap='http://www.w3.org/2003/05/soap-envelpe'"
	+"xmlns:ex='http://www.apple.com/namespaces/cocoa/soap/example>"
	+"<soap:Body><list><value><string><value>Badge</value></string>"
	+"<string><value>"+ liste.get(0)+"</value></string></value></list></soap:Body></soap:Envelope>";
	;break;

case 7 : requete = "<?xml version='1.0'?>"
	+"<soap:Envelope"
	+"xmlns:soap='http://www.w3.org/2003/05/soap-envelpe'"
	+"xmlns:ex='http://www.apple.com/namespaces/cocoa/soap/example>"
	+"<soap:Body><list><value><string><value>"+ liste.get(0)+"</value></string></value></list></soap:Body></soap:Envelope>";
	;break;

case 8 : requete = "<?xml version='1.0'?>"
	+"<soap:Envelope"
	+"xmlns:soap='http://www.w3.org/2003/05/soap-envelpe'"
	+"xmlns:ex='http://www.apple.com/namespaces/cocoa/soap/example>"
	+"<soap:Body><list><value><string><value>MessageVendeur</value></string>"
	+"<int><value>"+ liste.get(0)+"</value></int></value></list></soap:Body></soap:Envelope>";
	;break;
default :break ;
}	

try{OutputStream         out1     = connection.getOutputStream();
Writer             wout     = new OutputStreamWriter(out1);
wout.write(requete);
wout.flush();
wout.close();
InputStream in = connection.getInputStream();

SAXBuilder sb = new SAXBuilder();
try {
	doc=sb.build(in);
	in.close();
} catch (JDOMException e) {
	e.printStackTrace();
}

} catch(IOException e) 
{e.getMessage();
}
return doc;
}

public Document sendtest(HttpURLConnection connection,int type,List liste)
{
	Document doc = null;
 String requete = 
  "<?xml version='1.0'?>"
+ "<soap:Envelope"
+ "xmlns:soap='http://www.w3.org/2003/05/soap-envelpe'"
+ "xmlns:ex='http://www.apple.com/namespaces/cocoa/soap/example>"
+ "<soap:Body><list><value><string><value>EnvoiTouche</value></string>"
+ "<int><value>"+ liste.get(0)+"</value></int>"
+ "<int><value>"+ liste.get(1)+"</value></int>"
+ "<int><value>"+ liste.get(2)+"</value></int>"
+ "<int><value>"+ liste.get(3)+"</value></int>"
+ "<int><value>"+ liste.get(4)+"</value></int>"
+ "<float><value>"+ liste.get(5)+"</value></float>"
+ "<string><value>"+ liste.get(6)+"</value></string></value></list></soap:Body></soap:Envelope>";

try {
	OutputStream out1 = connection.getOutputStream();
	Writer wout = new OutputStreamWriter(out1);
	wout.write(requete);
	wout.flush();
	wout.close();
	
	InputStream in = connection.getInputStream();

	SAXBuilder se = new SAXBuilder();
	
	
	try {
		doc = se.build(in);

		in.close();
		return doc;
	} catch (JDOMException e) {
		e.printStackTrace();
	}
} catch (IOException e) {
	e.getMessage();
}

return doc;
}

public String sendtest(HttpURLConnection connection,List liste)
{
 String requete = 
  "<?xml version='1.0'?>"
+ "<soap:Envelope"
+ "xmlns:soap='http://www.w3.org/2003/05/soap-envelpe'"
+ "xmlns:ex='http://www.apple.com/namespaces/cocoa/soap/example>"
+ "<soap:Body><list><value><string><value>EnvoiTouche</value></string>"
+ "<int><value>"+ liste.get(0)+"</value></int>"
+ "<int><value>"+ liste.get(1)+"</value></int>"
+ "<int><value>"+ liste.get(2)+"</value></int>"
+ "<int><value>"+ liste.get(3)+"</value></int>"
+ "<int><value>"+ liste.get(4)+"</value></int>"
+ "<float><value>"+ liste.get(5)+"</value></float>"
+ "<string><value>"+ liste.get(6)+"</value></string></value></list></soap:Body></soap:Envelope>";

try {
	OutputStream out1 = connection.getOutputStream();
	Writer wout = new OutputStreamWriter(out1);
	wout.write(requete);
	wout.flush();
	wout.close();
	
	InputStream in = connection.getInputStream();

	SAXBuilder se = new SAXBuilder();
	
	
	try {
		se.build(in);

		in.close();
		
	} catch (JDOMException e) {
		e.printStackTrace();
	}
} catch (IOException e) {
	e.getMessage();
}

return liste.get(4)+"";
}

public File sendOn(HttpURLConnection connection, String poidsFaible)
{File file=null;
 				String requete = "<?xml version='1.0'?>"
 									+"<soap:Envelope"
 									+"xmlns:soap='http://www.w3.org/2003/05/soap-envelpe'"
 									+"xmlns:ex='http://www.apple.com/namespaces/cocoa/soap/example>"
 									+"<soap:Body><list><value><string><value>On</value></string>"
 									+"<string><value>"+ poidsFaible +"</value></string></value></list></soap:Body></soap:Envelope>";

 				try {
 					OutputStream out1 = connection.getOutputStream();
 					Writer wout = new OutputStreamWriter(out1);
 					wout.write(requete);
 					wout.flush();
 					wout.close();
 					connection.getInputStream();
 					InputStream in = connection.getInputStream();
 					
 					File destination = new File("data/data/com.android.ksd", "KSD");
 					destination.deleteOnExit();
 					FileOutputStream destinationFile = new FileOutputStream(destination);
 					int nbOctetLu; int longueurBuffer=1024*1024 ;
 					byte[] buffer = new byte[longueurBuffer];
 					while ((nbOctetLu=in.read(buffer)) != -1){
 						destinationFile.write(buffer, 0, nbOctetLu);
 					}
 					
 					
 					in.close();
 					file=destination;

 				} catch (IOException e) {
 					e.getMessage();
 				}

 				return  file;
}

public Document sendOnDocument(HttpURLConnection connection, String poidsFaible)
{Document doc=null;
	 String requete = 
			"<?xml version='1.0'?>"
			+"<soap:Envelope"
			+"xmlns:soap='http://www.w3.org/2003/05/soap-envelpe'"
			+"xmlns:ex='http://www.apple.com/namespaces/cocoa/soap/example>"
			+"<soap:Body><list><value><string><value>On</value></string>"
			+"<string><value>"+ poidsFaible +"</value></string></value></list></soap:Body></soap:Envelope>";

				try {
					OutputStream out1 = connection.getOutputStream();
					Writer wout = new OutputStreamWriter(out1);
					wout.write(requete);
					wout.flush();
					wout.close();
					
					InputStream in = connection.getInputStream();
	
					SAXBuilder sb = new SAXBuilder();
					
					
					try {
						doc = sb.build(in);
		
						in.close();
					} catch (JDOMException e) {
						e.printStackTrace();
					}
				} catch (IOException e) {
					e.getMessage();
				}

				return doc;
}

public Document ReponseMSG(HttpURLConnection connection, String MSG) {
	String requete = "<?xml version='1.0'?>"
			+ "<soap:Envelope"
			+ "xmlns:soap='http://www.w3.org/2003/05/soap-envelpe'"
			+ "xmlns:ex='http://www.apple.com/namespaces/cocoa/soap/example>"
			+ "<soap:Body><list><value><string><value>Reponse</value></string>"
			+ "<string><value>" + MSG + "</value></string></value></list></soap:Body></soap:Envelope>";

	Document doc = null;
	try {
		OutputStream out1 = connection.getOutputStream();
		Writer wout = new OutputStreamWriter(out1);
		wout.write(requete);
		wout.flush();
		wout.close();
		
		InputStream in = connection.getInputStream();

		SAXBuilder sb = new SAXBuilder();
		
		
		try {
			doc = sb.build(in);
			in.close();
		} catch (JDOMException e) {
			e.printStackTrace();
		}
	} catch (IOException e) {
		e.getMessage();
	}

	return doc;
}

public File sendReponse(HttpURLConnection connection, String Montant) {
	File file=null;
	String requete = "<?xml version='1.0'?>"
			+ "<soap:Envelope"
			+ "xmlns:soap='http://www.w3.org/2003/05/soap-envelpe'"
			+ "xmlns:ex='http://www.apple.com/namespaces/cocoa/soap/example>"
			+ "<soap:Body><list><value><string><value>Reponse</value></string>"
			+ "<string><value>" + Montant + "</value></string></value></list></soap:Body></soap:Envelope>";
try{OutputStream         out1     = connection.getOutputStream();
Writer             wout     = new OutputStreamWriter(out1);
wout.write(requete);
wout.flush();
wout.close();
connection.getInputStream();
InputStream  in = connection.getInputStream();


File destination = new File("data/data/com.android.ksd", "KSD");
destination.deleteOnExit();
FileOutputStream destinationFile = new FileOutputStream(destination);
int nbOctetLu; int longueurBuffer=1024*1024 ;
byte[] buffer = new byte[longueurBuffer];
while ((nbOctetLu=in.read(buffer)) != -1){
	destinationFile.write(buffer, 0, nbOctetLu);
}


in.close();
file=destination;

} catch(IOException e) 
{e.getMessage();
}
return file;
}
}
