package net.melvitro.valkyrienskiesbeyond.clima.cliente;

import net.minecraft.client.Minecraft;
import net.minecraft.client.audio.ISound;
import net.minecraft.client.audio.TickableSound;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvents;
import net.minecraftforge.fml.ModList;

/**
 * O som da chuva: um loop que existe UMA vez só e sobe e desce de volume conforme a
 * força da chuva. Toca relativo ao ouvinte, sem atenuação por distância.
 */
final class SomChuva extends TickableSound {

	/**
	 * The only live instance. parado counts consecutive calls where the sound manager does not
	 * report it playing.
	 */
	private static SomChuva atual;
	private static int parado;

	private float alvo;

	/**
	 * null means the mod has not been checked yet. The lookup runs once and is then reused.
	 */
	private static Boolean temAmbient;

	private SomChuva() {
		super(SoundEvents.field_187918_gr, SoundCategory.WEATHER);
		this.field_147659_g = true;
		this.field_147665_h = 0; // infinito
		this.field_217862_m = true;
		this.field_147666_i = ISound.AttenuationType.NONE; // sem distância nenhuma
		this.field_147662_b = 0.01F;
		this.field_147663_c = 1.0F;
		this.field_147660_d = 0.0;
		this.field_147661_e = 0.0;
		this.field_147658_f = 0.0;
	}

	@Override
	public boolean func_211503_n() {
		return true; // relativo ao listener = dentro da cabeça
	}

	@Override
	public void func_73660_a() {
		this.field_147662_b += (this.alvo - this.field_147662_b) * 0.08f; // fade: a chuva não "toca", ela chega
		// At 0.08 per tick, fading from 0.75 down to 0.005 takes about 60 ticks before it stops
		// itself.
		if (this.alvo <= 0 && this.field_147662_b < 0.005f) {
			this.func_239509_o_();
		}
	}

	/** Ajusta o volume do loop conforme a força da chuva e a ventania. */
	static void atualizar(double forca, double ventania) {
		if (temAmbient == null) temAmbient = ModList.get() != null && ModList.get().isLoaded("ambientsounds");
		if (temAmbient) forca = 0; // com o AmbientSounds presente, a chuva dele já toca; evita chuva dobrada
		Minecraft mc = Minecraft.func_71410_x();
		// o nível do loop acompanha a tempestade: uma garoinha mal se ouve, um temporal enche a cabeça
		final float alvo = forca < 0.03 ? 0f : (float) Math.min(0.75, 0.12 + forca * 0.35 + ventania * 0.25);
		if (atual != null) { // instância acabada ou parada há mais de 40 chamadas é descartada
			if (atual.func_147667_k()) atual = null;
			else if (!mc.func_147118_V().func_215294_c(atual)) { if (++parado > 40) atual = null; }
			else parado = 0;
		}
		if (atual == null) {
			if (alvo <= 0f) return; // sem chuva, nem instância cria
			atual = new SomChuva();
			parado = 0; // a nova instância começa a contagem do zero
			mc.func_147118_V().func_147682_a(atual); // começa baixinho e sobe
		}
		atual.alvo = alvo;
	}

	/** Mundo fechou: some o canal da chuva. */
	static void parar() {
		if (atual != null) {
			// The target is zeroed first, so a tick arriving before the stop cannot raise the
			// level again.
			atual.alvo = 0;
			atual.func_239509_o_();
			atual = null;
		}
	}
}
