// Stand-in for Minecraft's client Options: the jump key and the camera.
package net.minecraft.client;

public class Options {
    public final KeyMapping keyJump = new KeyMapping();
    private CameraType cameraType = CameraType.FIRST_PERSON;

    public CameraType getCameraType() { return cameraType; }
    public void setCameraType(CameraType cameraType) { this.cameraType = cameraType; }
}
