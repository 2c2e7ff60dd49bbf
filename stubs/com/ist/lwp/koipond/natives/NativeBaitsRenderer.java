/*
 * Stand-in for the native GL renderer of the baits: no native library or GL surface here, so it
 * keeps the baits that it is given and counts the frames that it is asked to render.
 */
package com.ist.lwp.koipond.natives;

import java.util.ArrayList;
import java.util.List;

public class NativeBaitsRenderer {

    private final List<int[]> baits = new ArrayList<int[]>();
    private long frames;

    public void addBait(int screenX, int screenY, int pointer) {
        baits.add(new int[] {screenX, screenY, pointer});
    }

    public void render() {
        frames++;
    }
}
