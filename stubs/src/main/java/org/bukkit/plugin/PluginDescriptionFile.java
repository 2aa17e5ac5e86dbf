/* Stand-in for Bukkit's org.bukkit.plugin.PluginDescriptionFile: a plugin's plugin.yml (name, main, version,
   commands, permissions, depend/softdepend/loadbefore, ...), read with SnakeYAML. */
package org.bukkit.plugin;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.yaml.snakeyaml.Yaml;

public final class PluginDescriptionFile {
    private String name;
    private String main;
    private String version;
    private String description;
    private String website;
    private String prefix;
    private String apiVersion;
    private List<String> depend = List.of();
    private List<String> softDepend = List.of();
    private List<String> loadBefore = List.of();
    private List<String> authors = List.of();
    private Map<String, Map<String, Object>> commands = Map.of();
    private Map<?, ?> lazyPermissions;
    private List<Permission> permissions;
    private PermissionDefault defaultPerm = PermissionDefault.OP;

    public PluginDescriptionFile(InputStream stream) throws InvalidDescriptionException {
        this(new InputStreamReader(stream, StandardCharsets.UTF_8));
    }

    public PluginDescriptionFile(Reader reader) throws InvalidDescriptionException {
        Object loaded;
        try {
            loaded = new Yaml().load(reader);
        } catch (RuntimeException ex) {
            throw new InvalidDescriptionException(ex);
        }
        if (!(loaded instanceof Map)) {
            throw new InvalidDescriptionException("plugin.yml is not a map");
        }
        loadMap((Map<?, ?>) loaded);
    }

    public PluginDescriptionFile(String pluginName, String pluginVersion, String mainClass) {
        name = pluginName.replace(' ', '_');
        version = pluginVersion;
        main = mainClass;
    }

    @SuppressWarnings("unchecked")
    private void loadMap(Map<?, ?> map) throws InvalidDescriptionException {
        name = required(map, "name");
        if (!name.matches("^[A-Za-z0-9 _.-]+$")) {
            throw new InvalidDescriptionException("name '" + name + "' contains invalid characters.");
        }
        name = name.replace(' ', '_');
        version = required(map, "version");
        main = required(map, "main");
        if (main.startsWith("org.bukkit.")) {
            throw new InvalidDescriptionException("main may not be within the org.bukkit namespace");
        }
        Object value = map.get("commands");
        if (value != null) {
            Map<String, Map<String, Object>> parsed = new LinkedHashMap<>();
            try {
                for (Map.Entry<?, ?> command : ((Map<?, ?>) value).entrySet()) {
                    Map<String, Object> details = new LinkedHashMap<>();
                    if (command.getValue() != null) {
                        for (Map.Entry<?, ?> detail : ((Map<?, ?>) command.getValue()).entrySet()) {
                            // Null detail values and lists are kept as SnakeYAML returned them;
                            // Bukkit drops null values and copies lists into immutable ones
                            // without null items.
                            details.put(detail.getKey().toString(), detail.getValue());
                        }
                    }
                    parsed.put(command.getKey().toString(), details);
                }
            } catch (ClassCastException ex) {
                throw new InvalidDescriptionException(ex, "commands are of wrong type");
            }
            commands = parsed;
        }
        depend = names(map, "depend");
        softDepend = names(map, "softdepend");
        loadBefore = names(map, "loadbefore");
        // Website and api-version are stored with no getter; Bukkit offers getWebsite() and
        // getAPIVersion().
        website = string(map, "website");
        description = string(map, "description");
        prefix = string(map, "prefix");
        apiVersion = string(map, "api-version");
        List<String> authorList = new ArrayList<>();
        if (map.get("author") != null) {
            authorList.add(map.get("author").toString());
        }
        // Goes through names(), so an author "x y" under authors becomes "x_y"; Bukkit keeps
        // author names as written.
        authorList.addAll(names(map, "authors"));
        authors = authorList;
        if (map.get("default-permission") != null) {
            defaultPerm = PermissionDefault.getByName(map.get("default-permission").toString());
            if (defaultPerm == null) {
                throw new InvalidDescriptionException("default-permission is not a valid choice");
            }
        }
        // A permissions value that is not a map is ignored here; Bukkit rejects it with
        // InvalidDescriptionException.
        if (map.get("permissions") instanceof Map) {
            lazyPermissions = (Map<?, ?>) map.get("permissions");
        }
    }

    private static String required(Map<?, ?> map, String key) throws InvalidDescriptionException {
        Object value = map.get(key);
        if (value == null) {
            throw new InvalidDescriptionException(key + " is not defined");
        }
        return value.toString();
    }

    private static String string(Map<?, ?> map, String key) {
        Object value = map.get(key);
        return value == null ? null : value.toString();
    }

    private static List<String> names(Map<?, ?> map, String key) throws InvalidDescriptionException {
        Object value = map.get(key);
        if (value == null) {
            return List.of();
        }
        if (!(value instanceof Iterable)) {
            throw new InvalidDescriptionException(key + " is of wrong type");
        }
        List<String> result = new ArrayList<>();
        for (Object entry : (Iterable<?>) value) {
            result.add(entry.toString().replace(' ', '_'));
        }
        return result;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMain() {
        return main;
    }

    public String getDescription() {
        return description;
    }

    public List<String> getAuthors() {
        return authors;
    }

    public List<String> getDepend() {
        return depend;
    }

    public List<String> getSoftDepend() {
        return softDepend;
    }

    public List<String> getLoadBefore() {
        return loadBefore;
    }

    public String getPrefix() {
        return prefix;
    }

    public Map<String, Map<String, Object>> getCommands() {
        return commands;
    }

    public List<Permission> getPermissions() {
        if (permissions == null) {
            permissions = lazyPermissions == null ? List.of() : Permission.loadPermissions(lazyPermissions,
                    "Permission node '%s' in plugin description file for " + getFullName() + " is invalid", defaultPerm);
            lazyPermissions = null;
        }
        return permissions;
    }

    public String getFullName() {
        return name + " v" + version;
    }
}
