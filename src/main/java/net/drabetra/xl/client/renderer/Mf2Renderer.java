/*
 * Draws Mf2Entity with GeckoLib, taking its yaw from getEntityRotationYaw instead of the inherited
 * rotation step. m_7392_ wraps the inherited render between m_85836_ and m_85849_ on the pose
 * stack and applies the rotation built from Axis.f_252436_ first, while applyRotations is left
 * empty so the inherited rotation step adds nothing on top. The constructor also sets f_114477_ to
 * 0.5F.
 */
package net.drabetra.xl.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.drabetra.xl.client.model.Mf2Model;
import net.drabetra.xl.entity.Mf2Entity;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class Mf2Renderer extends GeoEntityRenderer<Mf2Entity> {
    public Mf2Renderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new Mf2Model());
        this.f_114477_ = 0.5F;
    }
    
    @Override
    public void m_7392_(Mf2Entity entity, float entityYaw, float partialTicks, 
                      PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        poseStack.m_85836_();
        
        // 使用实体记录的朝向进行渲染变换
        float rotationYaw = entity.getEntityRotationYaw();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(rotationYaw));
        
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
        
        poseStack.m_85849_();
    }
    
    @Override
    protected void applyRotations(Mf2Entity entity, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTicks) {
        // 不应用默认的实体朝向旋转，因为渲染方法中已手动处理
    }

    @Override
    protected float getDeathMaxRotation(Mf2Entity entity) {
        return 0.0F;
    }
}
