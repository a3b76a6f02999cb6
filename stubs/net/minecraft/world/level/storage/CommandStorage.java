// Stand-in for Minecraft's CommandStorage: compound tags by id, saved in the world folder.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;

/**
 * Unlike Minecraft's, which keeps one NBT saved-data file per namespace, this writes the whole map
 * to a single file with Java object serialization.
 */
public class CommandStorage {
    private static final String FILE = "command_storage.bin";
    private final Map<Identifier, CompoundTag> storage = new HashMap<>();

    /** The storage saved in the folder, or an empty one. */
    @SuppressWarnings("unchecked")
    public static CommandStorage load(Path folder) {
        CommandStorage loaded = new CommandStorage();
        Path file = folder.resolve(FILE);
        if (Files.isRegularFile(file)) {
            try (ObjectInputStream in = new ObjectInputStream(Files.newInputStream(file))) {
                loaded.storage.putAll((Map<Identifier, CompoundTag>) in.readObject());
            } catch (IOException | ClassNotFoundException error) {
                throw new IllegalStateException("Could not read " + file, error);
            }
        }
        return loaded;
    }

    public void save(Path folder) {
        try {
            Files.createDirectories(folder);
            try (ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(folder.resolve(FILE)))) {
                out.writeObject(new HashMap<>(storage));
            }
        } catch (IOException error) {
            throw new IllegalStateException("Could not write " + folder.resolve(FILE), error);
        }
    }

    public CompoundTag get(Identifier id) {
        CompoundTag tag = storage.get(id);
        return tag == null ? new CompoundTag() : tag.copy();
    }

    public void set(Identifier id, CompoundTag tag) { storage.put(id, tag.copy()); }
}
