/*
 * Holds one interleaved float vertex buffer and draws it as quads through an index buffer shared
 * by every mesh. The constructor takes each attribute's float count in location order; their sum
 * is the stride. enviar uploads the vertices and derives the quad count. desenhar binds attributes
 * 0..n-1 at successive offsets and draws indexed triangles. Indices grows its static buffer only
 * when a mesh needs more quads than it holds.
 */
package net.melvitro.valkyrienskiesbeyond.clima.cliente;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;

/** Malha reutilizavel: VBO entrelacado + IBO compartilhado de quads. */
final class Malha {
    private final int[] tamanhos;
    /**
     * Stride in floats; bytes are passo * 4.
     */
    private final int passo;
    private int vbo;
    int quads;

    Malha(int... tamanhos) {
        this.tamanhos = tamanhos;
        int total = 0;
        for (int t : tamanhos) total += t;
        this.passo = total;
    }

    int floatsPorVertice() {
        return passo;
    }

    /**
     * Only the first floats entries are sent. quads = floats / (passo * 4): stride 7 with 60
     * floats gives 2 quads, and the 4 leftover floats are uploaded but never drawn.
     */
    void enviar(float[] vertices, int floats) {
        if (vbo == 0) vbo = GL15.glGenBuffers();
        FloatBuffer buffer = ByteBuffer.allocateDirect(floats * 4)
            .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(vertices, 0, floats).flip();
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, vbo);
        GL15.glBufferData(GL15.GL_ARRAY_BUFFER, buffer, GL15.GL_STATIC_DRAW);
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
        quads = floats / (passo * 4);
    }

    boolean vazia() {
        return vbo == 0 || quads <= 0;
    }

    void desenhar() {
        if (vazia()) return;
        // Called before the VBO bind; garantir only touches ELEMENT_ARRAY_BUFFER.
        int ibo = Indices.garantir(quads);
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, vbo);
        int deslocamento = 0;
        for (int i = 0; i < tamanhos.length; i++) {
            GL20.glEnableVertexAttribArray(i);
            // Offsets are in bytes. Sizes (3, 4) put attribute 1 at byte 12 with a 28-byte stride.
            GL20.glVertexAttribPointer(i, tamanhos[i], GL11.GL_FLOAT, false, passo * 4, deslocamento * 4L);
            deslocamento += tamanhos[i];
        }
        GL15.glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, ibo);
        // Six indices per quad, starting at the beginning of the shared buffer.
        GL11.glDrawElements(GL11.GL_TRIANGLES, quads * 6, GL11.GL_UNSIGNED_INT, 0L);
        GL15.glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, 0);
        for (int i = 0; i < tamanhos.length; i++) GL20.glDisableVertexAttribArray(i);
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
    }

    /**
     * Frees only this mesh's VBO; the shared index buffer stays.
     */
    void apagar() {
        if (vbo != 0) {
            GL15.glDeleteBuffers(vbo);
            vbo = 0;
        }
        quads = 0;
    }

    /** IBO compartilhado de quads: (0,1,2)+(0,2,3), cresce sob demanda. */
    static final class Indices {
        private static int ibo;
        private static int capacidade;

        /**
         * New capacity = max(quads, 4096, 2 * capacity). A first call for 10 quads builds 4096; a
         * later call for 5000 builds 8192. Quad q uses vertices 4q..4q+3.
         */
        static int garantir(int quads) {
            if (quads <= capacidade && ibo != 0) return ibo;
            int novo = Math.max(quads, Math.max(4096, capacidade * 2));
            IntBuffer indices = BufferUtils.createIntBuffer(novo * 6);
            for (int q = 0; q < novo; q++) {
                int base = q * 4;
                indices.put(base).put(base + 1).put(base + 2)
                    .put(base).put(base + 2).put(base + 3);
            }
            indices.flip();
            if (ibo == 0) ibo = GL15.glGenBuffers();
            GL15.glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, ibo);
            GL15.glBufferData(GL15.GL_ELEMENT_ARRAY_BUFFER, indices, GL15.GL_STATIC_DRAW);
            GL15.glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, 0);
            capacidade = novo;
            return ibo;
        }

        /**
         * Zeroing capacity makes the next garantir rebuild the buffer.
         */
        static void apagar() {
            if (ibo != 0) {
                GL15.glDeleteBuffers(ibo);
                ibo = 0;
                capacidade = 0;
            }
        }
    }
}
