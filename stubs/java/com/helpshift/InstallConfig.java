// Stand-in for the Helpshift SDK's install options (a support service, not rebuilt): the app asks
// for none, so a built config holds nothing.
package com.helpshift;

public final class InstallConfig {
    public static final class Builder {
        public InstallConfig build() {
            return new InstallConfig();
        }
    }
}
