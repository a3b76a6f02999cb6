// Stand-in for GeckoLib's BoneSnapshot: the pose of one bone for this frame.
package com.geckolib.renderer.base;

public final class BoneSnapshot {
    private float rotX, rotY, rotZ;
    private float translateX, translateY, translateZ;
    private float scaleX = 1, scaleY = 1, scaleZ = 1;
    private boolean skipRender;

    public float getRotX() { return rotX; }
    public float getRotY() { return rotY; }
    public float getRotZ() { return rotZ; }
    public float getTranslateY() { return translateY; }
    public float getTranslateZ() { return translateZ; }
    public float getScaleX() { return scaleX; }
    public float getScaleY() { return scaleY; }
    public float getScaleZ() { return scaleZ; }
    public boolean isSkippingRender() { return skipRender; }
    public void setRotX(float rotX) { this.rotX = rotX; }
    public void setRotY(float rotY) { this.rotY = rotY; }
    public void setTranslateY(float translateY) { this.translateY = translateY; }
    public void setTranslateZ(float translateZ) { this.translateZ = translateZ; }
    public void setScaleX(float scaleX) { this.scaleX = scaleX; }
    public void setScaleY(float scaleY) { this.scaleY = scaleY; }
    public void setScaleZ(float scaleZ) { this.scaleZ = scaleZ; }
    public void setScale(float x, float y, float z) { scaleX = x; scaleY = y; scaleZ = z; }
    public void skipRender(boolean skip) { skipRender = skip; }
}
