// Stand-in for the native game engine's quick action callback: records each call.
package engine;

import com.velsavio.soccerstarsquickactions.SoccerStarsQuickActions;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SoccerStarsQuickActions.class)
public class ShadowSoccerStarsQuickActions {
    @Implementation
    protected static void queueQuickAction(String shortcutId, Object metadataMap) {
        NativeCalls.record("queueQuickAction", shortcutId, metadataMap);
    }
}
