// Stand-in for the Helpshift SDK's custom metadata (a support service, not rebuilt): the data and
// tags the app attaches to a conversation.
package com.helpshift.support;

import java.util.Map;

public final class Metadata {
    public final Map<String, Object> data;
    public final String[] tags;

    public Metadata(Map<String, Object> data, String[] tags) {
        this.data = data;
        this.tags = tags;
    }
}
