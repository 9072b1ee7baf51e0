/*
 * Holds named State instances for a Context: register stores each one under its getName(), and
 * getState returns the stored one or builds one from a class listed in the shared stateClasses
 * map.
 */
package in.mivanix.shortvideo.commonui.statemanager.a;

import android.content.Context;
import android.text.TextUtils;

import in.mivanix.shortvideo.commonui.statemanager.c.State;
import in.mivanix.shortvideo.logging.Logger;

import java.util.HashMap;

/**
 * 管理{@link State}, 仅提供一些基本方法，如注册。
 */
public class StateRegistry {
  private static final String logTag = "a";
  protected HashMap<String, State> states = new HashMap<String, State>(5);
  /**
   * Static, so every registry shares the same name-to-class table.
   */
  protected static HashMap<String, Class> stateClasses = new HashMap<String, Class>(5);
  protected Context context;

  public StateRegistry(Context context) {
    this.context = context;
  }

  public boolean register(State state) {
    if (state == null || TextUtils.isEmpty(state.getName())) {
      return false;
    }
    // A later state with the same name replaces the earlier one.
    states.put(state.getName(), state);
    return true;
  }

  public State getState(String name) {
    State state = states.get(name);
    if (state != null) return state;
    Class cls = stateClasses.get(name);
    try {
      if (cls != null) {
        // Needs a public no-arg constructor; on failure the error is logged and null is returned.
        state = (State) cls.newInstance();
        register(state);
      }
    } catch (InstantiationException e) {
      Logger.INSTANCE.error(logTag,e.toString());
    } catch (IllegalAccessException e) {
      Logger.INSTANCE.error(logTag,e.toString());
    }
    return state;
  }

  public HashMap<String, State> getStates() {
    return states;
  }
}
