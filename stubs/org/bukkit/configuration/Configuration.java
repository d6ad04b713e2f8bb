// Stand-in for the Bukkit server API, written for BuddyUp: no registry serves the real one.
package org.bukkit.configuration;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

// The settings of a YAML file, read when it exists.
public class Configuration {
    private final File file;
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    public Configuration(File file) {
        this.file = file;
        if(file.exists()) {
            try(Reader in = Files.newBufferedReader(file.toPath())) {
                Map<String, Object> read = new Yaml().load(in);
                if(read != null) {
                    values.putAll(read);
                }
            }
            catch(IOException e) {
                // An unreadable file throws here, whereas Bukkit's getConfig logs the read error
                // and carries on with an empty configuration.
                throw new UncheckedIOException(e);
            }
        }
    }

    public void set(String key, Object value) {
        values.put(key, value);
    }

    public boolean getBoolean(String key, boolean def) {
        Object value = values.get(key);
        return value instanceof Boolean ? (Boolean) value : def;
    }

    public int getInt(String key, int def) {
        Object value = values.get(key);
        return value instanceof Number ? ((Number) value).intValue() : def;
    }

    public void save() {
        file.getParentFile().mkdirs();
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try(Writer out = Files.newBufferedWriter(file.toPath())) {
            new Yaml(options).dump(values, out);
        }
        catch(IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
