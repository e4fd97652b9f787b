/*
 * Exercises VDConfig and YamlConfigurationUTF8 on files in a temporary folder that JUnit makes for
 * each test and removes afterwards.
 */
package org.bravevan.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import me.ElvoLia.Rec.Rec;

class ConfigTest {
	@TempDir
	File dir;

	@Test
	void vdConfigMakesItsFileFromTheResourceOnlyWhenAbsent() throws Exception {
		File file = new File(dir, "made/strings.yml");
		// The folder made/ doesn't exist yet, so VDConfig has to create it; the map replaces
		// Recording with Live, as the CHAT_PREFIX read back shows.
		VDConfig config = new VDConfig(new Rec(), "strings.yml", file, Map.of("Recording", "Live"));
		assertEquals("[§bLive§r]", config.getString("CHAT_PREFIX", null));
		Files.writeString(file.toPath(), "CHAT_PREFIX: kept\n");
		// The file now exists, so a second VDConfig reads it as is and leaves its bytes unchanged.
		assertEquals("kept", new VDConfig(new Rec(), "strings.yml", file).getString("CHAT_PREFIX", null));
		assertEquals("CHAT_PREFIX: kept\n", Files.readString(file.toPath()));
	}

	@Test
	void loadReadsUtf8AfterAByteOrderMark() throws Exception {
		File file = new File(dir, "bom.yml");
		// A UTF-8 byte order mark comes first; loading must skip it for key a to parse, and must
		// decode § as UTF-8.
		Files.write(file.toPath(), "\uFEFFa: \"§4x\"\n".getBytes(StandardCharsets.UTF_8));
		YamlConfigurationUTF8 config = new YamlConfigurationUTF8();
		config.load(file);
		assertEquals("§4x", config.getString("a", null));
	}

	@Test
	void saveThenLoadGivesBackNestedSections() throws Exception {
		Map<String, Object> values = Map.of("top", Map.of("inner", Map.of("leaf", "§c1")), "plain", 2);
		YamlConfigurationUTF8 config = new YamlConfigurationUTF8();
		// Loading from a map turns nested maps into sections.
		config.load(values);
		// A config loaded from a map has no file of its own, so save() with no argument throws.
		assertThrows(IllegalStateException.class, config::save);
		// Saving does not create missing parent folders.
		assertThrows(FileNotFoundException.class, () -> config.save(new File(dir, "missing/saved.yml")));
		File file = new File(dir, "saved.yml");
		config.save(file);
		YamlConfigurationUTF8 loaded = new YamlConfigurationUTF8();
		loaded.load(file);
		// Sections come back out as nested plain maps equal to the input; map equality ignores key
		// order.
		assertEquals(values, loaded.getMap());
		// A dotted path picks out one subsection as a map.
		assertEquals(Map.of("leaf", "§c1"), loaded.getMap("top.inner"));
	}

	@Test
	void addDefaultIsSeenThroughGetDefaults() {
		YamlConfigurationUTF8 config = new YamlConfigurationUTF8();
		config.addDefault("a.b", "default");
		assertEquals("default", config.getDefaults().get("a.b"));
		// The key was never set, so getString falls back to the defaults added through addDefault.
		assertEquals("default", config.getString("a.b", null));
	}
}
