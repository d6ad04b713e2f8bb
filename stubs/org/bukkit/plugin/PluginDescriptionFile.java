// Stand-in for the Bukkit server API, written for BuddyUp: no registry serves the real one.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

// What a plug-in's plugin.yml says.
public class PluginDescriptionFile {
    private final Map<String, Object> yaml;

    public PluginDescriptionFile(InputStream in) {
        yaml = new Yaml().load(in);
    }

    public String getName() {
        // Missing name gives "null"; Bukkit rejects it.
        return String.valueOf(yaml.get("name"));
    }

    public String getVersion() {
        return String.valueOf(yaml.get("version"));
    }

    public String getMain() {
        return String.valueOf(yaml.get("main"));
    }

    public boolean hasCommand(String name) {
        Map<?, ?> commands = (Map<?, ?>) yaml.get("commands");
        return commands != null && commands.containsKey(name);
    }
}
