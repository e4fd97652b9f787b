/*
 * Provides a Bukkit Configuration kept in a MemorySection and backed by YAML text. SnakeYAML reads
 * the text with SafeConstructor, and UnicodeReader handles the byte-order mark. load(File) parses
 * a file into a map and copies it into the section, remembering the file only when parsing
 * succeeds so that save() can write back to it. save(File) rebuilds plain nested maps from the
 * sections through getMap and dumps them as UTF-8. The defaults and options methods act only on
 * the root configuration: a nested section forwards each call to its root, and the root creates
 * its MemoryConfiguration defaults on first use.
 */
package org.bravevan.config;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.configuration.Configuration;
import org.bukkit.configuration.ConfigurationOptions;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.MemoryConfiguration;
import org.bukkit.configuration.MemorySection;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.reader.UnicodeReader;

public class YamlConfigurationUTF8 extends MemorySection implements Configuration {
	
	/**
	 * Created on first use by the defaults and options methods and read only on the root.
	 */
	protected Configuration defaults = null;
    protected YAMLMemoryConfigurationOptions options = null;
    /**
     * The file the last successful load came from, and the target of save(); null after a failed
     * load or a direct load(Map).
     */
    protected File loadedFile = null;

	public YamlConfigurationUTF8(){
		super();
	}
	
	public YamlConfigurationUTF8(ConfigurationSection parent, String path) {
		super(parent, path);
	}
	
	public void load(File file) {
		// Cleared first so that a failed parse leaves no file to save back to.
		this.loadedFile = null;
		Yaml yaml = new Yaml(new SafeConstructor());
		FileInputStream input = null;
		try {
			input = new FileInputStream(file);
			// An empty document parses to null, which fails in load(Map) and is logged like any
			// other parse error instead of thrown.
			this.load((Map<String, Object>) yaml.load(new UnicodeReader(input)));
			// Set after load(Map), because load(Map) itself clears this field.
			this.loadedFile = file;
		} catch (Exception ex) {
			Logger.getAnonymousLogger().log(Level.SEVERE,"Error loading "+file, ex);
		} finally{
			if(input != null) try {
				input.close();
			} catch (IOException e) {}
		}
	}

	public void load(Map<String, Object> map){
		this.loadedFile = null;
		// Only sets keys, so on reload keys that are absent from the new map keep their earlier
		// values.
		for(Map.Entry<String, Object> e : map.entrySet()){
			if(e.getValue() instanceof Map){
				// Nested maps become child sections, so dotted paths such as "a.b" resolve through
				// them.
				super.createSection(e.getKey(), (Map<?, ?>) e.getValue());
			} else {
				super.set(e.getKey(), e.getValue());
			}
		}
	}
	
	/**
	 * Needs a prior successful load(File); otherwise it throws IllegalStateException.
	 */
	public void save() throws IOException{
		if(this.loadedFile != null){
			this.save(this.loadedFile);
		} else {
			throw new IllegalStateException("Cannot save to source file: no source file loaded");
		}
	}
	
	public void save(File file) throws IOException{
		Yaml yaml = new Yaml(new SafeConstructor());
		FileWriter fstream = null;
		try {
			fstream = new FileWriter(file, StandardCharsets.UTF_8);
			BufferedWriter out = null;
			try {
				out = new BufferedWriter(fstream);
				// Dumps plain maps, because MemorySection objects are not what
				// SafeConstructor-based YAML writes.
				yaml.dump(this.getMap(), out);
			} finally {
				out.close();
			}
		} finally {
			if(fstream != null) fstream.close();
		}
	}
	
	/**
	 * Walks top-level keys and turns each child section into a nested map through getMap(path).
	 */
	public Map<String,Object> getMap(){
		Map<String,Object> total = new HashMap<String,Object>();
		for(String key: this.getKeys(false)){
			Object m = this.get(key);
			total.put(key, m instanceof ConfigurationSection ? this.getMap(key) : m);
		}
		return total;
	}
	
	/**
	 * Returns an empty map when the path holds neither a Map nor a section, including a missing
	 * path.
	 */
	public Map<String,Object> getMap(String path){
		Map<String,Object> total = new HashMap<String,Object>();
		Object m = this.get(path);
		if(m instanceof Map){
			for(Map.Entry<String, Object> e: ((Map<String, Object>)m).entrySet()){
				total.put(e.getKey(),e.getValue() instanceof ConfigurationSection ? this.getMap(e.getKey()) : e.getValue());
			}
			return total;
		}
		if(m instanceof ConfigurationSection){
			ConfigurationSection c = (ConfigurationSection) m;
			for(String key: c.getKeys(false)){
				Object o = c.get(key);
				// Builds the full child path for recursion, e.g. path "a" and key "b" give "a.b".
				total.put(key,o instanceof ConfigurationSection ? this.getMap(path + "." + key) : o);
			}
			return total;
		}
		return total;
	}

	@Override
	public void addDefault(String path, Object value) {
        // getRoot comes from MemorySection; a detached section has no root and cannot hold
        // defaults.
        Configuration root = this.getRoot();
        if (root == null) {
            throw new IllegalStateException("Cannot add default without root");
        } else if (root == this) {
        	// Creates the defaults store on first use, so defaults can be added before any are
        	// set.
        	if(this.defaults == null){
        		this.defaults = new MemoryConfiguration();
        	}
            this.defaults.set(path, value);
        } else {
            root.addDefault(path, value);
        }		
	}

	@Override
	public void addDefaults(Map<String, Object> map) {
        Configuration root = this.getRoot();
        if (root == null) {
            throw new IllegalStateException("Cannot add default without root");
        } else if (root == this) {
        	if(this.defaults == null){
        		this.defaults = new MemoryConfiguration();
        	}
            this.defaults.addDefaults(map);
        } else {
            root.addDefaults(map);
        }	
	}

	@Override
	public void addDefaults(Configuration c) {
        Configuration root = this.getRoot();
        if (root == null) {
            throw new IllegalStateException("Cannot add default without root");
        } else if (root == this) {
        	if(this.defaults == null){
        		this.defaults = new MemoryConfiguration();
        	}
            this.defaults.addDefaults(c);
        } else {
            root.addDefaults(c);
        }	
	}

	@Override
	public void setDefaults(Configuration c) {
        Configuration root = this.getRoot();
        if (root == null) {
            throw new IllegalStateException("Cannot add default without root");
        } else if (root == this) {
            // Replaces the whole defaults store, and null is stored as given.
            this.defaults = c;
        } else {
            root.setDefaults(c);
        }	
	}

	@Override
	public Configuration getDefaults() {
        Configuration root = this.getRoot();
        if (root == null) {
            throw new IllegalStateException("use defaults without root");
        } else if (root == this) {
            // May be null when nothing has added, set or requested defaults or options yet.
            return this.defaults;
        } else {
            return root.getDefaults();
        }	
	}

	@Override
	public ConfigurationOptions options() {
        Configuration root = this.getRoot();
        if (root == null) {
            throw new IllegalStateException("no root for options");
        } else if (root == this) {
            if (this.options == null) {
            	// Makes sure a defaults store exists before the options object is built for this
            	// configuration.
            	if(this.defaults == null) this.defaults = new MemoryConfiguration();
                this.options = new YAMLMemoryConfigurationOptions(this);
            }

            return this.options;
        } else {
            return root.options();
        }	
	}
	
	/**
	 * Concrete subclass that only passes the owning configuration to ConfigurationOptions, so
	 * options() has an instance to return.
	 */
	protected static class YAMLMemoryConfigurationOptions extends ConfigurationOptions {

	    public YAMLMemoryConfigurationOptions(Configuration configuration) {
	        super(configuration);
	    }

	}
}
