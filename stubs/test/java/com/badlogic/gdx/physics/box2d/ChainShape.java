// Device stand-in (tests only), in place of libGDX's ChainShape on the test class path. The host's
// desktop Box2D library is built with assertions, which a device's release build leaves out: there a
// second createChain on one shape (ScreenBounds does it) just takes the new vertices, here it
// aborts the JVM. This class binds the same natives and clears the chain first, as a device ends up.
package com.badlogic.gdx.physics.box2d;

import com.badlogic.gdx.math.Vector2;

public class ChainShape extends Shape {
    public ChainShape() {
        addr = newChainShape();
    }

    ChainShape(long addr) {
        this.addr = addr;
    }

    private native long newChainShape();

    @Override
    public Type getType() {
        return Type.Chain;
    }

    public void createChain(Vector2[] vertices) {
        float[] coords = new float[vertices.length * 2];
        for (int i = 0; i < vertices.length; i++) {
            coords[2 * i] = vertices[i].x;
            coords[2 * i + 1] = vertices[i].y;
        }
        if (getVertexCount() > 0) jniClear(addr);
        jniCreateChain(addr, coords, 0, vertices.length);
    }

    private native void jniCreateChain(long addr, float[] verts, int offset, int numVertices);

    private native void jniClear(long addr);

    public int getVertexCount() {
        return jniGetVertexCount(addr);
    }

    private native int jniGetVertexCount(long addr);

    public void getVertex(int index, Vector2 vertex) {
        float[] coords = new float[2];
        jniGetVertex(addr, index, coords);
        vertex.set(coords[0], coords[1]);
    }

    private native void jniGetVertex(long addr, int index, float[] verts);
}
