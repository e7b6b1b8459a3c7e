// Stand-in for the native game engine's script system callback: records each call.
package engine;

import com.velsavio.scriptsystem.ScriptSystem;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ScriptSystem.class)
public class ShadowScriptSystem {
    @Implementation
    protected static void setGlobalIdJNI(String globalId) {
        NativeCalls.record("setGlobalIdJNI", globalId);
    }
}
