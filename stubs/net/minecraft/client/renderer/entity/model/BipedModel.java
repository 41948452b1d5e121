// Stand-in for Minecraft's BipedModel: a humanoid model (head, body and hat parts) that copies its pose to another.
package net.minecraft.client.renderer.entity.model;

import net.minecraft.client.renderer.model.ModelRenderer;

public class BipedModel {
    /** head */
    public ModelRenderer field_78116_c = new ModelRenderer();
    /** bipedBody */
    public ModelRenderer field_78115_e = new ModelRenderer();
    /** hat */
    public ModelRenderer field_178720_f = new ModelRenderer();
    public final float size;

    public BipedModel(float size) { this.size = size; }

    /** copyPropertiesTo: the other model takes this one's head and hat pose */
    public void func_217148_a(BipedModel other) {
        other.field_78116_c.func_217177_a(field_78116_c);
        other.field_178720_f.func_217177_a(field_178720_f);
    }
}
