// Stand-in for GeckoLib's GeoBone: a named bone of a baked model.
package com.geckolib.cache.model;

public record GeoBone(String name) {}
