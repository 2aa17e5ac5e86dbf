// Stand-in for WorldEdit 7's com.sk89q.worldedit.session.SessionOwner: whoever owns a LocalSession.
package com.sk89q.worldedit.session;

import java.util.UUID;

public interface SessionOwner {

    UUID getUniqueId();
}
