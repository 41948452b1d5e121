/*
 * Keeps one record per ship group in world save data, keyed by shipId in a concurrent map, so one
 * owner can hold several ships. Callers fetch the shared instance with get(server), change records
 * through criar, remover or directly on a Navio, and must call sujo after direct edits so the
 * changes are written. On save, func_189551_b writes each record as one NBT compound in the
 * "navios" list. On load, func_76184_a rebuilds the map from that list.
 */
package net.melvitro.valkyrienskiesbeyond.navios;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.ListNBT;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.storage.WorldSavedData;

/**
 * Cadastro de navios da Grand Line. Guarda por grupo fisico (shipId do VS):
 * dono, nome do dono, se ta guardado, quantos blocos tinha intacto e em
 * quais tiers de velocidade/resistencia ta. Um jogador, varios navios: a
 * chave e o grupo, nao o dono.
 */
public final class NaviosData extends WorldSavedData {

    public static final String NOME = "minelio_navios";

    /**
     * Public mutable record: callers edit fields in place, so the enclosing data must be marked
     * dirty afterwards.
     */
    public static final class Navio {
        public final long shipId;
        public UUID dono;
        public String nomeDono = "";
        public long criadoEm;
        public boolean guardado;
        public boolean avariado;
        public int blocos;
        public int integro;
        public int tierVelocidade;
        public int tierResistencia;
        /**
         * ultimaPresenca, ultimoDano and motivoDano are not written by salvar, so after a load
         * they start at 0 or at their field defaults.
         */
        public long ultimaPresenca;
        public long ultimoDano;
        public transient String motivoDano = "";
        public long afundandoDesde;
        /** Navio ainda nao passou pela contagem de blocos. */
        public boolean contagemPendente = true;
        /** Nome da tripulacao do navio (vazio = sem tripulacao). */
        public String tripulacao = "";
        public int afundar;

        Navio(long shipId) { this.shipId = shipId; }

        CompoundNBT salvar() {
            CompoundNBT t = new CompoundNBT();
            t.func_74772_a("id", shipId);
            if (dono != null) t.func_186854_a("dono", dono);
            t.func_74778_a("nomeDono", nomeDono == null ? "" : nomeDono);
            t.func_74772_a("criadoEm", criadoEm);
            t.func_74757_a("guardado", guardado);
            t.func_74757_a("avariado", avariado);
            t.func_74768_a("blocos", blocos);
            t.func_74768_a("integro", integro);
            t.func_74768_a("tierVel", tierVelocidade);
            t.func_74768_a("tierRes", tierResistencia);
            t.func_74772_a("afundandoDesde", afundandoDesde);
            t.func_74757_a("contagemPendente", contagemPendente);
            t.func_74778_a("trip", tripulacao == null ? "" : tripulacao);
            t.func_74768_a("afundar", afundar);
            return t;
        }

        /**
         * Missing numeric keys read as 0, so a record without "id" gets shipId 0.
         */
        static Navio ler(CompoundNBT t) {
            Navio n = new Navio(t.func_74763_f("id"));
            if (t.func_186855_b("dono")) n.dono = t.func_186857_a("dono");
            n.nomeDono = t.func_74779_i("nomeDono");
            n.criadoEm = t.func_74763_f("criadoEm");
            n.guardado = t.func_74767_n("guardado");
            n.avariado = t.func_74767_n("avariado");
            n.blocos = t.func_74762_e("blocos");
            n.integro = t.func_74762_e("integro");
            n.tierVelocidade = t.func_74762_e("tierVel");
            n.tierResistencia = t.func_74762_e("tierRes");
            n.afundandoDesde = t.func_74763_f("afundandoDesde");
            // Sem a chave o navio fica com a contagem pendente.
            n.contagemPendente = !t.func_74764_b("contagemPendente") || t.func_74767_n("contagemPendente");
            n.tripulacao = t.func_74779_i("trip");
            n.afundar = t.func_74762_e("afundar");
            return n;
        }
    }

    private final Map<Long, Navio> navios = new ConcurrentHashMap<>();

    public NaviosData() {
        super(NOME);
    }

    public static NaviosData get(MinecraftServer server) {
        // Returns the single instance kept in the server's world data storage under NOME, building
        // an empty one through the no-arg constructor when none exists yet.
        return (NaviosData) server.func_241755_D_().func_217481_x().func_215752_a(NaviosData::new, NOME);
    }

    public Navio get(long shipId) {
        return navios.get(shipId);
    }

    public Collection<Navio> todos() {
        // Live view of the map values: later puts and removes show through, and iterating it while
        // other code edits the map does not throw.
        return navios.values();
    }

    /**
     * Replaces any existing record with the same shipId, which drops that record's tiers and
     * flags. ultimaPresenca starts at agora, so the idle timer counts from creation rather than
     * from 0.
     */
    public Navio criar(long shipId, UUID dono, String nomeDono, long agora) {
        Navio n = new Navio(shipId);
        n.dono = dono;
        n.nomeDono = nomeDono;
        n.criadoEm = agora;
        n.ultimaPresenca = agora;
        navios.put(shipId, n);
        func_76185_a();
        return n;
    }

    public void remover(long shipId) {
        if (navios.remove(shipId) != null) func_76185_a();
    }

    /**
     * dono must not be null, because equals is called on it. Records with no owner never match.
     */
    public List<Navio> doDono(UUID dono) {
        List<Navio> out = new ArrayList<>();
        for (Navio n : navios.values()) if (dono.equals(n.dono)) out.add(n);
        return out;
    }

    /** Navio da tripulacao de quem: o de um companheiro. Se a tripulacao
     *  tiver varios, o do capitao vence; depois o mais antigo e, no empate,
     *  o menor shipId. */
    public Navio daTripulacao(MinecraftServer server, UUID quem) {
        if (quem == null) return null;
        List<UUID> companheiros = Integracoes.companheiros(server, quem);
        UUID capitao = Integracoes.capitao(server, quem);
        Navio preferido = null;
        for (Navio n : navios.values()) {
            if (n.dono != null && companheiros.contains(n.dono)
                    && (preferido == null || antes(n, preferido, capitao))) {
                preferido = n;
            }
        }
        return preferido;
    }

    /**
     * Returns true when a should win over b. A captain's ship beats any other. Otherwise the
     * earlier criadoEm wins, so a ship created at 100 beats one created at 200. With equal times
     * the lower shipId wins. No captain means only time and id count.
     */
    private static boolean antes(Navio a, Navio b, UUID capitao) {
        boolean ca = capitao != null && capitao.equals(a.dono);
        boolean cb = capitao != null && capitao.equals(b.dono);
        if (ca != cb) return ca;
        if (a.criadoEm != b.criadoEm) return a.criadoEm < b.criadoEm;
        return a.shipId < b.shipId;
    }

    public void sujo() {
        func_76185_a();
    }

    @Override
    public void func_76184_a(CompoundNBT tag) {
        // The map is cleared first, so loading replaces the in-memory contents instead of merging
        // with them.
        navios.clear();
        ListNBT lista = tag.func_150295_c("navios", 10);
        for (int i = 0; i < lista.size(); i++) {
            Navio n = Navio.ler(lista.func_150305_b(i));
            navios.put(n.shipId, n);
        }
    }

    @Override
    public CompoundNBT func_189551_b(CompoundNBT tag) {
        ListNBT lista = new ListNBT();
        for (Navio n : navios.values()) lista.add(n.salvar());
        tag.func_218657_a("navios", lista);
        return tag;
    }
}
