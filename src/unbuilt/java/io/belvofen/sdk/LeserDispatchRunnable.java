/*
 * Packs one of three callback calls into a Runnable so that the call can run later. The kind field
 * chooses the call, and run() casts the untyped target, list, payload and metadata fields to that
 * call's parameter types.
 */
package io.belvofen.sdk;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class LeserDispatchRunnable implements Runnable {

    public final int kind;

    public final Object target;

    public final List list;

    public final Object payload;

    public final Object metadata;

    public LeserDispatchRunnable(Object target, List list, Object payload, Object metadata, int kind) {
        this.kind = kind;
        this.target = target;
        this.list = list;
        this.payload = payload;
        this.metadata = metadata;
    }

    @Override
    public final void run() {
        // Kind 0 goes to notifyLeserResult and kind 1 to notifyListener. Any other value takes the
        // default branch to processResultsStatic. If a field does not match the type its cast
        // expects, run() throws ClassCastException.
        switch (this.kind) {
            case 0:
                LeserView.notifyLeserResult((LeserView) this.target, this.list, (Bitmap) this.payload, (Metadata) this.metadata);
                return;
            case 1:
                LeserView.notifyListener((LeserView) this.target, this.list, (Bitmap) this.payload, (Metadata) this.metadata);
                return;
            default:
                LeserView.CameraEventHandler.processResultsStatic((LeserView.CameraEventHandler) this.target, (ArrayList) this.list, (HashMap) this.payload, (HashMap) this.metadata);
                return;
        }
    }
}
