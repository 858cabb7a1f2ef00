// Stand-in for the real ad SDK, which is not rebuilt here: the (empty) result of initialization.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
