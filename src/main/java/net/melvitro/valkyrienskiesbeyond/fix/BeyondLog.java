package net.melvitro.valkyrienskiesbeyond.fix;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Avisos e erros com chave: no maximo um por chave a cada janela de tempo, so
 * uma linha no log, e no lugar das repetidas um contador na que passa ("(+N
 * vezes desde o ultimo aviso)"). Nao engole o evento: a primeira ocorrencia de
 * cada janela sempre aparece, o que muda e a repeticao na mesma hora.
 */
public final class BeyondLog {

    public static final Logger LOG = LogManager.getLogger("VSBeyond");

    /**
     * A one-element array per key serves as both the mutable timestamp and the lock. 0 means never
     * logged, so the first call for a key always passes.
     */
    private static final ConcurrentHashMap<String, long[]> ULTIMO = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<String, AtomicLong> CONTAGEM = new ConcurrentHashMap<>();

    private BeyondLog() {}

    /** true se a chave ja pode ser logada nessa janela; se nao puder, conta mais uma supressao. */
    public static boolean pode(String chave, long janelaMs) {
        long agora = System.currentTimeMillis();
        long[] ultimo = ULTIMO.computeIfAbsent(chave, k -> new long[]{0L});
        AtomicLong contador = CONTAGEM.computeIfAbsent(chave, k -> new AtomicLong());
        // The per-key lock makes check-and-update atomic: of concurrent calls in one window only
        // one gets true.
        synchronized (ultimo) {
            if (agora - ultimo[0] >= janelaMs) {
                ultimo[0] = agora;
                return true;
            }
        }
        // Counted outside the lock; suprimidas later reads this count and zeroes it.
        contador.incrementAndGet();
        return false;
    }

    /** Quantas vezes a chave bateu desde o ultimo log dela (e zera o contador). */
    public static long suprimidas(String chave) {
        AtomicLong contador = CONTAGEM.get(chave);
        // An unknown key returns 0 without creating an entry.
        return contador == null ? 0L : contador.getAndSet(0L);
    }

    public static void aviso(String chave, long janelaMs, String mensagem) {
        if (pode(chave, janelaMs)) {
            long suprimidas = suprimidas(chave);
            // Example: 5 blocked calls followed by one that passes log "msg (+5 vezes desde o
            // ultimo aviso)".
            LOG.warn(suprimidas > 0 ? mensagem + " (+" + suprimidas + " vezes desde o ultimo aviso)" : mensagem);
        }
    }

    public static void erro(String chave, long janelaMs, String mensagem, Throwable t) {
        if (pode(chave, janelaMs)) {
            long suprimidas = suprimidas(chave);
            String texto = suprimidas > 0 ? mensagem + " (+" + suprimidas + " vezes desde o ultimo aviso)" : mensagem;
            if (t != null) LOG.error(texto, t); else LOG.error(texto);
        }
    }
}
