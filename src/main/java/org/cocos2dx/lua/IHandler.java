package org.cocos2dx.lua;

/**
 * One call that the game's Lua scripts make into Java, registered in AppInterface under its name.
 */
public interface IHandler {
    String handle(AppInterface appInterface, String func, String args, String p3) throws Exception;
}
