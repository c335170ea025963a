/*
 * Checked exception WiBiConConfig throws when reading or writing settings fails, carrying that
 * error's message.
 */
package renbetix.app.wibicon.config;

/**
 * Fehlerhaftes speichern von Daten
 * 
 */
public class ConfigStorageException extends Exception {
	
	public ConfigStorageException(){
	}
	
	public ConfigStorageException(String pMsg){
		super(pMsg);
	}
}
