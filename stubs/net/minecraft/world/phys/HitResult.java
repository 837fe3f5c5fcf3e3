// Stand-in for the game (Minecraft): what a ray cast hit.
package net.minecraft.world.phys;

public abstract class HitResult {
    public enum Type {
        MISS,
        BLOCK
    }

    private final Type type;

    protected HitResult(Type type) {
        this.type = type;
    }

    public Type m_6662_() {
        return type;
    }
}
