// Stand-in for WorldEdit 7's com.sk89q.worldedit.WorldEdit: the sessions and edit sessions of the WorldEdit stand-in.
package com.sk89q.worldedit;

import com.sk89q.worldedit.session.SessionManager;
import com.sk89q.worldedit.world.World;

public final class WorldEdit {
    private static final WorldEdit INSTANCE = new WorldEdit();
    private final SessionManager sessionManager = new SessionManager();

    private WorldEdit() {
    }

    public static WorldEdit getInstance() {
        return INSTANCE;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public EditSession newEditSession(World world) {
        return new EditSession(world);
    }
}
