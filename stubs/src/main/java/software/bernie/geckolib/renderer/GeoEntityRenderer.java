// Stand-in for GeckoLib 4's software.bernie.geckolib.renderer.GeoEntityRenderer: loads the model's assets, runs the controllers and emits the bones' cubes.
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.object.Color;
import software.bernie.geckolib.model.GeoModel;

public class GeoEntityRenderer<T extends Entity & GeoAnimatable> extends EntityRenderer<T> {
    protected final GeoModel<T> model;

    public GeoEntityRenderer(EntityRendererProvider.Context context, GeoModel<T> model) {
        super(context);
        this.model = model;
    }


    /** render: model, texture and animation file must exist; then animate and draw every bone */
    @Override
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        List<GeoBone> bones = model.getBakedModel(model.getModelResource(entity));
        ResourceLocation texture = model.getTextureResource(entity);
        // A missing texture throws here; Minecraft would draw its missing-texture pattern instead.
        if (!TextureManager.exists(texture)) throw new IllegalStateException("missing resource " + texture);
        poseStack.m_85836_();
        float limbSwingAmount = 0;
        if (entity instanceof LivingEntity) {
            Vec3 v = entity.m_20184_();
            // Taken from horizontal speed times 4, capped at 1, so 0.1 blocks a tick gives 0.4;
            // GeckoLib reads the entity's walk animation instead.
            limbSwingAmount = (float) Math.min(1.0, Math.sqrt(v.f_82479_ * v.f_82479_ + v.f_82481_ * v.f_82481_) * 4);
        }
        float bodyYaw = entity instanceof LivingEntity living ? living.f_20883_ : entityYaw;
        applyRotations(entity, poseStack, entity.f_19797_ + partialTick, bodyYaw, partialTick);
        AnimationState<T> state = new AnimationState<>(entity, entity.f_19797_ * limbSwingAmount, limbSwingAmount, partialTick,
                limbSwingAmount > 0.15F);
        model.handleAnimations(entity, state, String.valueOf(entity.m_6095_()));
        RenderType type = getRenderType(entity, texture, buffers, partialTick);
        Color color = getRenderColor(entity, partialTick, packedLight);
        VertexConsumer buffer = buffers.getBuffer(type);
        for (GeoBone bone : bones)
            renderRecursively(poseStack, entity, bone, type, buffers, buffer, false, partialTick, packedLight, 0,
                    color.getRedFloat(), color.getGreenFloat(), color.getBlueFloat(), color.getAlphaFloat());
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffers, packedLight);
    }

    /** turns the model to the body yaw; a dead entity tips over by getDeathMaxRotation */
    protected void applyRotations(T animatable, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTick) {
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180f - rotationYaw));
        // A dead entity tips the full angle at once; GeckoLib eases it in over the death time.
        if (!animatable.m_6084_())
            poseStack.m_252781_(new Quaternionf().rotationZ((float) Math.toRadians(getDeathMaxRotation(animatable))));
    }

    protected float getDeathMaxRotation(T animatable) { return 90f; }

    /** draws the bone's cubes (8 corners each) into the buffer, then its children */
    public void renderRecursively(PoseStack poseStack, T animatable, GeoBone bone, RenderType renderType, MultiBufferSource bufferSource,
                                  VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay,
                                  float red, float green, float blue, float alpha) {
        poseStack.m_85836_();
        for (float[] c : bone.getCubes())
            for (int i = 0; i < 8; i++) {
                // Each cube emits just its 8 corners, pixels divided by 16, e.g. i = 5 adds the x
                // and z sizes; GeckoLib emits faces with uv, normals, light and bone transforms.
                Vector3f p = poseStack.pose().transformPosition(new Vector3f(
                        c[0] + ((i & 1) != 0 ? c[3] : 0), c[1] + ((i & 2) != 0 ? c[4] : 0), c[2] + ((i & 4) != 0 ? c[5] : 0)).div(16f));
                buffer.vertex(p.x, p.y, p.z, red, green, blue, alpha);
            }
        for (GeoBone child : bone.getChildBones())
            renderRecursively(poseStack, animatable, child, renderType, bufferSource, buffer, isReRender, partialTick, packedLight,
                    packedOverlay, red, green, blue, alpha);
        poseStack.m_85849_();
    }

    public RenderType getRenderType(T animatable, ResourceLocation texture, @Nullable MultiBufferSource bufferSource, float partialTick) {
        return RenderType.entityCutoutNoCull(texture);
    }

    public Color getRenderColor(T animatable, float partialTick, int packedLight) { return Color.WHITE; }
}
