package net.melvitro.valkyrienskiesbeyond.clima.cliente;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import net.melvitro.valkyrienskiesbeyond.clima.Tempestade;
import net.melvitro.valkyrienskiesbeyond.ship.VSClientShipAccess;
import net.minecraft.client.Minecraft;
import net.minecraft.client.audio.ISound;
import net.minecraft.client.audio.SimpleSound;
import net.minecraft.client.audio.TickableSound;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3dc;
import org.joml.primitives.AABBdc;
import org.valkyrienskies.core.game.ships.ShipObjectClient;
import org.valkyrienskies.core.game.ships.ShipTransform;

/**
 * As vozes do mar: a água esfregando no casco do navio conforme a velocidade, os loops de
 * debaixo d'água, o trovão escolhido pela distância e um remo/espirro esporádico quando o
 * navio anda ou a tempestade aperta.
 */
@Mod.EventBusSubscriber(value = Dist.CLIENT, modid = "valkyrienskiesbeyond", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SomMar {

	private SomMar() {
	}

	private static SoundEvent som(String nome) {
		return new SoundEvent(new ResourceLocation("valkyrienskiesbeyond", nome));
	}

	static final SoundEvent CASCO = som("clima.casco_agua");
	static final SoundEvent CASCO_RAPIDO = som("clima.casco_agua_rapido");
	static final SoundEvent FUNDO = som("clima.fundo_do_mar");
	static final SoundEvent DEBAIXO = som("clima.debaixo_do_mar");
	static final ResourceLocation TROVAO_PERTO = new ResourceLocation("valkyrienskiesbeyond", "clima.trovao_perto");
	static final ResourceLocation TROVAO_MEDIO = new ResourceLocation("valkyrienskiesbeyond", "clima.trovao_medio");
	static final ResourceLocation TROVAO_LONGE = new ResourceLocation("valkyrienskiesbeyond", "clima.trovao_longe");
	private static final ResourceLocation TROVAO_VANILLA = new ResourceLocation("minecraft", "entity.lightning_bolt.thunder");
	private static final ResourceLocation REMO = new ResourceLocation("minecraft", "entity.boat.paddle_water");
	private static final ResourceLocation ESPIRRO = new ResourceLocation("minecraft", "entity.generic.splash");

	/** Loop contínuo, relativo ao ouvinte, com volume e tom que deslizam até o alvo. */
	static final class Loop extends TickableSound {
		float alvo, tom = 1f;
		int parado;

		Loop(SoundEvent evento, SoundCategory canal) {
			super(evento, canal);
			this.field_147659_g = true;
			this.field_147665_h = 0;
			this.field_217862_m = true;
			this.field_147666_i = ISound.AttenuationType.NONE;
			this.field_147662_b = 0.01f;
			this.field_147663_c = 1f;
		}

		@Override
		public boolean func_211503_n() {
			return true;
		}

		@Override
		public void func_73660_a() {
			this.field_147662_b += (this.alvo - this.field_147662_b) * 0.1f;
			this.field_147663_c += (this.tom - this.field_147663_c) * 0.1f;
			if (this.alvo <= 0 && this.field_147662_b < 0.004f) {
				this.func_239509_o_();
			}
		}
	}

	/**
	 * At most one live Loop per SoundEvent. The canal given when the loop is created stays until
	 * it is recreated.
	 */
	private static final Map<SoundEvent, Loop> LOOPS = new HashMap<>();

	private static void loop(Minecraft mc, SoundEvent evento, SoundCategory canal, double volume, double tom) {
		Loop curso = LOOPS.get(evento);
		if (curso != null) {
			if (curso.func_147667_k()) {
				curso = null;
			} else if (!mc.func_147118_V().func_215294_c(curso)) {
				// After 41 consecutive calls without playing, it is dropped and a fresh one is
				// created in the same call.
				if (++curso.parado > 40) curso = null; // parado demais: descarta e recria
			} else {
				curso.parado = 0;
			}
			if (curso == null) LOOPS.remove(evento);
		}
		if (curso == null) {
			// Only creation depends on this threshold. A live loop accepts any target and fades
			// down by itself.
			if (volume < 0.01) return; // silêncio: o loop nem nasce
			curso = new Loop(evento, canal);
			LOOPS.put(evento, curso);
			mc.func_147118_V().func_147682_a(curso);
		}
		curso.alvo = (float) Math.max(0, volume);
		curso.tom = (float) tom;
	}

	/** Mundo fechou: canais morrem. */
	static void parar() {
		for (Loop loop : LOOPS.values()) {
			// Each loop keeps ticking with target 0 and stops itself once faded. The map forgets
			// them at once, so the next tick starts new ones.
			loop.alvo = 0;
		}
		LOOPS.clear();
		anterior.clear();
		velocidade = 0;
	}

	/**
	 * Position history is keyed by ship id. The "*20" below assumes navioPerto runs once per tick,
	 * at 20 ticks per second.
	 */
	private static final Map<Long, double[]> anterior = new HashMap<>(); // {x, z, velocidade suavizada}
	private static double velocidade;
	private static final Random RNG = new Random();
	private static int proximoTapa = 40;

	/** Maior velocidade horizontal suavizada (blocos/s) dos navios cuja caixa, com folga, contém a câmera.
	 * -1 = nenhum por perto. */
	private static double navioPerto(Minecraft mc) {
		Vector3d cam = mc.field_71460_t.func_215316_n().func_216785_c();
		double rapida = -1;
		Set<Long> vivos = new HashSet<>();
		try {
			for (ShipObjectClient navio : VSClientShipAccess.getLoadedShips()) {
				long id = navio.getId();
				ShipTransform transform = navio.getShipTransform();
				// Without a transform the ship is not marked alive, so its history is dropped
				// below.
				if (transform == null) continue;
				Vector3dc pos = transform.getShipPositionInWorldCoordinates();
				vivos.add(id);
				double[] ant = anterior.get(id);
				double v = 0;
				if (ant != null) {
					double dx = pos.x() - ant[0];
					double dz = pos.z() - ant[1];
					// Example: 0.5 blocks moved between calls gives 10 blocks/s.
					double bruta = Math.sqrt(dx * dx + dz * dz) * 20; // deslocamento por tick -> blocos/s
					// 60 blocks/s means more than 3 blocks in one call. A ship's first sighting
					// also counts as 0.
					if (bruta > 60) bruta = 0; // salto grande demais é teleporte, não velocidade
					// Each call moves a quarter of the way toward the raw value.
					v = ant[2] + (bruta - ant[2]) * 0.25;
				}
				anterior.put(id, new double[]{pos.x(), pos.z(), v});
				AABBdc bb = navio.getShipAABB();
				// A ship without a box keeps its speed history but never counts as near.
				if (bb == null) continue;
				double folga = 4; // tolerância de borda em volta do casco
				if (cam.field_72450_a >= bb.minX() - folga && cam.field_72450_a <= bb.maxX() + folga
					&& cam.field_72449_c >= bb.minZ() - folga && cam.field_72449_c <= bb.maxZ() + folga
					&& cam.field_72448_b >= bb.minY() - folga && cam.field_72448_b <= bb.maxY() + folga) {
					rapida = Math.max(rapida, v);
				}
			}
		} catch (Throwable ignorado) {
		}
		// If the loop threw midway, ships not yet reached are forgotten too and restart at speed
		// 0.
		anterior.keySet().retainAll(vivos); // navios que sumiram saem da memória
		return rapida;
	}

	/** Volume que sobe de 0 a 1 entre dois limiares. */
	private static double suave(double de, double ate, double v) {
		return Tempestade.suave(de, ate, v);
	}

	/** Atualiza os loops do casco e do fundo e o remo esporádico. */
	static void tick(Minecraft mc) {
		if (mc.field_71441_e == null || mc.field_71439_g == null || mc.field_71460_t == null) return;
		boolean fundo = Abismo.cameraNaAgua();
		double forca = ClimaCliente.tempestadeSuave();
		double rapida = navioPerto(mc);
		boolean navioPerto = rapida >= 0;
		// velocidade suavizada; debaixo d'água o casco não conta
		velocidade += (Math.max(0, rapida) - velocidade) * 0.2;
		double vel = fundo ? 0 : velocidade;

		// água no casco: cresce com a velocidade e um pouco com a tempestade
		double casco = suave(0.6, 4.0, vel) * (0.32 + 0.12 * forca);
		double cascoRapido = suave(3.5, 11.0, vel) * (0.42 + 0.15 * forca);
		loop(mc, CASCO, SoundCategory.AMBIENT, casco, 0.72 + Math.min(0.25, vel * 0.03));
		loop(mc, CASCO_RAPIDO, SoundCategory.AMBIENT, cascoRapido, 0.62 + Math.min(0.30, vel * 0.025));

		// o remo: pontuação esporádica quando o navio anda ou a tempestade aperta
		boolean navioAndando = vel > 1.0 && navioPerto;
		boolean trombaNaChuva = forca > 0.3 && navioPerto && !fundo;
		if (navioAndando || trombaNaChuva) {
			// The countdown only runs while one condition holds. Otherwise it keeps its value.
			if (--proximoTapa <= 0) {
				double tapa = 0.12 + Math.min(0.25, vel * 0.02) + forca * 0.25;
				// The splash has a one-in-three chance, and only when forca is above 0.5.
				ResourceLocation rid = forca > 0.5 && RNG.nextInt(3) == 0 ? ESPIRRO : REMO;
				mc.func_147118_V().func_147682_a(new SimpleSound(rid, SoundCategory.AMBIENT,
					(float) tapa, 0.6f + RNG.nextFloat() * 0.35f, false, 0,
					ISound.AttenuationType.NONE, 0, 0, 0, true)); // relativo ao jogador
				// Examples: at rest in a calm sea the gap is 60 to 89 ticks. At vel 10 with forca
				// 1 the formula gives 5 to 34, floored to 8 to 34.
				proximoTapa = (int) Math.max(8, 60.0 - Math.min(40, vel * 3) - forca * 25 + RNG.nextInt(30));
			}
		}

		// debaixo d'água: um loop some e o do fundo cresce com a profundidade da câmera
		double fundoCamera = fundo ? Abismo.fundoCamera() : 0;
		// DEBAIXO fades out as depth goes from 10 to 24. FUNDO grows from 6 to 22, and its pitch
		// drops up to 20% by 40.
		loop(mc, DEBAIXO, SoundCategory.AMBIENT, fundo ? 0.35 * (1 - suave(10, 24, fundoCamera)) : 0, 1.0);
		loop(mc, FUNDO, SoundCategory.AMBIENT, fundo ? 0.7 * suave(6, 22, fundoCamera) : 0,
			1.0 - suave(10, 40, fundoCamera) * 0.2);
	}

	/** Escolhe o som do trovão pela distância à câmera. */
	private static ResourceLocation trovaoPelaDistancia(double dist) {
		// Under 70 blocks is near, under 220 is medium, and the rest is far.
		return dist < 70 ? TROVAO_PERTO : dist < 220 ? TROVAO_MEDIO : TROVAO_LONGE;
	}

	static void trovao(Minecraft mc, double x, double y, double z) {
		// Assumes field_71460_t is non-null. aoTocar checks this itself.
		double dist = Math.sqrt(mc.field_71460_t.func_215316_n().func_216785_c().func_72436_e(new Vector3d(x, y, z)));
		mc.func_147118_V().func_147682_a(new SimpleSound(trovaoPelaDistancia(dist), SoundCategory.WEATHER,
			dist < 70 ? 5000f : 10000f, 0.85f + RNG.nextFloat() * 0.2f, false, 0,
			ISound.AttenuationType.LINEAR, x, y, z, false));
	}

	/** Com o clima ativo, troca o trovão vanilla pelo do mod, escolhido pela distância, na mesma posição. */
	@SubscribeEvent
	public static void aoTocar(PlaySoundEvent evento) {
		final ISound som = evento.getSound();
		// A null sound, any other sound, or an inactive climate leaves the event untouched.
		if (som == null || !TROVAO_VANILLA.equals(som.func_147650_b()) || !ClimaCliente.ativo()) return;
		Minecraft mc = Minecraft.func_71410_x();
		if (mc.field_71460_t == null) return;
		double dist = Math.sqrt(mc.field_71460_t.func_215316_n().func_216785_c()
			.func_72436_e(new Vector3d(som.func_147649_g(), som.func_147654_h(), som.func_147651_i())));
		// Keeps the vanilla position with linear attenuation. Only the sound id, volume and pitch
		// change.
		evento.setResultSound(new SimpleSound(trovaoPelaDistancia(dist), SoundCategory.WEATHER,
			dist < 70 ? 5000f : 10000f, 0.85f + RNG.nextFloat() * 0.2f, false, 0,
			ISound.AttenuationType.LINEAR, som.func_147649_g(), som.func_147654_h(), som.func_147651_i(), false));
	}
}
