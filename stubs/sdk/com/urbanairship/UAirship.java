// Stand-in for the Urban Airship SDK's UAirship: only the members the app calls; no push service, no tags.
package com.urbanairship;

import java.util.Collections;
import java.util.Set;

public final class UAirship {
    private static final UAirship sShared = new UAirship();
    private final PushManager mPushManager = new PushManager();

    private UAirship() {
    }

    public static UAirship shared() {
        return sShared;
    }

    public PushManager getPushManager() {
        return mPushManager;
    }

    public static final class PushManager {
        PushManager() {
        }

        public Set<String> getTags() {
            return Collections.emptySet();
        }

        public TagEditor editTags() {
            return new TagEditor();
        }
    }

    /** Tag edits are dropped: there is no push service to send them to. */
    public static final class TagEditor {
        TagEditor() {
        }

        public TagEditor addTags(Set<String> tags) {
            return this;
        }

        public TagEditor removeTags(Set<String> tags) {
            return this;
        }

        public void apply() {
        }
    }
}
