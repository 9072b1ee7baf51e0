/*
 * Typed info passed to State.setInfo and identified by a name.
 */
package in.mivanix.shortvideo.commonui.statemanager.c;

/**
 * 一般State信息
 */
public interface StateInfo {
  String getName();
}
