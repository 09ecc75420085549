// Stand-in for the Unity engine's IUnityPlayerLifecycleEvents: the callbacks the host activity gets
// when the engine unloads or quits.
package com.unity3d.player;

public interface IUnityPlayerLifecycleEvents {
    void onUnityPlayerUnloaded();

    void onUnityPlayerQuitted();
}
