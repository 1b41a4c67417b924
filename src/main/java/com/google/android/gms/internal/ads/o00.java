/*
 * Single-method callback interface: H receives a string name and an Android Bundle.
 */
package com.google.android.gms.internal.ads;

import android.os.Bundle;

public interface o00 {
    void H(String name, Bundle bundle);
}
