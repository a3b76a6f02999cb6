/*
 * Hash-based one-dimensional value noise: hash mixes a long, unit maps it to [0, 1), and noise
 * blends the values of the two neighbouring integer cells.
 */
package evvomex.thesift.worldgen;

/** Small deterministic coherent noise. */
public final class SiftTerrainShapeNoise {
  private SiftTerrainShapeNoise() {}

  public static long hash(long value) {
    value = (value ^ (value >>> 30)) * -4658895280553007687L;
    value = (value ^ (value >>> 27)) * -7723592293110705685L;
    return value ^ (value >>> 31);
  }

  public static double unit(long value) {
    return (hash(value) >>> 11) * (1.0 / (1L << 53));
  }

  public static double noise(long salt, double coordinate, double scale) {
    double position = coordinate / scale;
    long cell = (long) Math.floor(position);
    double t = position - cell;
    // Quintic fade 6t^5 - 15t^4 + 10t^3, flat at both cell edges; the last line maps the blend
    // from [0, 1) to [-1, 1).
    t = t * t * t * (t * (t * 6.0 - 15.0) + 10.0);
    double a = unit(salt + cell * -7046029254386353131L);
    double b = unit(salt + (cell + 1) * -7046029254386353131L);
    return (a + (b - a) * t) * 2.0 - 1.0;
  }
}
