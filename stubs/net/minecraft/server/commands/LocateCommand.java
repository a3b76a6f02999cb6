// Stand-in for Minecraft's locate command: the game knows no structure here, so it answers that the id is invalid.
package net.minecraft.server.commands;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.ResourceOrTagKeyArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.levelgen.structure.Structure;

public final class LocateCommand {
    private LocateCommand() {}

    public static int locateStructure(CommandSourceStack source, ResourceOrTagKeyArgument.Result<Structure> structure) {
        source.sendFailure(Component.translatable("commands.locate.structure.invalid", structure.asPrintable()));
        return 0;
    }
}
