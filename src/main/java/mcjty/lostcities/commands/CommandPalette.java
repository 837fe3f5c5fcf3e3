/*
 * Builds the Brigadier command tree for inspecting and editing the palette entry behind a
 * generated Lost Cities block, either in the part's own palette or in a shared palette the part
 * inherits from. Each executor resolves the edit chunk at a position through
 * CommandUpdate.getEditChunk and opens a PaletteEditor on it. It then either reads an Entry and
 * renders it as a chat message, or applies one Edit and reports the save. The rendered message
 * carries clickable links whose commands are built by editText and always pass through the "in
 * <dimension>" node, so a click targets the same dimension. IOExceptions and runtime exceptions
 * from the editor end in reportError.
 */
package mcjty.lostcities.commands;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.io.IOException;
import java.util.Map;

import mcjty.lostcities.LostCities;
import mcjty.lostcities.editor.PaletteEditor;
import mcjty.lostcities.varia.Tools;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.DimensionArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.commands.arguments.blocks.BlockInput;
import net.minecraft.commands.arguments.blocks.BlockStateArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.commands.arguments.coordinates.Coordinates;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * Registers and implements /lostcities palette.
 */
public final class CommandPalette {
    /**
     * Selects which PaletteEditor call edit() makes. Only ADD and WEIGHT take a weight argument.
     */
    private enum Edit { SET, ADD, WEIGHT, REMOVE, SPLIT }

    private CommandPalette() {
    }

    public static LiteralCommandNode<CommandSourceStack> register(CommandBuildContext buildContext) {
        // The shared subtree mirrors the part-local one, except that it has no split command.
        LiteralCommandNode<CommandSourceStack> palette = Commands.m_82127_("palette")
                .requires(source -> source.m_6761_(1))
                .then(inspectCommand(false))
                .then(editCommand("set", Edit.SET, buildContext, false))
                .then(editCommand("add", Edit.ADD, buildContext, false))
                .then(editCommand("weight", Edit.WEIGHT, buildContext, false))
                .then(editCommand("remove", Edit.REMOVE, buildContext, false))
                .then(editCommand("split", Edit.SPLIT, buildContext, false))
                .then(Commands.m_82127_("shared")
                        .then(inspectCommand(true))
                        .then(editCommand("set", Edit.SET, buildContext, true))
                        .then(editCommand("add", Edit.ADD, buildContext, true))
                        .then(editCommand("weight", Edit.WEIGHT, buildContext, true))
                        .then(editCommand("remove", Edit.REMOVE, buildContext, true)))
                .build();
        // This node is added after build() because the redirect needs the finished palette node as
        // its target. Parsing "in <dimension>" replaces the source using the dimension argument
        // and then continues with any palette subcommand, including another "in".
        palette.addChild(Commands.m_82127_("in")
                .then(Commands.m_82129_("dimension", DimensionArgument.m_88805_())
                        .redirect(palette, context -> context.getSource().m_81327_(
                                DimensionArgument.m_88808_(context, "dimension")))).build());
        return palette;
    }

    private static ArgumentBuilder<CommandSourceStack, ?> inspectCommand(boolean shared) {
        return Commands.m_82127_("inspect")
                .executes(context -> inspectLook(context, shared))
                .then(Commands.m_82129_("pos", BlockPosArgument.m_118239_())
                        .executes(context -> inspect(context.getSource(),
                                BlockPosArgument.m_264582_(context, "pos"), shared)));
    }

    private static ArgumentBuilder<CommandSourceStack, ?> editCommand(String name, Edit edit,
            CommandBuildContext buildContext, boolean shared) {
        RequiredArgumentBuilder<CommandSourceStack, BlockInput> state = Commands.m_82129_("block",
                BlockStateArgument.m_234650_(buildContext));
        // ADD and WEIGHT execute only once a weight from 1 to 127 follows the block. The other
        // actions execute right after the block and pass weight 0, which the switch in edit()
        // never reads for them.
        if (edit == Edit.ADD || edit == Edit.WEIGHT) {
            state.then(Commands.m_82129_("weight", IntegerArgumentType.integer(1, 127))
                    .executes(context -> edit(context, edit,
                            IntegerArgumentType.getInteger(context, "weight"), shared)));
        } else {
            state.executes(context -> edit(context, edit, 0, shared));
        }

        RequiredArgumentBuilder<CommandSourceStack, Coordinates> target = Commands.m_82129_("pos",
                BlockPosArgument.m_118239_());
        // Shared edits take the form <pos> <palette> <symbol> <block>, with the symbol limited to
        // 0..0xFFFF so it fits a char. edit() reads both values to pin the shared target, and the
        // five-argument editText appends them in this same order.
        if (shared) {
            target.then(Commands.m_82129_("palette", ResourceLocationArgument.m_106984_())
                    .then(Commands.m_82129_("symbol", IntegerArgumentType.integer(0, 0xFFFF)).then(state)));
        } else {
            target.then(state);
        }
        return Commands.m_82127_(name).then(target);
    }

    private static int inspectLook(CommandContext<CommandSourceStack> context, boolean shared) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        ServerPlayer player = source.m_81375_();
        // The looked-at block is inspected only when all three checks hold. Anything else falls
        // through to the usage error.
        if (player.m_284548_() == source.m_81372_()
                && player.m_19907_(6.0, 1.0F, true) instanceof BlockHitResult hit
                && hit.m_6662_() == HitResult.Type.BLOCK) {
            return inspect(source, hit.m_82425_(), shared);
        }
        source.m_81352_(Component.m_237113_("Look at a generated part block or specify coordinates "
                + "with /lostcities palette inspect <pos>."));
        return 0;
    }

    private static int inspect(CommandSourceStack source, BlockPos pos, boolean shared) {
        CommandUpdate.EditChunk edit = CommandUpdate.getEditChunk(source, pos);
        // A null edit chunk ends the command with result 0 and no further message from this
        // method.
        if (edit == null) {
            return 0;
        }
        try {
            PaletteEditor.Entry entry = PaletteEditor.open(source.m_81372_(), edit.dimension(), edit.chunk(),
                    edit.data(), pos, shared).inspect();
            // The entry is read before the reply is sent, so a failing inspect() never produces a
            // partial message.
            source.m_288197_(() -> inspection(source, pos, entry, shared), false);
            return 1;
        } catch (IOException | RuntimeException e) {
            return reportError(source, e);
        }
    }

    /**
     * Renders an Entry as a header that differs for part-local and shared views, one line per
     * weighted block choice, and then action links. The links' suggested commands prefill the
     * position and, for shared views, the palette id and symbol.
     */
    private static Component inspection(CommandSourceStack source, BlockPos pos, PaletteEditor.Entry entry, boolean shared) {
        String coordinates = pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_();
        MutableComponent message = shared
                ? Component.m_237113_("Shared palette " + entry.sharedSource() + " — " + describe(entry.symbol())
                        + "\nEdits affect every part that inherits this entry.")
                : Component.m_237113_(entry.part() + " at " + coordinates + " uses "
                        + describe(entry.symbol()) + " in " + entry.uses() + " template cell(s)."
                        + "\nWorld block " + Tools.stateToString(entry.liveState()));
        if (entry.rotated()) {
            message.m_130946_("\nBlock states below use the template's orientation.");
        }
        // The space symbol counts as not editable. For it no Weight, Remove, Set or Add link
        // appears, and the part-local Split link drops its leading space because it then starts
        // the line.
        boolean canEditSymbol = entry.symbol() != ' ';
        for (Map.Entry<BlockState, Integer> choice : entry.weights().entrySet()) {
            String state = Tools.stateToString(choice.getKey());
            message.m_130946_("\n" + choice.getValue() + "/" + PaletteEditor.TOTAL_WEIGHT + " " + state);
            // Weight and Remove are offered only when there are at least two choices, so the links
            // never remove or reweight the last remaining choice.
            if (canEditSymbol && entry.weights().size() > 1) {
                // The weight suggestion ends in a space, so the player only has to type the
                // number.
                message.m_7220_(link(" [Weight]", "Enter a weight for this choice",
                        editText(source, "weight", pos, entry, shared) + state + " "));
                message.m_7220_(link(" [Remove]", "Remove this choice and redistribute its weight",
                        editText(source, "remove", pos, entry, shared) + state));
            }
        }
        message.m_130946_("\n");
        if (canEditSymbol) {
            String scope = shared ? " for this entry in " + entry.sharedSource() : " for every use of this symbol in the part";
            message.m_7220_(link("[Set]", "Enter a block state" + scope, editText(source, "set", pos, entry, shared)));
            // Adding a choice is offered only when the entry already has weights.
            if (!entry.weights().isEmpty()) {
                message.m_7220_(link(" [Add choice]", "Enter a block state and a weight from 1 to 127",
                        editText(source, "add", pos, entry, shared)));
            }
        }
        if (shared) {
            message.m_7220_(link(" [Edit this part]", "Open the part-local palette editor",
                    editText(source, "inspect", pos).stripTrailing()));
        } else {
            message.m_7220_(link(canEditSymbol ? " [Split cell]" : "[Split cell]",
                    "Enter a block state for a new symbol at this template cell",
                    editText(source, "split", pos)));
            // Part-local views link to the shared editor only when the entry inherits from a
            // shared source.
            if (canEditSymbol && entry.sharedSource() != null) {
                message.m_130946_("\nShared source " + entry.sharedSource()).m_7220_(link(" [Edit shared palette]",
                        "Open the editor for " + entry.sharedSource(),
                        editText(source, "shared inspect", pos).stripTrailing()));
            }
        }
        return message;
    }

    private static int edit(CommandContext<CommandSourceStack> context, Edit action, int weight, boolean shared) {
        CommandSourceStack source = context.getSource();
        // The position is read first so that getEditChunk can reject it before any editor is
        // opened.
        BlockPos pos = BlockPosArgument.m_264582_(context, "pos");
        CommandUpdate.EditChunk edit = CommandUpdate.getEditChunk(source, pos);
        if (edit == null) {
            return 0;
        }
        try {
            PaletteEditor editor = PaletteEditor.open(source.m_81372_(), edit.dimension(), edit.chunk(),
                    edit.data(), pos, shared);
            // For shared edits, the palette id and symbol from the command are checked against the
            // editor's target before the block is parsed or any change is applied.
            if (shared) {
                editor.requireSharedTarget(ResourceLocationArgument.m_107011_(context, "palette"),
                        IntegerArgumentType.getInteger(context, "symbol"));
            }
            BlockState block = BlockStateArgument.m_116123_(context, "block").m_114669_();
            switch (action) {
                case SET -> editor.set(block);
                case ADD -> editor.add(block, weight);
                case WEIGHT -> editor.weight(block, weight);
                case REMOVE -> editor.remove(block);
                case SPLIT -> editor.split(block);
                default -> {
                }
            }
            // targetId is read after the edit. The reply links to a fresh inspection and to
            // /lostcities refreshworld, and 1 signals success.
            String target = shared ? "shared palette " + editor.targetId() : "part " + editor.targetId();
            source.m_288197_(() -> Component.m_237113_("Saved " + target + " in lostcities-updates/data/.")
                    .m_7220_(link(" [Inspect]", "Read the saved palette entry",
                            editText(source, shared ? "shared inspect" : "inspect", pos).stripTrailing()))
                    .m_7220_(link(" [Refresh world]", "Preview saved edits in loaded edit-mode chunks",
                            "/lostcities refreshworld")), false);
            return 1;
        } catch (IOException | RuntimeException e) {
            return reportError(source, e);
        }
    }

    /**
     * Gives a readable label. A space is named, printable characters that are not private-use are
     * quoted, and anything else is shown as U+ and four hex digits: a newline (10) becomes "symbol
     * U+000A" and 0xE000 becomes "symbol U+E000".
     */
    private static String describe(char symbol) {
        if (symbol == ' ') {
            return "the space symbol";
        }
        if (!Character.isISOControl(symbol) && Character.getType(symbol) != Character.PRIVATE_USE) {
            return "symbol '" + symbol + "'";
        }
        return "symbol U+%04X".formatted((int) symbol);
    }

    /**
     * Builds "/lostcities palette in <dimension> <action> x y z " with a trailing space, so
     * callers can append more arguments. Callers that append nothing strip it. For pos (10, 64,
     * -5) and the action inspect, the end of the string is "inspect 10 64 -5 ".
     */
    private static String editText(CommandSourceStack source, String action, BlockPos pos) {
        return "/lostcities palette in " + source.m_81372_().m_46472_().m_135782_() + " " + action + " "
                + pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_() + " ";
    }

    /**
     * For shared views, prefixes the action with "shared " and appends the shared source and the
     * symbol's integer code, matching the shared argument order. The symbol 'a' is appended as 97.
     */
    private static String editText(CommandSourceStack source, String action, BlockPos pos,
            PaletteEditor.Entry entry, boolean shared) {
        return shared
                ? editText(source, "shared " + action, pos) + entry.sharedSource() + " " + (int) entry.symbol() + " "
                : editText(source, action, pos);
    }

    /**
     * SUGGEST_COMMAND only fills the chat input, so the player can complete or adjust the command
     * before running it. Hovering shows the hint.
     */
    private static Component link(String label, String hint, String command) {
        return Component.m_237113_(label).m_130944_(ChatFormatting.AQUA, ChatFormatting.UNDERLINE)
                .m_130938_(style -> style.m_131142_(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, command))
                        .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, Component.m_237113_(hint))));
    }

    private static int reportError(CommandSourceStack source, Exception error) {
        // IllegalArgumentExceptions are reported to the player without logging, while every other
        // exception is also logged with its stack trace. Both cases return 0.
        if (!(error instanceof IllegalArgumentException)) {
            LostCities.LOGGER.warn("Could not edit Lost Cities palette", error);
        }
        source.m_81352_(Component.m_237113_("Palette command failed. " + error.getMessage()));
        return 0;
    }
}
