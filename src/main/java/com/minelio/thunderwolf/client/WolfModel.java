/*
 * Poses and draws a jointed mesh morph from a JSON file that is read once into a static tree of
 * bones plus raw animation clips. Each pose call clears the per-instance pose map and advances a
 * per-entity MotionState that eases walk, run, jump and swim weights and runs a separate jump
 * timeline. It then layers the idle, motion, jump, "drum_orbit", head-look and attack or hurt
 * clips into rotation, position and scale triples for each bone. When the entity is grounded, the
 * posed paws are measured in model space and the BODY bone is raised so none ends below zero.
 * Drawing and paw measuring walk the same tree with the same per-bone transforms, so both read the
 * pose left by the last pose call.
 */
package com.minelio.thunderwolf.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.matrix.MatrixStack;
import com.mojang.blaze3d.vertex.IVertexBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.entity.LivingEntity;
import net.minecraft.util.HandSide;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.util.math.vector.Vector3f;
import net.minecraft.util.math.vector.Vector4f;

import xyz.pixelatedw.mineminenomi.api.morph.MorphModel;

public final class WolfModel extends MorphModel<LivingEntity> {
    /**
     * Loaded during class initialization, so a load failure here leaves the class unusable and
     * every later use fails.
     */
    private static final Mesh MESH = load();
    /**
     * Maps a bone name to its rotation, position and scale rows and is rebuilt on every pose call;
     * a bone absent from it is drawn with its pivot offset only.
     */
    private final Map<String, float[][]> pose = new HashMap<>();
    /**
     * Shared by all model instances and keyed per entity so each keeps its own blend history;
     * being weak, an entry goes once its entity is no longer otherwise reachable.
     */
    private static final WeakHashMap<LivingEntity, MotionState> STATES = new WeakHashMap<>();
    /**
     * Added to the entity's age in the pose call; it stays 0 until func_212843_a_ first runs.
     */
    private float partialTick;

    public WolfModel() {
        super(0, false);
    }

    /**
     * Two passes over "bones": the first builds every Bone by name, and the second links each to
     * its parent, so a parent may come after its children. A null "parent" makes a root, while a
     * parent name not in the file makes byName.get return null and the add throw; that, a missing
     * resource or malformed JSON is rethrown as IllegalStateException.
     */
    private static Mesh load() {
        try (InputStream in = WolfModel.class.getResourceAsStream("/assets/gorowolf/wolf_mesh.json")) {
            if (in == null) {
                throw new IOException("Missing wolf mesh");
            }
            JsonObject root = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            Mesh mesh = new Mesh();
            mesh.clips = root.getAsJsonObject("clips");
            Map<String, Bone> byName = new LinkedHashMap<>();
            for (JsonElement element : root.getAsJsonArray("bones")) {
                JsonObject object = element.getAsJsonObject();
                Bone bone = new Bone();
                bone.name = object.get("name").getAsString();
                bone.pivot = vec(object.getAsJsonArray("pivot"));
                JsonArray vertices = object.getAsJsonArray("vertices");
                // Rows are kept as given; renderBone reads eight floats from each (position 0-2,
                // UV 3-4, normal 5-7), while pawFloor reads only the first three.
                bone.vertices = new float[vertices.size()][];
                for (int i = 0; i < vertices.size(); i++) {
                    bone.vertices[i] = vec(vertices.get(i).getAsJsonArray());
                }
                byName.put(bone.name, bone);
            }
            for (JsonElement element : root.getAsJsonArray("bones")) {
                JsonObject object = element.getAsJsonObject();
                Bone bone = byName.get(object.get("name").getAsString());
                if (object.get("parent").isJsonNull()) {
                    mesh.roots.add(bone);
                } else {
                    byName.get(object.get("parent").getAsString()).children.add(bone);
                }
            }
            return mesh;
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("Cannot load Thunder Wolf model", e);
        }
    }

    /**
     * Accepts arrays of any length; the readers decide how many elements they need.
     */
    private static float[] vec(JsonArray array) {
        float[] out = new float[array.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = array.get(i).getAsFloat();
        }
        return out;
    }

    @Override
    public void func_212843_a_(LivingEntity entity, float swing, float speed, float partialTick) {
        this.partialTick = partialTick;
    }

    @Override
    public void func_225597_a_(LivingEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float yaw, float pitch) {
        // Clearing first keeps the previous frame's contributions from accumulating, since every
        // clip below adds onto a fresh identity.
        pose.clear();
        MotionState state = STATES.computeIfAbsent(entity, ignored -> new MotionState());
        float time = entity.field_70173_aa + partialTick;
        Vector3d velocity = entity.func_213322_ci();
        // Takes the larger of the horizontal distance moved since the previous position and the
        // horizontal velocity, so either one alone can register motion.
        double speed = Math.max(Math.hypot(entity.func_226277_ct_() - entity.field_70169_q, entity.func_226281_cx_() - entity.field_70166_s),
                Math.hypot(velocity.field_72450_a, velocity.field_72449_c));
        // update has to run before the weights are read below, and flight before jumpWeight and
        // jumpTime are read.
        state.update(time, chooseMotion(entity.func_70090_H(), entity.func_233570_aj_(), entity.func_70051_ag(), speed, limbSwingAmount));
        state.flight(time, entity.func_233570_aj_(), entity.func_70090_H(), velocity.field_72448_b);
        // Idle always plays but is damped in the air: at jumpWeight 1 it keeps 0.35 of its
        // strength.
        apply("idle", time / 20F, 1F - state.jumpWeight * 0.65F);
        // The order matches chooseMotion's return values 0 to 3.
        String[] clips = {"walk", "run", "jump", "swim"};
        for (int i = 0; i < clips.length; i++) {
            // Index 2 is skipped because the jump clip is driven by jumpTime below, not by the
            // clock, and weights under 0.001 are skipped as negligible; scaling by 1 - jumpWeight
            // fades locomotion out during a jump.
            if (i != 2 && state.weights[i] > 0.001F) {
                apply(clips[i], time / 20F, state.weights[i] * (1F - state.jumpWeight));
            }
        }
        if (state.jumpWeight > 0F) {
            apply("jump", state.jumpTime, state.jumpWeight);
        }
        apply("drum_orbit", time / 20F, 1F);
        // Head look is layered after the clips: a pitch of 40 clamps to 25, and 25 × 0.6 = 15 is
        // taken off the X rotation, while yaw is clamped to ±35 and scaled by 0.7.
        float[][] head = pose.computeIfAbsent("HEAD", ignored -> identity());
        head[0][0] -= Math.max(-25F, Math.min(25F, pitch)) * 0.6F;
        head[0][1] += Math.max(-35F, Math.min(35F, yaw)) * 0.7F;
        // A positive field_217112_c plays "attack" at clip time value × 0.4, and only otherwise
        // does a positive field_70737_aN play "hurt" at (10 - value) / 20, so 10 starts at 0 and 6
        // is at 0.2.
        if (field_217112_c > 0F) {
            apply("attack", field_217112_c * 0.4F, 1F);
        } else if (entity.field_70737_aN > 0) {
            apply("hurt", (10 - entity.field_70737_aN) / 20F, 1F);
        }
        // Uses a fresh stack at the model origin, so the offset and scale from rendering don't
        // enter; a lowest paw vertex at y = -0.1 adds 1.6 to BODY's position Y, which the bone
        // transform divides by 16 to get 0.1.
        if (entity.func_233570_aj_() && !entity.func_70090_H()) {
            float floor = Float.POSITIVE_INFINITY;
            MatrixStack stack = new MatrixStack();
            for (Bone root : MESH.roots) {
                floor = Math.min(floor, pawFloor(root, new float[]{0F, 0F, 0F}, stack));
            }
            if (floor < 0F) {
                pose.computeIfAbsent("BODY", ignored -> identity())[1][1] -= floor * 16F;
            }
        }
    }

    /**
     * Row 0 is rotation, row 1 position and row 2 scale; scale starts at 1 because apply
     * multiplies into it.
     */
    private static float[][] identity() {
        return new float[][]{{0F, 0F, 0F}, {0F, 0F, 0F}, {1F, 1F, 1F}};
    }

    /**
     * Every name passed in must exist under "clips". Looping clips wrap time by their length, and
     * other clips clamp it to 0 through length. Each channel is a list of keys [time, x, y, z],
     * and the search below expects them in ascending time order.
     */
    private void apply(String name, float time, float weight) {
        JsonObject clip = MESH.clips.getAsJsonObject(name);
        float length = clip.get("length").getAsFloat();
        float at = clip.get("loop").getAsBoolean() ? time % length : Math.max(0F, Math.min(length, time));
        for (Map.Entry<String, JsonElement> boneEntry : clip.getAsJsonObject("bones").entrySet()) {
            float[][] bone = pose.computeIfAbsent(boneEntry.getKey(), ignored -> identity());
            for (Map.Entry<String, JsonElement> channelEntry : boneEntry.getValue().getAsJsonObject().entrySet()) {
                // Any channel name other than "rotation" or "position" is treated as scale.
                int channel = channelEntry.getKey().equals("rotation") ? 0 : channelEntry.getKey().equals("position") ? 1 : 2;
                JsonArray keys = channelEntry.getValue().getAsJsonArray();
                JsonArray before = keys.get(0).getAsJsonArray();
                JsonArray after = before;
                // The scan stops at the first key whose time is at least at, and before stays on
                // the key ahead of it. If at precedes the first key, both are the first key; past
                // the last key, both end up as the last key, so a zero span holds that key's
                // value.
                for (JsonElement element : keys) {
                    after = element.getAsJsonArray();
                    if (after.get(0).getAsFloat() >= at) {
                        break;
                    }
                    before = after;
                }
                float span = after.get(0).getAsFloat() - before.get(0).getAsFloat();
                // For example, keys at 0.2 and 0.6 with at = 0.3 give an amount of 0.25.
                float amount = span == 0F ? 0F : (at - before.get(0).getAsFloat()) / span;
                for (int axis = 0; axis < 3; axis++) {
                    float value = before.get(axis + 1).getAsFloat()
                            + (after.get(axis + 1).getAsFloat() - before.get(axis + 1).getAsFloat()) * amount;
                    // Scale blends multiplicatively: value 2 at weight 0.5 multiplies by 1.5, and
                    // weight 0 leaves it unchanged; rotation and position add value × weight.
                    if (channel == 2) {
                        bone[channel][axis] *= 1F + (value - 1F) * weight;
                    } else {
                        bone[channel][axis] += value * weight;
                    }
                }
            }
        }
    }

    public void func_225598_a_(MatrixStack stack, IVertexBuilder buffer, int light, int overlay, float red, float green, float blue, float alpha) {
        // The outer push and pop leave the caller's stack unchanged; the 0.8 scale with a negative
        // Y flips the mesh vertically after the 1.5 upward offset.
        stack.func_227860_a_();
        stack.func_227861_a_(0D, 1.5D, 0D);
        stack.func_227862_a_(0.8F, -0.8F, 0.8F);
        for (Bone root : MESH.roots) {
            renderBone(root, new float[]{0F, 0F, 0F}, stack, buffer, light, overlay, red, green, blue, alpha);
        }
        stack.func_227865_b_();
    }

    /**
     * Returns the lowest fully posed Y among vertices of bones in this subtree whose name ends in
     * "_PAW", or positive infinity if there is no such bone; it repeats renderBone's transform
     * steps so the measured pose matches the drawn one.
     */
    private float pawFloor(Bone bone, float[] parentPivot, MatrixStack stack) {
        stack.func_227860_a_();
        // Pivots are absolute, so each bone moves by its difference from the parent's pivot, which
        // makes vertices relative to the bone's own pivot; pose positions are divided by 16, but
        // pivots are not.
        stack.func_227861_a_(bone.pivot[0] - parentPivot[0], bone.pivot[1] - parentPivot[1], bone.pivot[2] - parentPivot[2]);
        float[][] animated = pose.get(bone.name);
        if (animated != null) {
            stack.func_227861_a_(animated[1][0] / 16F, animated[1][1] / 16F, animated[1][2] / 16F);
            // Rotation goes Z, then Y, then X, then scale; it must stay in step with renderBone.
            stack.func_227863_a_(new Vector3f(0F, 0F, 1F).func_229187_a_(animated[0][2]));
            stack.func_227863_a_(new Vector3f(0F, 1F, 0F).func_229187_a_(animated[0][1]));
            stack.func_227863_a_(new Vector3f(1F, 0F, 0F).func_229187_a_(animated[0][0]));
            stack.func_227862_a_(animated[2][0], animated[2][1], animated[2][2]);
        }
        float floor = Float.POSITIVE_INFINITY;
        if (bone.name.endsWith("_PAW")) {
            for (float[] vertex : bone.vertices) {
                Vector4f point = new Vector4f(vertex[0], vertex[1], vertex[2], 1F);
                point.func_229372_a_(stack.func_227866_c_().func_227870_a_());
                floor = Math.min(floor, point.func_195913_b());
            }
        }
        for (Bone child : bone.children) {
            floor = Math.min(floor, pawFloor(child, bone.pivot, stack));
        }
        stack.func_227865_b_();
        return floor;
    }

    private void renderBone(Bone bone, float[] parentPivot, MatrixStack stack, IVertexBuilder buffer, int light, int overlay,
                            float red, float green, float blue, float alpha) {
        // One push for each bone and a pop after its children, so sibling bones all start from the
        // same parent transform.
        stack.func_227860_a_();
        stack.func_227861_a_(bone.pivot[0] - parentPivot[0], bone.pivot[1] - parentPivot[1], bone.pivot[2] - parentPivot[2]);
        float[][] animated = pose.get(bone.name);
        if (animated != null) {
            stack.func_227861_a_(animated[1][0] / 16F, animated[1][1] / 16F, animated[1][2] / 16F);
            stack.func_227863_a_(new Vector3f(0F, 0F, 1F).func_229187_a_(animated[0][2]));
            stack.func_227863_a_(new Vector3f(0F, 1F, 0F).func_229187_a_(animated[0][1]));
            stack.func_227863_a_(new Vector3f(1F, 0F, 0F).func_229187_a_(animated[0][0]));
            stack.func_227862_a_(animated[2][0], animated[2][1], animated[2][2]);
        }
        // Read after this bone's transform, so every vertex uses this bone's pose and normal
        // matrices.
        MatrixStack.Entry entry = stack.func_227866_c_();
        for (float[] v : bone.vertices) {
            buffer.func_227888_a_(entry.func_227870_a_(), v[0], v[1], v[2]).func_227885_a_(red, green, blue, alpha)
                    .func_225583_a_(v[3], v[4]).func_227891_b_(overlay).func_227886_a_(light)
                    .func_227887_a_(entry.func_227872_b_(), v[5], v[6], v[7]).func_181675_d();
        }
        for (Bone child : bone.children) {
            renderBone(child, bone.pivot, stack, buffer, light, overlay, red, green, blue, alpha);
        }
        stack.func_227865_b_();
    }

    public boolean renderItemInHand(LivingEntity entity, HandSide side, MatrixStack stack) {
        return false;
    }

    public void renderFirstPersonArm(MatrixStack stack, IVertexBuilder buffer, int light, int overlay, float red, float green, float blue, float alpha, HandSide side) {
    }

    public void renderFirstPersonLeg(MatrixStack stack, IVertexBuilder buffer, int light, int overlay, float red, float green, float blue, float alpha, HandSide side) {
    }

    /**
     * Returns an index into walk, run, jump and swim, or -1 when still; water wins over air, and
     * air over ground. On the ground, not sprinting, a speed of 0.1 gives 0 and 0.2 gives 1; a
     * speed of 0.003 with limbSwingAmount 0.01 gives -1.
     */
    public static int chooseMotion(boolean inWater, boolean onGround, boolean sprinting, double speed, float limbSwingAmount) {
        if (inWater) {
            return 3;
        }
        if (!onGround) {
            return 2;
        }
        if (speed > 0.006D || limbSwingAmount > 0.025F) {
            return sprinting || speed > 0.14D ? 1 : 0;
        }
        return -1;
    }

    public static final class MotionState {
        /**
         * NaN until the first update, which then treats elapsed as 1.
         */
        private float last = Float.NaN;
        public final float[] weights = new float[4];
        private boolean wasGrounded = true;
        private boolean flying;
        private float takeoff;
        /**
         * NaN whenever no landing fade is running.
         */
        private float landed = Float.NaN;
        public float jumpTime = 1F;
        public float jumpWeight;

        /**
         * Water cancels any jump. The first airborne call after the ground records takeoff, and
         * jumpTime starts at 0 when rising and 0.5 otherwise. While airborne, jumpTime only moves
         * forward toward a target set by vertical speed: climbing ramps 0.065 per unit up to 0.42,
         * near zero holds 0.5, and falling at -0.5 gives 0.55 + 0.42 × 0.35 ≈ 0.70, capped at
         * 0.76. jumpWeight reaches 1 one unit after takeoff.
         */
        public void flight(float time, boolean grounded, boolean inWater, double velocityY) {
            if (inWater) {
                flying = false;
                landed = Float.NaN;
                jumpWeight = 0F;
                wasGrounded = grounded;
                return;
            }
            if (!grounded) {
                if (wasGrounded || !flying) {
                    takeoff = time;
                    flying = true;
                    landed = Float.NaN;
                    jumpTime = velocityY > 0.0D ? 0F : 0.5F;
                }
                float elapsed = Math.max(0F, time - takeoff);
                float target;
                if (velocityY > 0.08D) {
                    target = Math.min(0.42F, elapsed * 0.065F);
                } else if (velocityY > -0.08D) {
                    target = 0.5F;
                } else {
                    target = Math.min(0.76F, 0.55F + (float) Math.max(0D, -velocityY - 0.08D) * 0.35F);
                }
                jumpTime = Math.max(jumpTime, target);
                jumpWeight = Math.min(1F, (elapsed + 1F) / 2F);
            } else if (flying) {
                flying = false;
                landed = time;
                jumpTime = 0.8F;
                jumpWeight = 1F;
            } else if (!Float.isNaN(landed)) {
                // Over 6 time units after touchdown, jumpTime runs from 0.8 to 1.0 while
                // jumpWeight falls on a smoothstep curve: at 3 units, phase 0.5 gives jumpTime 0.9
                // and weight 0.5.
                float phase = Math.max(0F, Math.min(1F, (time - landed) / 6F));
                jumpTime = 0.8F + 0.2F * phase;
                jumpWeight = 1F - phase * phase * (3F - 2F * phase);
                if (phase >= 1F) {
                    landed = Float.NaN;
                }
            } else {
                jumpWeight = 0F;
            }
            wasGrounded = grounded;
        }

        /**
         * Each weight moves toward 1 if it is the chosen motion and toward 0 otherwise, by alpha =
         * 1 - e^(-elapsed / 2.5), with elapsed clamped to 0 through 2 so long gaps don't snap. At
         * elapsed 1, alpha ≈ 0.33, so a weight at 0 rises to about 0.33; motion -1 makes all four
         * decay.
         */
        public void update(float time, int motion) {
            float elapsed = Float.isNaN(last) ? 1F : Math.max(0F, Math.min(2F, time - last));
            last = time;
            float alpha = 1F - (float) Math.exp(-elapsed / 2.5D);
            for (int i = 0; i < 4; i++) {
                weights[i] += ((i == motion ? 1F - weights[i] : -weights[i]) * alpha);
            }
        }
    }

    private static class Mesh {
        List<Bone> roots = new ArrayList<>();
        JsonObject clips;
    }

    private static class Bone {
        String name;
        float[] pivot;
        float[][] vertices;
        List<Bone> children = new ArrayList<>();
    }
}
