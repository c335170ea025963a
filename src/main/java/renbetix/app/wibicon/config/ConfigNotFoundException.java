/*
 * Checked exception that WiBiConConfig.load throws when the user's config file cannot be read,
 * carrying the cause's message.
 */
package renbetix.app.wibicon.config;

/**
 * Fehlerversilos bei der Config Datei
 * 
 */
public class ConfigNotFoundException extends Exception {
	
	public ConfigNotFoundException(){
		super("Die Konfigurationsdatei f\u00fcr WiBiCon konnte nicht gefunden werden.");
	}
	
	public ConfigNotFoundException(String pMsg){
		super(pMsg);
	}
}
