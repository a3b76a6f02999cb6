// Stand-in for Minecraft's resource-or-tag argument: only its printable form is used.
package net.minecraft.commands.arguments;

public final class ResourceOrTagKeyArgument {
    private ResourceOrTagKeyArgument() {}

    public record Result<T>(String asPrintable) {}
}
