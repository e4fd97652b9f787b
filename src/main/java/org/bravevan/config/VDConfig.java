/*
 * Binds a YAML configuration to one file on disk. The constructor and reload() load the file if it
 * exists. Otherwise they copy a resource bundled in the plugin to that path, after an optional
 * text substitution, and then load the copy.
 */
package org.bravevan.config;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Map;
import java.util.Scanner;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.plugin.java.JavaPlugin;

public class VDConfig extends YamlConfigurationUTF8 {
	
	private final JavaPlugin plugin;
	private final String resource;
	private final File file;
	/**
	 * Keys are regex patterns and values replacement strings applied to the resource text; null
	 * means no substitution.
	 */
	private final Map<String,String> params;

	public VDConfig(JavaPlugin plugin, String resource, File file) throws IOException, InvalidConfigurationException {
		this(plugin,resource,file,null);
	}
	
	public VDConfig(JavaPlugin plugin, String resource, File file, Map<String,String> params) throws IOException, InvalidConfigurationException {
		super();
		this.plugin=plugin;
		this.resource=resource;
		this.file=file;
		this.params=params;
		
		// Runs during construction, so a new instance already holds the file's contents or the
		// defaults.
		this.loadOrMakeFile();
	}
	
	public void save() throws IOException{
		this.save(this.file);
	}

	public void reload() throws IOException, InvalidConfigurationException {
		this.loadOrMakeFile();
	}
	
	/**
	 * Loads an existing file, and otherwise creates it from the bundled resource.
	 */
	private void loadOrMakeFile() throws IOException, InvalidConfigurationException {
		if(this.file.exists()){
			try {
				this.loadFile();
				return;
			} catch (FileNotFoundException e) {
				//Can't load file? Set defaults instead.
			}
		}
		this.makeFile();
	}
	
	private void loadFile() throws FileNotFoundException, IOException, InvalidConfigurationException {
		if(!this.file.exists()) return;
		this.load(this.file);
	}
	
	private void makeFile() throws IOException, InvalidConfigurationException {
		
		if(this.file.exists()) return;
		
		//Ensure directory
		File dir = this.file.getParentFile();
		// Creates the data folder on first run so the PrintWriter can open the file.
		if(dir != null && !dir.exists()){
			dir.mkdirs();
		}
		
		//Set defaults
		this.saveDefaults();
	}

	private void saveDefaults() throws IOException, InvalidConfigurationException{
		InputStream res = this.plugin.getResource(this.resource);
		// A missing bundled resource is an error, since there is nothing to write as defaults.
		if(res == null) throw new IllegalArgumentException("Specified resource " + this.resource + " doesn't exists!");
		PrintWriter p = null;
		try {
			String s = this.convertStreamToString(res);
			if(this.params != null){
				for(Map.Entry<String,String> e: this.params.entrySet()){
					s = s.replaceAll(e.getKey(), e.getValue());
				}
			}
			// Writes as UTF-8, and println adds a trailing newline.
			p = new PrintWriter(this.file, "UTF-8");
			p.println(s);
		} finally {
			if(p != null) p.close();
			res.close();
		}
		this.load(this.file);
	}

	@SuppressWarnings("resource")
	private String convertStreamToString(InputStream is) {
	    Scanner s = new Scanner(is,"UTF-8");
	    String res = null;
	    try {
	    	// The \A delimiter matches only at input start, so the next token is the whole stream;
	    	// an empty stream yields "".
	    	s.useDelimiter("\\A");
	    	res = s.hasNext() ? s.next() : "";
	    } finally {
	    	s.close();
	    }
	    return res;
	}
}
