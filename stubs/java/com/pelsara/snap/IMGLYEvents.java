// Stand-in for the photo editor SDK (class IMGLYEvents, made by its annotation processor): holds the object the app's editor events go to.
package com.pelsara.snap;

public class IMGLYEvents {

    protected final Object stateHandler;

    public IMGLYEvents(Object stateHandler) {
        this.stateHandler = stateHandler;
    }
}
