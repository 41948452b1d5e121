package net.melvitro.valkyrienskiesbeyond.clima.cliente;

import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Map;

import net.melvitro.valkyrienskiesbeyond.fix.BeyondLog;
import net.minecraft.util.math.vector.Matrix4f;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL20;

/**
 * Um programa de shader minúsculo: compila vertex+fragment, resolve uniformes com cache
 * e carrega matrizes 4x4.
 */
final class Shader {

	final int id;
	private final Map<String, Integer> locais = new HashMap<>();
	/**
	 * Shared by every Shader instance, so the m4 calls must not interleave. Each call refills all
	 * 16 floats before uploading.
	 */
	private static final FloatBuffer MAT = BufferUtils.createFloatBuffer(16);

	private Shader(int id) { this.id = id; }

	/** Constrói o shader. {@code attribs} fixa a localização dos atributos de vértice por ordem. Lança se não linkar. */
	static Shader criar(String nome, String vsrc, String fsrc, String... attribs) {
		int vs = compilar(nome + ".vert", GL20.GL_VERTEX_SHADER, vsrc);
		int fs;
		try {
			fs = compilar(nome + ".frag", GL20.GL_FRAGMENT_SHADER, fsrc);
		} catch (RuntimeException e) {
			GL20.glDeleteShader(vs);
			throw e;
		}
		int prog = GL20.glCreateProgram();
		GL20.glAttachShader(prog, vs);
		GL20.glAttachShader(prog, fs);
		// Bindings only take effect if set before glLinkProgram. Argument order sets the index, so
		// attribs[0] gets location 0.
		for (int i = 0; i < attribs.length; i++) GL20.glBindAttribLocation(prog, i, attribs[i]);
		GL20.glLinkProgram(prog);
		if (GL20.glGetProgrami(prog, GL20.GL_LINK_STATUS) == 0) {
			String log = GL20.glGetProgramInfoLog(prog, 8192);
			GL20.glDeleteProgram(prog);
			GL20.glDeleteShader(vs);
			GL20.glDeleteShader(fs);
			throw new IllegalStateException("[Clima] shader " + nome + " nao linkou: " + log);
		}
		// o programa linkado já tem os binários; os shaders soltos podem ir
		GL20.glDetachShader(prog, vs);
		GL20.glDetachShader(prog, fs);
		GL20.glDeleteShader(vs);
		GL20.glDeleteShader(fs);
		BeyondLog.LOG.info("[Clima] shader " + nome + " pronto.");
		return new Shader(prog);
	}

	private static int compilar(String rotulo, int tipo, String fonte) {
		int s = GL20.glCreateShader(tipo);
		GL20.glShaderSource(s, fonte);
		GL20.glCompileShader(s);
		if (GL20.glGetShaderi(s, GL20.GL_COMPILE_STATUS) == 0) {
			String log = GL20.glGetShaderInfoLog(s, 8192);
			GL20.glDeleteShader(s);
			throw new IllegalStateException("[Clima] " + rotulo + " nao compilou: " + log);
		}
		return s;
	}

	int u(String nome) {
		// A missing or inactive uniform caches -1 too. It is looked up only once, and the setters
		// below then skip it quietly.
		return locais.computeIfAbsent(nome, n -> GL20.glGetUniformLocation(id, n));
	}

	/**
	 * glUniform writes to the program in use, so usar() must come first or another program
	 * receives the value.
	 */
	void f(String n, float v) { int l = u(n); if (l >= 0) GL20.glUniform1f(l, v); }
	void f2(String n, float x, float y) { int l = u(n); if (l >= 0) GL20.glUniform2f(l, x, y); }
	void f3(String n, float x, float y, float z) { int l = u(n); if (l >= 0) GL20.glUniform3f(l, x, y, z); }
	void f4(String n, float x, float y, float z, float w) { int l = u(n); if (l >= 0) GL20.glUniform4f(l, x, y, z, w); }
	void i(String n, int v) { int l = u(n); if (l >= 0) GL20.glUniform1i(l, v); }

	/** Matriz 4x4 a partir de uma Matrix4f do MC. */
	void m4(String n, Matrix4f mat) {
		int l = u(n);
		if (l < 0) return;
		// clear() resets position to 0 and limit to 16. rewind() after the write lets GL read from
		// the first float.
		MAT.clear();
		mat.func_195879_b(MAT);
		MAT.rewind();
		GL20.glUniformMatrix4fv(l, false, MAT);
	}

	/** Mesma coisa a partir de 16 floats crus, enviados como estão. */
	void m4(String n, float[] v) {
		int l = u(n);
		if (l < 0) return;
		MAT.clear();
		// v must hold exactly 16 floats. More overflows the buffer, and fewer leave the previous
		// matrix's tail in place.
		MAT.put(v);
		MAT.rewind();
		// transpose=false, so the floats must already be column-major.
		GL20.glUniformMatrix4fv(l, false, MAT);
	}

	void usar() { GL20.glUseProgram(id); }

	static void parar() { GL20.glUseProgram(0); }

	void apagar() { GL20.glDeleteProgram(id); }
}
