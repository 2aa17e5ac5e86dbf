/* Stand-in for Bukkit's org.bukkit.permissions.Permission: a named permission with a default and child nodes,
   as plugin.yml declares them or a plugin adds them. */
package org.bukkit.permissions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.bukkit.Bukkit;

public class Permission {
    public static final PermissionDefault DEFAULT_PERMISSION = PermissionDefault.OP;

    private final String name;
    private final Map<String, Boolean> children = new LinkedHashMap<>();
    private PermissionDefault defaultValue = DEFAULT_PERMISSION;
    private String description;

    public Permission(String name) {
        this(name, null, null, null);
    }

    public Permission(String name, String description) {
        this(name, description, null, null);
    }

    public Permission(String name, PermissionDefault defaultValue) {
        this(name, null, defaultValue, null);
    }

    public Permission(String name, String description, PermissionDefault defaultValue) {
        this(name, description, defaultValue, null);
    }

    public Permission(String name, Map<String, Boolean> children) {
        this(name, null, null, children);
    }

    public Permission(String name, String description, Map<String, Boolean> children) {
        this(name, description, null, children);
    }

    public Permission(String name, PermissionDefault defaultValue, Map<String, Boolean> children) {
        this(name, null, defaultValue, children);
    }

    public Permission(String name, String description, PermissionDefault defaultValue, Map<String, Boolean> children) {
        // Bukkit's constructor also rejects a null name and ends by calling
        // recalculatePermissibles(); this stub does neither.
        this.name = name;
        this.description = description == null ? "" : description;
        if (defaultValue != null) {
            this.defaultValue = defaultValue;
        }
        if (children != null) {
            this.children.putAll(children);
        }
    }

    public String getName() {
        return name;
    }

    public Map<String, Boolean> getChildren() {
        return children;
    }

    /**
     * Unlike Bukkit's Permission, there is no setDefault to change this value.
     */
    public PermissionDefault getDefault() {
        return defaultValue;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        description = value == null ? "" : value;
    }

    /** Makes every holder recompute its permissions (the stand-in recomputes them all). */
    public void recalculatePermissibles() {
        if (Bukkit.getServer() != null) {
            Bukkit.getPluginManager().recalculatePermissionDefaults(this);
        }
    }

    /** Adds this permission as a child of the named parent (created with the default if unknown). */
    public Permission addParent(String name, boolean value) {
        String lname = name.toLowerCase(Locale.ENGLISH);
        Permission perm = Bukkit.getPluginManager().getPermission(lname);
        if (perm == null) {
            perm = new Permission(lname);
            Bukkit.getPluginManager().addPermission(perm);
        }
        addParent(perm, value);
        return perm;
    }

    public void addParent(Permission perm, boolean value) {
        perm.getChildren().put(getName(), value);
        perm.recalculatePermissibles();
    }

    /** Reads the "permissions" section of a plugin.yml. */
    public static List<Permission> loadPermissions(Map<?, ?> data, String error, PermissionDefault def) {
        List<Permission> result = new ArrayList<>();
        for (Map.Entry<?, ?> entry : data.entrySet()) {
            try {
                result.add(loadPermission(entry.getKey().toString(), (Map<?, ?>) entry.getValue(), def, result));
            } catch (RuntimeException ex) {
                Bukkit.getLogger().severe(String.format(error, entry.getKey()) + ": " + ex);
            }
        }
        return result;
    }

    public static Permission loadPermission(String name, Map<?, ?> data, PermissionDefault def, List<Permission> output) {
        // Null data gives a bare permission with the inherited default here; Bukkit's
        // loadPermission throws IllegalArgumentException instead, so loadPermissions logs and
        // skips such an entry.
        if (data == null) {
            return new Permission(name, def);
        }
        String desc = null;
        Map<String, Boolean> children = new LinkedHashMap<>();
        Object value = data.get("default");
        if (value != null) {
            PermissionDefault parsed = PermissionDefault.getByName(value.toString());
            if (parsed == null) {
                throw new IllegalArgumentException("'default' key contained unknown value " + value);
            }
            def = parsed;
        }
        Object kids = data.get("children");
        if (kids instanceof Iterable) {
            for (Object child : (Iterable<?>) kids) {
                children.put(child.toString(), Boolean.TRUE);
            }
        } else if (kids instanceof Map) {
            for (Map.Entry<?, ?> child : ((Map<?, ?>) kids).entrySet()) {
                String childName = child.getKey().toString();
                if (child.getValue() instanceof Boolean) {
                    children.put(childName, (Boolean) child.getValue());
                } else if (child.getValue() instanceof Map) {
                    Permission perm = loadPermission(childName, (Map<?, ?>) child.getValue(), def, output);
                    children.put(childName, Boolean.TRUE);
                    if (output != null) {
                        output.add(perm);
                    }
                } else {
                    throw new IllegalArgumentException("Child '" + childName + "' contains invalid value");
                }
            }
        } else if (kids != null) {
            throw new IllegalArgumentException("'children' key is of wrong type");
        }
        if (data.get("description") != null) {
            desc = data.get("description").toString();
        }
        return new Permission(name, desc, def, children);
    }
}
