package net.melvitro.valkyrienskiesbeyond.fix;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

/** Contadores de tempo por parte do servidor. */
public final class Desempenho {

    private Desempenho() {}

    /** Tick do servidor: nanos totais e quantos ticks rodaram. */
    public static final AtomicLong TICK_NANOS = new AtomicLong();
    /**
     * Paired with TICK_NANOS; media(TICK_NANOS, TICKS) gives the average per tick.
     */
    public static final AtomicLong TICKS = new AtomicLong();

    /** Fisica dos navios: nanos totais e quantos ticks foram medidos. */
    public static final AtomicLong FISICA_NANOS = new AtomicLong();
    public static final AtomicLong FISICA_TICKS = new AtomicLong();

    /** Boia: nanos totais e quantas chamadas. */
    public static final AtomicLong BOIA_NANOS = new AtomicLong();
    public static final AtomicLong BOIA_CHAMADAS = new AtomicLong();
    /** Bloco: nanos totais e quantas chamadas. */
    public static final AtomicLong BLOCO_NANOS = new AtomicLong();
    public static final AtomicLong BLOCO_CHAMADAS = new AtomicLong();

    /**
     * Zeroes every counter so the next averages cover only the time since this call.
     */
    public static void zerar() {
        TICK_NANOS.set(0); TICKS.set(0);
        FISICA_NANOS.set(0); FISICA_TICKS.set(0);
        BOIA_NANOS.set(0); BOIA_CHAMADAS.set(0);
        BLOCO_NANOS.set(0); BLOCO_CHAMADAS.set(0);
    }

    /** Media em microssegundos por chamada, ou "-" se nao houve chamadas. */
    public static String media(AtomicLong nanos, AtomicLong chamadas) {
        long n = chamadas.get();
        // Example: 2,500,000 ns over 1,000 calls gives "2.5 us". Locale.ROOT keeps the dot as
        // decimal separator.
        return n == 0 ? "-" : String.format(Locale.ROOT, "%.1f us", nanos.get() / 1000.0 / n);
    }
}
