// Stand-in for GeckoLib's BoneSnapshots: the bones of a model by name, for one frame.
package com.geckolib.renderer.base;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

public final class BoneSnapshots {
    private final Map<String, BoneSnapshot> bones = new LinkedHashMap<>();

    public BoneSnapshots(String... boneNames) {
        for (String name : boneNames) bones.put(name, new BoneSnapshot());
    }

    public BoneSnapshot get(String name) { return bones.get(name); }

    public void ifPresent(String name, Consumer<BoneSnapshot> action) {
        BoneSnapshot bone = bones.get(name);
        if (bone != null) action.accept(bone);
    }
}
