package net.melvitro.valkyrienskiesbeyond.clima.cliente;

/** Onda em GLSL: soma de três trens senoidais com direções giradas a partir
 *  do vento e comprimento escalado por comp; o gradiente é analítico. */
final class Ondas {

    private Ondas() {}

    /** Somente FUNÇÕES (sem declaração de uniforme). */
    static final String GLSL =
        "vec2 girar2(vec2 v, float a) { float c = cos(a); float s = sin(a); return vec2(v.x * c - v.y * s, v.x * s + v.y * c); }\n"
        // altura (t,vento,comp passados) e GRADIENTE (x,z) em g
        + "float ondas(vec2 p, float t, vec2 vento, float comp, out vec2 g) {\n"
        + "  vec2 d1 = vento;\n"
        + "  vec2 d2 = girar2(vento, 0.55);\n"
        + "  vec2 d3 = girar2(vento, -0.75);\n"
        + "  float k1 = 6.2832 / (11.0 * comp);\n"
        + "  float k2 = 6.2832 / (6.5 * comp);\n"
        + "  float k3 = 6.2832 / (4.1 * comp);\n"
        + "  float c1 = sqrt(9.8 / k1) * 0.55;\n"
        + "  float c2 = sqrt(9.8 / k2) * 0.55;\n"
        + "  float c3 = sqrt(9.8 / k3) * 0.55;\n"
        + "  float f1 = (dot(p, d1) - t * c1) * k1;\n"
        + "  float f2 = (dot(p, d2) - t * c2) * k2;\n"
        + "  float f3 = (dot(p, d3) - t * c3) * k3;\n"
        + "  float h = 0.55 * sin(f1) + 0.28 * sin(f2) + 0.17 * sin(f3);\n"
        + "  g = 0.55 * cos(f1) * k1 * d1 + 0.28 * cos(f2) * k2 * d2 + 0.17 * cos(f3) * k3 * d3;\n"
        + "  return h;\n"
        + "}\n";
}
