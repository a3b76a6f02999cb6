// Stand-in for GeckoLib's GeoRenderState.
package com.geckolib.renderer.base;

public interface GeoRenderState {}
