package net.melvitro.valkyrienskiesbeyond.fix;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.filter.AbstractFilter;

/**
 * Filtro no log4j do logger "net.minecraft.world.World" para o aviso "Collision box is too big".
 * A primeira ocorrencia sai no nosso log com a pilha de quem chamou; depois disso sai no maximo
 * um resumo por minuto e o resto e so contado. Mensagens sem esse trecho passam inalteradas.
 */
public final class AabbSpamFilter extends AbstractFilter {

    private static final String TRECHO = "Collision box is too big";
    /**
     * Never reset, so the caller stack is printed only on the first match in the life of the
     * class; volatile so every logging thread sees it once set.
     */
    private static volatile boolean pilhaMostrada = false;

    private AabbSpamFilter() {
        // Both results are NEUTRAL because filter(LogEvent) returns its own result for every
        // event.
        super(Result.NEUTRAL, Result.NEUTRAL);
    }

    public static void instalar() {
        try {
            Logger l = LogManager.getLogger("net.minecraft.world.World");
            // addFilter exists only on the log4j core Logger; with any other implementation
            // nothing is installed and nothing is logged.
            if (l instanceof org.apache.logging.log4j.core.Logger) {
                ((org.apache.logging.log4j.core.Logger) l).addFilter(new AabbSpamFilter());
                BeyondLog.LOG.info("[Beyond] Filtro do aviso '" + TRECHO + "' instalado.");
            }
        } catch (Throwable t) {
            BeyondLog.LOG.warn("[Beyond] Nao consegui instalar o filtro de log do VS: " + t);
        }
    }

    @Override
    public Result filter(LogEvent event) {
        try {
            String msg = event.getMessage() == null ? null : event.getMessage().getFormattedMessage();
            if (msg == null || !msg.contains(TRECHO)) return Result.NEUTRAL;
            if (!pilhaMostrada) {
                pilhaMostrada = true;
                BeyondLog.LOG.warn("[Beyond] Primeira consulta de entidades com caixa gigante ("
                        + msg + "). Quem chamou esta na pilha abaixo; as proximas serao so contadas.",
                        new Throwable("origem da consulta"));
                // Starts the one-minute window at the first hit, so the first summary comes at
                // least a minute later.
                BeyondLog.pode("aabb", 60_000);
                return Result.DENY;
            }
            if (BeyondLog.pode("aabb", 60_000)) {
                long suprimidas = BeyondLog.suprimidas("aabb");
                // The +1 counts the current message, which pode let through instead of counting
                // it.
                BeyondLog.LOG.warn("[Beyond] VS: " + (suprimidas + 1) + " consultas de entidades com caixa gigante no ultimo minuto (ultima: " + msg + ")");
            }
            return Result.DENY;
        } catch (Throwable t) {
            // Any failure inside the filter lets the event through unchanged rather than breaking
            // logging.
            return Result.NEUTRAL;
        }
    }
}
