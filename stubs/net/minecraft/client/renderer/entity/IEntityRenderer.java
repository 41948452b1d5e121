// Stand-in for Minecraft's IEntityRenderer: a renderer that has an entity model.
package net.minecraft.client.renderer.entity;

import net.minecraft.entity.Entity;

public interface IEntityRenderer<T extends Entity, M> {
    /** getEntityModel */
    M func_217764_d();
}
