// Stand-in for the game (Minecraft): who runs a command, where, and where its messages go.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    private final Consumer<Component> output;
    private final Vec3 position;
    private final ServerLevel level;
    private final int permission;
    private final ServerPlayer player;

    public CommandSourceStack(Consumer<Component> output, Vec3 position, ServerLevel level, int permission, ServerPlayer player) {
        this.output = output;
        this.position = position;
        this.level = level;
        this.permission = permission;
        this.player = player;
    }

    public boolean m_6761_(int level) {
        return permission >= level;
    }

    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return player;
    }

    /** Sends a failure. */
    public void m_81352_(Component message) {
        output.accept(message);
    }

    /** Sends a success. */
    public void m_288197_(Supplier<Component> message, boolean broadcast) {
        // The broadcast flag is ignored here, while in the game true also relays the message to
        // other operators.
        output.accept(message.get());
    }

    public ServerLevel m_81372_() {
        return level;
    }

    public MinecraftServer m_81377_() {
        return level.m_7654_();
    }

    public Vec3 m_81371_() {
        return position;
    }

    /** A copy of this source in another level. */
    public CommandSourceStack m_81327_(ServerLevel other) {
        return new CommandSourceStack(output, position, other, permission, player);
    }
}
