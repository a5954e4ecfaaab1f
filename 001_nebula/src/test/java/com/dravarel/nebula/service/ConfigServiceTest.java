/*
 * Checks that ConfigService keeps its values in config.json. A missing key reads as null, and
 * reading a key with a default stores that default. A second ConfigService started with init sees
 * what the first saved, and load on the first picks up a save made by the second.
 */
package com.dravarel.nebula.service;

import com.dravarel.nebula.Booted;
import com.dravarel.nebula.SpaceSDK;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ConfigServiceTest {

    @Test
    void defaultsAreStoredInConfigJsonAndReadByALaterStart() throws Exception {
        Booted.sdk();
        ConfigService config = SpaceSDK.inject(ConfigService.class);
        // The nanoTime suffix keeps the key unused even though config.json stays between runs.
        String key = "test-key-" + System.nanoTime();
        assertNull(config.getValue(key));
        assertEquals("fallback", config.getValue(key, "fallback"));
        // Once a value is stored, the first default wins and the later default "other" is not
        // used.
        assertEquals("fallback", config.getValue(key, "other"));
        // config.json sits beside the code source of SpaceSDK: target/classes gives target/.
        assertTrue(Files.readString(Path.of("target/config.json")).contains("\"" + key + "\":\"fallback\""));

        // setup leaves the existing value in place, so "ignored" never replaces "fallback".
        config.setup(key, "ignored").set("nested", JsonParser.parseString("{\"a\":1}")).save();
        ConfigService later = new ConfigService();
        later.init();
        assertEquals("fallback", later.getValue(key));
        assertEquals(1, later.getJsonValue("nested").getAsJsonObject().get("a").getAsInt());

        later.set(key, "changed").save();
        config.load();
        assertEquals("changed", config.getValue(key));
    }
}
