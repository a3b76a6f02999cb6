// Stand-in for Minecraft's EntityRenderState: where the entity is, how old, how it shows; GeckoLib's data rides on it.
package net.minecraft.client.renderer.entity.state;

import java.util.HashMap;
import java.util.Map;

import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.base.GeoRenderState;

public class EntityRenderState implements GeoRenderState {
    public double x;
    public double y;
    public double z;
    public float ageInTicks;
    public float boundingBoxWidth;
    public float boundingBoxHeight;
    public boolean isInvisible;
    public int outlineColor;
    public float shadowRadius;
    private final Map<DataTicket<?>, Object> geckolibData = new HashMap<>();

    public boolean appearsGlowing() { return outlineColor != 0; }

    @Override public <D> void addGeckolibData(DataTicket<D> ticket, D data) { geckolibData.put(ticket, data); }

    @SuppressWarnings("unchecked")
    @Override public <D> D getGeckolibData(DataTicket<D> ticket) { return (D) geckolibData.get(ticket); }
}
