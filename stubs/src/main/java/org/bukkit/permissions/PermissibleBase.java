/* Stand-in for Bukkit's org.bukkit.permissions.PermissibleBase: the permission holder behind the console and the
   players. Effective permissions come from the registered defaults (by op state), their children, and the
   attachments; they are recomputed when an attachment or the op state changes, or when a permission is added. */
package org.bukkit.permissions;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.SimplePluginManager;

public class PermissibleBase implements Permissible {
    private final ServerOperator opable;
    private final Permissible parent;
    private final List<PermissionAttachment> attachments = new ArrayList<>();
    private final Map<String, PermissionAttachmentInfo> permissions = new LinkedHashMap<>();
    private long computedAt = -1;
    private boolean computedOp;

    public PermissibleBase(ServerOperator opable) {
        this.opable = opable;
        this.parent = opable instanceof Permissible ? (Permissible) opable : this;
    }

    @Override
    public boolean isOp() {
        if (opable == null) {
            return false;
        }
        return opable.isOp();
    }

    @Override
    public void setOp(boolean value) {
        if (opable == null) {
            throw new UnsupportedOperationException("Cannot change op value as no ServerOperator is set");
        }
        opable.setOp(value);
    }

    @Override
    public boolean isPermissionSet(String name) {
        return effective().containsKey(name.toLowerCase(Locale.ENGLISH));
    }

    @Override
    public boolean isPermissionSet(Permission perm) {
        return isPermissionSet(perm.getName());
    }

    @Override
    public boolean hasPermission(String inName) {
        String name = inName.toLowerCase(Locale.ENGLISH);
        PermissionAttachmentInfo info = effective().get(name);
        if (info != null) {
            return info.getValue();
        }
        // With no server set, an unknown name falls back to DEFAULT_PERMISSION here; Bukkit's code
        // calls the plugin manager without checking for a server.
        Permission perm = Bukkit.getServer() == null ? null : Bukkit.getPluginManager().getPermission(name);
        return perm != null ? perm.getDefault().getValue(isOp()) : Permission.DEFAULT_PERMISSION.getValue(isOp());
    }

    @Override
    public boolean hasPermission(Permission perm) {
        PermissionAttachmentInfo info = effective().get(perm.getName().toLowerCase(Locale.ENGLISH));
        return info != null ? info.getValue() : perm.getDefault().getValue(isOp());
    }

    @Override
    public synchronized PermissionAttachment addAttachment(Plugin plugin, String name, boolean value) {
        PermissionAttachment result = addAttachment(plugin);
        result.setPermission(name, value);
        return result;
    }

    @Override
    public synchronized PermissionAttachment addAttachment(Plugin plugin) {
        PermissionAttachment result = new PermissionAttachment(plugin, parent);
        attachments.add(result);
        recalculatePermissions();
        return result;
    }

    @Override
    public synchronized PermissionAttachment addAttachment(Plugin plugin, String name, boolean value, int ticks) {
        PermissionAttachment result = addAttachment(plugin, ticks);
        if (result != null) {
            result.setPermission(name, value);
        }
        return result;
    }

    @Override
    public synchronized PermissionAttachment addAttachment(Plugin plugin, int ticks) {
        PermissionAttachment result = addAttachment(plugin);
        if (Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(plugin, result::remove, ticks) == -1) {
            Bukkit.getLogger().warning("Could not add PermissionAttachment to " + parent + " for plugin "
                    + plugin.getDescription().getFullName() + ": Scheduler returned -1");
            result.remove();
            return null;
        }
        return result;
    }

    @Override
    public synchronized void removeAttachment(PermissionAttachment attachment) {
        if (attachment == null) {
            throw new IllegalArgumentException("Attachment cannot be null");
        }
        if (!attachments.remove(attachment)) {
            throw new IllegalArgumentException("Given attachment is not part of Permissible object " + parent);
        }
        recalculatePermissions();
    }

    @Override
    public synchronized void recalculatePermissions() {
        // Only marks the cache stale, so effective() rebuilds it on the next lookup; Bukkit's
        // PermissibleBase rebuilds the permission map inside this call.
        computedAt = -1;
    }

    @Override
    public synchronized Set<PermissionAttachmentInfo> getEffectivePermissions() {
        return new HashSet<>(effective().values());
    }

    private synchronized Map<String, PermissionAttachmentInfo> effective() {
        long version = SimplePluginManager.permissionsVersion();
        boolean op = isOp();
        // The map is also rebuilt whenever the op state or
        // SimplePluginManager.permissionsVersion() changes; in Bukkit it changes only when
        // recalculatePermissions runs.
        if (computedAt == version && computedOp == op) {
            return permissions;
        }
        permissions.clear();
        if (Bukkit.getServer() != null) {
            for (Permission perm : Bukkit.getPluginManager().getDefaultPermissions(op)) {
                String name = perm.getName().toLowerCase(Locale.ENGLISH);
                permissions.put(name, new PermissionAttachmentInfo(parent, name, null, true));
                calculateChildPermissions(perm.getChildren(), false, null, new HashSet<>());
            }
        }
        for (PermissionAttachment attachment : attachments) {
            calculateChildPermissions(attachment.getPermissions(), false, attachment, new HashSet<>());
        }
        computedAt = version;
        computedOp = op;
        return permissions;
    }

    private void calculateChildPermissions(Map<String, Boolean> children, boolean invert, PermissionAttachment attachment,
                                           Set<String> seen) {
        for (Map.Entry<String, Boolean> entry : children.entrySet()) {
            String name = entry.getKey().toLowerCase(Locale.ENGLISH);
            // A name met twice under one root keeps its first value here, whereas Bukkit has no
            // such check and the later occurrence overwrites it.
            if (!seen.add(name)) {
                continue;
            }
            boolean value = entry.getValue() ^ invert;
            permissions.put(name, new PermissionAttachmentInfo(parent, name, attachment, value));
            Permission perm = Bukkit.getServer() == null ? null : Bukkit.getPluginManager().getPermission(name);
            if (perm != null) {
                calculateChildPermissions(perm.getChildren(), !value, attachment, seen);
            }
        }
    }
}
