package org.cocos2dx.lua;

/**
 * One job that the game's Lua scripts ask of Java, registered in AppInterface under its name.
 */
public interface IHandler {
    String handle(AppInterface appInterface, String func, String args, String p3) throws Exception;
}
