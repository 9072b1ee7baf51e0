/*
 * A registry that also builds the built-in states on demand by name, so each name maps to one
 * instance per manager.
 */
package in.mivanix.shortvideo.commonui.statemanager.c;

import android.content.Context;

import in.mivanix.shortvideo.commonui.statemanager.a.StateRegistry;

/**
 * 该类是所有子界面类型的工厂，使用key的唯一性来保证子界面的唯一性
 * 紧接着仅有提供适当信息即可具备相应的动作功能(例如，是否显示、按键显示及其监听器)
 */
public class StateManager extends StateRegistry {
  public StateManager(Context context) {
    super(context);
  }


  @Override
  public State getState(String name) {
    State state=super.getState(name);
    // Unknown names give null, and register rejects null, so nothing is stored.
    if(state==null) {
      if ("EmptyState".equals(name)) {
        state = new EmptyState();
      } else if ("LoadingState".equals(name)) {
        state = new LoadingState();
      } else if ("ExceptionState".equals(name)) {
        state = new ExceptionState();
      } else if ("NetErrorState".equals(name)) {
        state = new NetErrorState();
      }else if ("ErrorState".equals(name)) {
        state = new ErrorStateView();
      }
    }
    // Registering a state that was already found puts the same instance back under its own
    // getName().
    register(state);
    return state;
  }
  
}
