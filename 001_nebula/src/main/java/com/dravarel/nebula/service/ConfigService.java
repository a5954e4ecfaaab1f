/*
 * Holds system settings in an in-memory JSON object mirrored to config.json, in the directory that
 * contains the code source. init works out that path. It writes an empty object if the file is
 * missing and loads the file otherwise. set and setup change only memory until save rewrites the
 * whole file. init must run before save or load, since it is the only place propPath is set.
 */
package com.dravarel.nebula.service;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.inject.Singleton;
import com.dravarel.nebula.SpaceSDK;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * Used to control system wide configurations
 */
@Singleton
public class ConfigService implements Service<ConfigService> {
	private String propPath;
	/**
	 * Package-private and empty at start, so a freshly created file holds {}.
	 */
	JsonObject config = new JsonObject();
	private LogServiceOld ls = SpaceSDK.getInstance().getInjector().getInstance(LogServiceOld.class);

	@Override
	public void init() {
		System.out.println(ls.info("---- Config Service"));
		try {
			// For a jar at /opt/app/nebula.jar the config path becomes /opt/app/config.json. For
			// classes loaded from a directory, the file lands in that directory's parent.
			String jarPath = SpaceSDK.class.getProtectionDomain().getCodeSource().getLocation().toURI().getPath();
			File file = new File(jarPath);
			String dir = file.getParent();
			this.propPath = dir + "/config.json";
			File prop = new File(propPath);

			// make config
			if (!prop.exists()) {
				System.out.println(ls.info("No config file found... generating..."));
				// If the file appears between the exists check and here, createNewFile returns
				// false. Then nothing is written or loaded, and config stays empty.
				if (prop.createNewFile()) {
					System.out.println(ls.info("Writing defaults to config..."));
					BufferedWriter writer = new BufferedWriter(new FileWriter(prop));
					writer.write(config.toString());
					writer.close();
				}
			}else {
				load();
			}
		} catch (URISyntaxException e) {
			ls.fatal(ExceptionUtils.getStackTrace(e));
			e.printStackTrace();
		} catch (IOException e) {
			ls.fatal(ExceptionUtils.getStackTrace(e));
			e.printStackTrace();
		}

	}

	public void save() {
		try {
			File prop = new File(propPath);
			BufferedWriter writer = new BufferedWriter(new FileWriter(prop));
			writer.write(config.toString());
			writer.close();
		} catch (IOException e) {
			ls.fatal(ExceptionUtils.getStackTrace(e));
			e.printStackTrace();
		}
	}

	public void load() {
		try {
			File prop = new File(propPath);
			String content = new String(Files.readAllBytes(prop.toPath()));
			// Replaces the in-memory object wholesale, so set calls made before a reload and not
			// saved are lost. Malformed JSON or a root that is not an object throws an unchecked
			// Gson exception, which the IOException catch does not take.
			config = JsonParser.parseString(content).getAsJsonObject();
		} catch (IOException e) {
			ls.fatal(ExceptionUtils.getStackTrace(e));
			e.printStackTrace();
		}
	}

	public String getValue(String key){
		if(config.has(key)){
			// getAsString returns text for strings and numbers but throws for objects and arrays.
			return config.get(key).getAsString();
		}
		return null;
	}

	public String getValue(String key, String defaultValue){
		if(config.has(key)){
			return config.get(key).getAsString();
		}
		// A missing key is stored and the file saved at once. On an empty config, getValue("port",
		// "8080") writes {"port":"8080"}, and later calls return "8080" whatever default they
		// pass.
		setup(key, defaultValue);
		save();

		return defaultValue;
	}

	public JsonElement getJsonValue(String key){
		if(config.has(key)){
			return config.get(key);
		}
		return null;
	}

	public ConfigService set(String key, String element) {
		// Overwrites any existing value; call save to persist it.
		config.addProperty(key, element);
		return this;
	}

	public ConfigService set(String key, JsonElement element) {
		config.add(key, element);
		return this;
	}

	public ConfigService setup(String key) {
		if(!config.has(key)){
			config.addProperty(key, "");
		}
		return this;
	}

	public ConfigService setup(String key, String def) {
		if(!config.has(key)){
			config.addProperty(key, def);
		}
		return this;
	}

	@Override
	public String getName() {
		return "Config";
	}

	@Override
	public void register(ConfigService obj) {

	}

	@Override
	public LogServiceOld getLogger() {
		return ls;
	}

}
