/*
 * Exposes Level's getEntities through a Mixin invoker, so code can cast a Level to LevelMixin and
 * call invokeGetEntities() to get its LevelEntityGetter.
 */
package net.drabetra.xl.mixin;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.LevelEntityGetter;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(Level.class)
public interface LevelMixin {
    @Invoker("getEntities")
    LevelEntityGetter<Entity> invokeGetEntities();
}
