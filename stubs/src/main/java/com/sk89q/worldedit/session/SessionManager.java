// Stand-in for WorldEdit 7's com.sk89q.worldedit.session.SessionManager: one LocalSession per owner.
package com.sk89q.worldedit.session;

import com.sk89q.worldedit.LocalSession;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SessionManager {
    private final Map<UUID, LocalSession> sessions = new ConcurrentHashMap<>();

    public LocalSession get(SessionOwner owner) {
        return sessions.computeIfAbsent(owner.getUniqueId(), id -> new LocalSession());
    }
}
