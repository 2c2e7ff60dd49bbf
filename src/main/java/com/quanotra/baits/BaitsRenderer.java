/*
 * Wraps one native baits renderer per instance and passes render calls and bait additions, given
 * as screen coordinates with a pointer value, straight through.
 */
package com.quanotra.baits;

import com.ist.lwp.koipond.natives.NativeBaitsRenderer;

public class BaitsRenderer {

    private NativeBaitsRenderer nativeBaitsRenderer;

    public BaitsRenderer() {
        nativeBaitsRenderer = new NativeBaitsRenderer();
    }

    public void render() {
        nativeBaitsRenderer.render();
    }

    public void addBait(int screenX, int screenY, int pointer) {
        nativeBaitsRenderer.addBait(screenX, screenY, pointer);
    }

}
