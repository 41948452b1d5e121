package net.melvitro.valkyrienskiesbeyond.clima;

import net.minecraft.network.PacketBuffer;

/**
 * Uma tempestade: círculo que se move em linha reta com velocidade constante,
 * com entrada e saída suaves de intensidade.
 *
 * Duas famílias:
 *  - CHUVA: reforça o vento existente.
 *  - TEMPESTADE: substitui o vento por um giro em espiral em volta do centro.
 */
public final class Tempestade {

    public static final int CHUVA = 0;
    public static final int TEMPESTADE = 1;

    public int id;
    public int tipo;
    // trajetória: posição no instante t0 + velocidade constante
    public double x0, z0, t0, vx, vz;
    public double raio;
    public double forca;
    public double nasce;    // t
    public double some;     // t
    public long semente;    // fase do giro do vento

    public double x(double t) { return x0 + vx * (t - t0); }
    public double z(double t) { return z0 + vz * (t - t0); }

    /** Intensidade (fade-in/fade-out). */
    public double intensidade(double t) {
        // Zero outside [nasce, some]. Fade-in takes 90 time units and fade-out 120, and min keeps
        // the weaker ramp when a short storm makes them overlap. Example: nasce=0, forca=2, t=45
        // gives 2·0.5 = 1.0.
        if (t < nasce || t > some) return 0;
        double fin = suave(nasce, nasce + 90, t);
        double fout = 1 - suave(some - 120, some, t);
        return forca * Math.min(fin, fout);
    }

    /** 1 dentro, 0 fora, suave na borda (0.75..1.05·raio). */
    public double dentro(double x, double z, double t) {
        double dx = x - x(t), dz = z - z(t);
        double d = Math.sqrt(dx * dx + dz * dz);
        // Example with raio=100: d=90 sits at v=0.5, so the result is 0.5.
        return 1 - suave(raio * 0.75, raio * 1.05, d);
    }

    /** Rebasa a âncora em novoT0, preservando a posição atual. */
    public void reancorar(double novoT0) {
        // Position is computed before t0 changes, since x(t) and z(t) read x0, z0 and t0.
        double x = x(novoT0), z = z(novoT0);
        this.x0 = x;
        this.z0 = z;
        this.t0 = novoT0;
    }

    public static double suave(double a, double b, double x) {
        // Equal or reversed bounds become a hard step at b. Otherwise smoothstep applies, so
        // v=0.25 gives 0.15625.
        if (b <= a) return x >= b ? 1 : 0;
        double v = (x - a) / (b - a);
        if (v <= 0) return 0;
        if (v >= 1) return 1;
        return v * v * (3 - 2 * v);
    }

    // --- rede ---
    public void escrever(PacketBuffer b) {
        b.writeInt(id);
        b.writeByte(tipo);
        b.writeDouble(x0);
        b.writeDouble(z0);
        b.writeDouble(t0);
        // These four travel as float, so clients get values rounded from the server's doubles. The
        // order must match ler.
        b.writeFloat((float) vx);
        b.writeFloat((float) vz);
        b.writeFloat((float) raio);
        b.writeFloat((float) forca);
        b.writeDouble(nasce);
        b.writeDouble(some);
        b.writeLong(semente);
    }

    public static Tempestade ler(PacketBuffer b) {
        Tempestade t = new Tempestade();
        t.id = b.readInt();
        t.tipo = b.readByte();
        t.x0 = b.readDouble();
        t.z0 = b.readDouble();
        t.t0 = b.readDouble();
        t.vx = b.readFloat();
        t.vz = b.readFloat();
        t.raio = b.readFloat();
        t.forca = b.readFloat();
        t.nasce = b.readDouble();
        t.some = b.readDouble();
        t.semente = b.readLong();
        return t;
    }

    /**
     * Any new field must be added here and in escrever and ler.
     */
    public Tempestade copia() {
        Tempestade t = new Tempestade();
        t.id = id;
        t.tipo = tipo;
        t.x0 = x0;
        t.z0 = z0;
        t.t0 = t0;
        t.vx = vx;
        t.vz = vz;
        t.raio = raio;
        t.forca = forca;
        t.nasce = nasce;
        t.some = some;
        t.semente = semente;
        return t;
    }
}
