// Stand-in for the Helpshift SDK's screen options (a support service, not rebuilt): it keeps each
// option the app sets, by the name of its setter.
package com.helpshift.support;

import java.util.HashMap;
import java.util.Map;

public final class ApiConfig {
    private final Map<String, Object> mOptions;

    private ApiConfig(Map<String, Object> options) {
        mOptions = options;
    }

    /** The option set by set<Name>, under "<Name>". */
    public Object get(String name) {
        return mOptions.get(name);
    }

    public static final class Builder {
        private final Map<String, Object> mOptions = new HashMap<>();

        private Builder set(String name, Object value) {
            mOptions.put(name, value);
            return this;
        }

        public Builder setEnableContactUs(Integer mode) {
            return set("EnableContactUs", mode);
        }

        public Builder setGotoConversationAfterContactUs(boolean value) {
            return set("GotoConversationAfterContactUs", value);
        }

        public Builder setRequireEmail(boolean value) {
            return set("RequireEmail", value);
        }

        public Builder setHideNameAndEmail(boolean value) {
            return set("HideNameAndEmail", value);
        }

        public Builder setEnableFullPrivacy(boolean value) {
            return set("EnableFullPrivacy", value);
        }

        public Builder setShowSearchOnNewConversation(boolean value) {
            return set("ShowSearchOnNewConversation", value);
        }

        public Builder setShowConversationResolutionQuestion(boolean value) {
            return set("ShowConversationResolutionQuestion", value);
        }

        public Builder setConversationPrefillText(String text) {
            return set("ConversationPrefillText", text);
        }

        public Builder setCustomMetadata(Metadata metadata) {
            return set("CustomMetadata", metadata);
        }

        public ApiConfig build() {
            return new ApiConfig(new HashMap<>(mOptions));
        }
    }
}
