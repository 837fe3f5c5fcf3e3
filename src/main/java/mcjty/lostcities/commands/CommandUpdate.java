/*
 * Builds the three Brigadier command nodes update, refreshworld and revert, each gated by the same
 * requirement predicate on the command source. update and revert both start from getEditChunk,
 * which validates the chunk at the source's position and returns null after reporting the first
 * failed check. update hands the validated chunk to PartUpdater.export and reports conflicts,
 * errors and the exported count. revert hands it to PartPreview.revert. refreshworld skips the
 * chunk lookup and calls PartPreview.refresh directly. File errors are routed through fileError,
 * which logs them, reports them and yields a command result of 0.
 */
package mcjty.lostcities.commands;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.io.IOException;

import mcjty.lostcities.LostCities;
import mcjty.lostcities.editor.ChunkPartData;
import mcjty.lostcities.editor.EditModeData;
import mcjty.lostcities.editor.PartPreview;
import mcjty.lostcities.editor.PartUpdater;
import mcjty.lostcities.setup.Registration;
import mcjty.lostcities.varia.ChunkCoord;
import mcjty.lostcities.varia.ComponentFactory;
import mcjty.lostcities.worldgen.IDimensionInfo;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

public final class CommandUpdate {

    /**
     * Carries the three values getEditChunk has validated so run and revert receive them together;
     * a null EditChunk means a check failed and the player was already told why.
     */
    record EditChunk(IDimensionInfo dimension, LevelChunk chunk, ChunkPartData data) {}

    private CommandUpdate() {
    }

    public static ArgumentBuilder<CommandSourceStack, ?> register() {
        return Commands.m_82127_("update")
                .requires(source -> source.m_6761_(1))
                .executes(CommandUpdate::run);
    }

    public static ArgumentBuilder<CommandSourceStack, ?> registerRefresh() {
        return Commands.m_82127_("refreshworld")
                .requires(source -> source.m_6761_(1))
                .executes(CommandUpdate::refresh);
    }

    public static ArgumentBuilder<CommandSourceStack, ?> registerRevert() {
        return Commands.m_82127_("revert")
                .requires(source -> source.m_6761_(1))
                .executes(CommandUpdate::revert);
    }

    /**
     * The command result is the number of exported part files, so it is 0 when nothing was
     * exported or the export threw. Conflicts and per-part errors are reported without aborting
     * the other parts.
     */
    private static int run(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        EditChunk edit = getEditChunk(source);
        if (edit == null) {
            return 0;
        }

        try {
            PartUpdater.Result result = PartUpdater.export(source.m_81372_(), edit.dimension(), edit.chunk(), edit.data());
            for (String part : result.conflicts()) {
                source.m_288197_(() -> ComponentFactory.literal(
                        "Conflicting edits to " + part + ". Copy a chosen alternative into data/ to preview it."), false);
            }
            for (String error : result.errors()) {
                source.m_81352_(ComponentFactory.literal("Could not export " + error));
            }

            if (result.exported() > 0) {
                source.m_288197_(() -> ComponentFactory.literal(
                        "Exported " + result.exported() + " part file(s) to " + result.directory()), false);
            } else if (result.errors().isEmpty()) {
                source.m_288197_(() -> ComponentFactory.literal("No new edits to export from the recorded parts."), false);
            }
            return result.exported();
        } catch (IOException e) {
            return fileError(source, e);
        }
    }

    /**
     * Does not use getEditChunk, so the edit-mode check comes from the refresh result itself. The
     * command result is the number of refreshed chunks.
     */
    private static int refresh(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        try {
            PartPreview.RefreshResult result = PartPreview.refresh(source.m_81377_());
            if (!result.editMode()) {
                source.m_81352_(ComponentFactory.literal(
                        "This command requires a world created in Lost Cities edit mode."));
                return 0;
            }

            for (String error : result.errors()) {
                source.m_81352_(ComponentFactory.literal("Could not refresh " + error));
            }
            source.m_288197_(() -> ComponentFactory.literal(
                    "Refreshed " + result.blocks() + " block(s) in " + result.chunks() + " loaded chunk(s)."), false);
            return result.chunks();
        } catch (IOException e) {
            return fileError(source, e);
        }
    }

    private static int revert(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        EditChunk edit = getEditChunk(source);
        if (edit == null) {
            return 0;
        }

        try {
            PartPreview.RevertResult result = PartPreview.revert(edit.chunk(), edit.data(), edit.dimension());
            source.m_288197_(() -> ComponentFactory.literal(
                    "Restored " + result.blocks() + " block(s) in this chunk."), false);
            if (result.files() > 0) {
                source.m_288197_(() -> ComponentFactory.literal(
                        "Archived " + result.files() + " part file(s) in " + result.archive()
                                + ". Run /lostcities refreshworld to restore the other loaded copies."), false);
            }
            // Nonzero if either restoring or archiving did work; for example 0 restored blocks and
            // 2 archived files gives 2.
            return Math.max(result.blocks(), result.files());
        } catch (IOException | IllegalArgumentException e) {
            return fileError(source, e);
        }
    }

    /**
     * Always returns 0 so callers can return its value directly as a failed command result.
     */
    private static int fileError(CommandSourceStack source, Exception error) {
        LostCities.LOGGER.warn("Could not access Lost Cities part updates", error);
        source.m_81352_(ComponentFactory.literal(
                "Could not access lostcities-updates (" + error.getMessage() + ")"));
        return 0;
    }

    private static EditChunk getEditChunk(CommandSourceStack source) {
        // Uses the block position containing the command source's position.
        return getEditChunk(source, BlockPos.m_274446_(source.m_81371_()));
    }

    /**
     * Checks run in order: Lost Cities dimension, edit-mode profile, loaded chunk, part data,
     * baseline. Each failure sends its own message and returns null. It is package-private so
     * callers can target a position other than the source's.
     */
    static EditChunk getEditChunk(CommandSourceStack source, BlockPos target) {
        ServerLevel level = source.m_81372_();
        IDimensionInfo dimension = Registration.LOSTCITY_FEATURE.get().getDimensionInfo(level);
        if (dimension == null) {
            source.m_81352_(ComponentFactory.literal("This dimension doesn't support Lost Cities!"));
            return null;
        }
        if (!dimension.getProfile().EDITMODE) {
            source.m_81352_(ComponentFactory.literal(
                    "This command requires a world created in Lost Cities edit mode."));
            return null;
        }

        ChunkPos pos = new ChunkPos(target);
        LevelChunk chunk = level.m_7726_().m_7131_(pos.f_45578_, pos.f_45579_);
        // A null chunk from the lookup is treated as not loaded.
        if (chunk == null) {
            source.m_81352_(ComponentFactory.literal("The target chunk must be loaded."));
            return null;
        }

        ChunkCoord coord = new ChunkCoord(level.m_46472_(), pos.f_45578_, pos.f_45579_);
        ChunkPartData data = ChunkPartData.get(chunk);
        // When the chunk carries no part data, the world-level EditModeData record tells apart two
        // cases: a chunk with no parts, and one that has recorded parts but no tracking data.
        if (data == null) {
            String message = EditModeData.getData(level).getPartData(coord).isEmpty()
                    ? "No recorded parts in this chunk."
                    : "This chunk was generated before update tracking was available. Use a newly generated edit-mode chunk.";
            source.m_81352_(ComponentFactory.literal(message));
            return null;
        }
        // Without a baseline there is nothing to compare edits against, so the command refuses
        // until the data is ready.
        if (!data.hasBaseline()) {
            source.m_81352_(ComponentFactory.literal(
                    "The target chunk's edit data is still being prepared. Try again after it loads."));
            return null;
        }
        return new EditChunk(dimension, chunk, data);
    }
}
