// Stand-in for the photo editor SDK (class GlProgram): pairs a vertex and a fragment shader and hands out uniform locations by name; it compiles nothing.
package ly.img.android.opengl.canvas;

import java.util.HashMap;

public abstract class GlProgram {

    protected final GlVertexShader vertexShader;
    protected final GlFragmentShader fragmentShader;
    private final HashMap<String, Integer> uniforms = new HashMap<>();

    protected GlProgram(GlVertexShader vertexShader, GlFragmentShader fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    /**
     * The location of the named uniform: the next free number the first time a name is asked for.
     */
    protected int getUniform(String name) {
        Integer location = uniforms.get(name);
        if (location == null) {
            location = uniforms.size();
            uniforms.put(name, location);
        }
        return location;
    }

    /** Called when the GL context was lost and cached uniform handles must be looked up again. */
    public abstract void onHandlesInvalid();

    /** An absolute length in image pixels; the stand-in draws at 1:1, so it stays as it is. */
    protected float convertAbsolute(float value) {
        return value;
    }

    /** A point relative to the image (0..1, y down) as texture coordinates (y up). */
    protected float[] convertRelative(float x, float y) {
        return new float[]{x, 1f - y};
    }
}
