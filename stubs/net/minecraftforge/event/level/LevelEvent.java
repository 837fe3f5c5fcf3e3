// Stand-in for the mod loader (Forge): level events.
package net.minecraftforge.event.level;

import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.eventbus.api.Event;

public class LevelEvent extends Event {
    private final ServerLevel level;

    public LevelEvent(ServerLevel level) {
        this.level = level;
    }

    public ServerLevel getLevel() {
        return level;
    }

    /** A new world chooses its spawn; a handler that sets it cancels the host's default. */
    public static class CreateSpawnPosition extends LevelEvent {
        public CreateSpawnPosition(ServerLevel level) {
            super(level);
        }
    }
}
